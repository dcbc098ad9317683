/*
 * Books a first-level appointment for the session's affiliate and then sends notifications about
 * it. A service button starts a chain of server calls: first the IPS list, then the doctors at the
 * chosen IPS, then that doctor's schedule, whose dates open a calendar picker. Each reply arrives
 * in setServiceResponse, which either fills the shared list view or opens the next step. The
 * picked date leads to a confirm dialog and the assignment post; on success the appointment is
 * stored locally and a notifications dialog lets phone and mail be edited before sending. Every
 * step reads and extends the single currentAppointment, so the steps must run in this order, and
 * dialog buttons are routed by their tag or view id.
 */
package evdedor.com.controller.activities.affilate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.DbManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.Doctor;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.IPS;
import evdedor.com.model.models.Notification;
import evdedor.com.model.models.Service;
import evdedor.com.model.models.ServiceParameter;
import evdedor.com.view.SVCalendarTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVListAdapter;
import evdedor.com.view.SVNotificationsSpinner;

public class AffiliateAssignmentActivity extends StandarActivityController {

	/*************************************************************************
	 * Constants
	 **************************************************************************/
	private interface IConstants {
		/**
		 * Title handed to the base controller through activityTitle in initFields.
		 */
		String ACTIVITY_TITLE = "Solicitar Cita";
		/**
		 * The dialog tags below are strings stored on the dialog buttons;
		 * onPositiveButtonDialogClick compares button.getTag().toString() against them to tell
		 * which dialog was confirmed.
		 */
		String ASSIGNMENT_TAG = "assginment_tag";
		String NOTIFICATIONS_SUCCESSFUL_TAG = "notifications_succesfull_tag";
		String NOT_NOTIFICATIONS_FOUND_TAG = "not_notifications_tag";
		String AFFILIATE_ASSIGNMENT_TAG = "affiliate_assginment_tag";
		/**
		 * Result codes read from the fifth server parameter, at index 4, in setServiceResponse.
		 * Any other value falls to the generic failure message in validateAssignment or
		 * validateNotificacions.
		 */
		int OK_CODE = 0;
		int ALREADY_EXIST_HOUR_CODE = 1;
		int ALREADY_EXIST_SERVICE_CODE = 2;
	}
	
	public interface IAffiliateAssignemntConstants {
	    /**
	     * Progress text for the notification send; it is public so code outside this class can
	     * reach it.
	     */
	    String PROGRESS_SUBTITLE = "Enviando notificaciones";
    }

	/*************************************/
	/************** Fields ***************/
	/*************************************/
	private ListView list;
	/**
	 * Replaced in turn by the IPS adapter and then the doctor adapter; both share the single list
	 * view.
	 */
	private SVListAdapter listAdapter;
	private TextView header1, header2, header3;
	/**
	 * Built up across the flow: affiliate at creation, service on a button click, IPS and doctor
	 * on list taps, notifications from the schedule, and date and id from the calendar result.
	 */
	private FirstLevelAppointment currentAppointment;
	private RelativeLayout rlIpsResult;
	private Button btGeneralDentistry;
	/**
	 * Index into the appointment's notification list that the open set-data dialog edits. It is
	 * set by onPhoneClick or onMailClick and read when bt_set_data_ok is confirmed.
	 */
	private int selectedNotificationIndex;

	/************************************************************************
     * Entry point
     *************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affiliate_date_request_activity);
		// Must run after setContentView, because every findViewById call in initFields needs the
		// inflated layout.
		initFields();
	}

    /*************************************************************************
    * Initialization
    *************************************************************************/
    private void initFields() {
        activityTitle = IConstants.ACTIVITY_TITLE;
        selectedNotificationIndex = 0;
        list = (ListView) findViewById(R.id.lv_ips_result);
        header1 = (TextView) findViewById(R.id.tv_header1);
        header2 = (TextView) findViewById(R.id.tv_header2);
        header3 = (TextView) findViewById(R.id.tv_header3);
        rlIpsResult = (RelativeLayout) findViewById(R.id.rl_ips_result);
        btGeneralDentistry = (Button) findViewById(R.id.bt_general_dentistry);
        // Only the affiliate from the current user session is known at this point; every other
        // slot starts null and is filled by the later steps.
        currentAppointment = new FirstLevelAppointment(null, null, null,
                GlobalObjects.getUserSession().getAffiliate(), null, null, null, null);
    }

    @Override
    public void onPositiveButtonDialogClick(View button) {
        // The tag can be absent, so it becomes null and every tag branch checks for null before
        // comparing. The set-data and notification buttons are told apart by view id instead.
        final String buttonTag = button.getTag() != null ? button.getTag()
                .toString() : null;
        final int buttonId = button.getId();
        if (buttonTag != null && buttonTag.equals(IConstants.ASSIGNMENT_TAG)) {
            try {
                // Sends the assignment once the user confirms the picked date. Its reply comes
                // back through setServiceResponse as POST_ASSIGNMENT_AFFILIATE, and a
                // JSONException raised while building the request shows an error instead.
                ConnectionManager.postAssignFirstLevelAffiliate(this, currentAppointment);
                super.onPositiveButtonDialogClick(button);
            } catch (JSONException e) {
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                        "Respuesta del servidor inesperada, no se puede continuar", "Aceptar",
                        null, "error", null);
            }
        } else if (buttonTag != null && buttonTag.equals(IConstants.AFFILIATE_ASSIGNMENT_TAG)) {
            // Reached when the success dialog from validateAssignment is accepted; the
            // notification options are offered next.
            super.onPositiveButtonDialogClick(button);
            openDialog(SVDialog.IDialogConstants.SET_NOTIFICATIONS_TYPE, "¿Desea enviar Notificación?",
                    "Enviar", "No",
                    currentAppointment.getNotifications(), false, "sent_password_tag");
        } else if (buttonId == R.id.bt_set_data_ok) {
            final String data = setDataSVDialog.getSetDataText();
            // A phone entry is accepted when it is a valid phone or empty, so a saved number can
            // be cleared. A null entry is rejected with a warning.
            if (this.selectedNotificationIndex == SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX
                    && !(data != null && (ControllerUtils.isAValidPhone(data)
                    || data.equals("")))) {
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        "El número celular ingresado no es válido", "Aceptar",
                        null, "warning", null);
            } else if (selectedNotificationIndex == SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX
                    && !(data != null && ControllerUtils.isAValidEmail(data))
                    && !data.isEmpty()) {
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        "El correo electrónico ingresado no es válido",
                        "Aceptar", null,
                        "warning", null);
            } else {
                // Stores the accepted text in the entry chosen by onPhoneClick or onMailClick. The
                // notifications dialog is then closed and reopened from the same list, so it shows
                // the new value.
                currentAppointment.getNotifications().get(this.selectedNotificationIndex).setData(data);
                this.notificationSVDialog.dismiss();
                super.onPositiveButtonDialogClick(button);
                openDialog(SVDialog.IDialogConstants.SET_NOTIFICATIONS_TYPE, "¿Desea enviar Notificación?",
                        "Enviar", "No",
                        currentAppointment.getNotifications(), false, "sent_password_tag");
            }
        } else {
            if (buttonId == R.id.bt_notification_ok) {
                // Sending needs at least a phone or a mail. If both are missing, the warning is
                // tagged NOT_NOTIFICATIONS_FOUND_TAG, and the return skips the base handler on
                // this path.
                if (!validatePhone() && !validateMail()) {
                    openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                            "Debe ingresar un medio de notificación del afiliado.",
                            "Aceptar", null,
                            IConstants.NOT_NOTIFICATIONS_FOUND_TAG, null);
                    return;
                } else {
                    try {
                        // The reply is handled as POST_SEND_NOTIFICATIONS in setServiceResponse.
                        // After posting, control falls through to the base handler at the end of
                        // this branch.
                        ConnectionManager.postSendNotificationsLevel(this, currentAppointment);
                    } catch (JSONException e) {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                "No se pudo enviar la solicitud, contacte al administrador",
                                "Aceptar", null,
                                "error", null);
                    }
                }
            } else if (buttonTag != null
                    && buttonTag.equals(IConstants.NOT_NOTIFICATIONS_FOUND_TAG)) {
                // Accepting the "no notification medium" warning brings the notifications dialog
                // back so a phone or mail can be entered.
                super.onPositiveButtonDialogClick(button);
                openDialog(SVDialog.IDialogConstants.SET_NOTIFICATIONS_TYPE,
                        "¿Desea enviar Notificación?",
                        "Enviar",
                        "No",
                        currentAppointment.getNotifications(), false, "sent_password_tag");
                return;
            } else if (buttonTag != null
                    && buttonTag.equals(IConstants.NOTIFICATIONS_SUCCESSFUL_TAG)) {
                // Only reached after validateNotificacions reported success; the activity closes
                // and returns RESULT_OK to its caller.
                this.setResult(RESULT_OK);
                this.finish();
            }
            super.onPositiveButtonDialogClick(button);
        }
    }
	
	@Override
	public void onNegativeButtonDialogClick(View button) {
		// The base handler runs first for every negative button. Declining notifications still
		// finishes with RESULT_OK, since the appointment was already assigned by then.
		super.onNegativeButtonDialogClick(button);
		final int buttonId = button.getId();
		if (buttonId == R.id.bt_notification_cancel) {
			this.setResult(RESULT_OK);
			this.finish();
		}
	}
	
	@Override
	public void onPhoneClick(View button) {
		// Remembers which entry is being edited, then opens the set-data dialog prefilled with the
		// phone stored in the current notification list. It relies on setNotifications having run
		// in the scheduling step, otherwise getNotifications has nothing to index.
		this.selectedNotificationIndex = SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX;
		this.openDialog(SVDialog.IDialogConstants.SET_DATA_TYPE,
		        Utils.setSentenceArguments("Ingrese ~~", "celular"),
		        "Aceptar", "Cancelar",
		        currentAppointment.getNotifications()
		        		.get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData(), SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX);
	}
	
	@Override
	public void onMailClick(View button) {
		// Mail counterpart of onPhoneClick: it selects the mail entry and prefills the dialog with
		// its stored address.
		this.selectedNotificationIndex = SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX;
		this.openDialog(SVDialog.IDialogConstants.SET_DATA_TYPE,
		        Utils.setSentenceArguments("Ingrese ~~", "correo electrónico"),
		        "Aceptar", "Cancelar",
		        currentAppointment.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData(),
		        SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX);
	}
	
    /*************************************************************************
    * User Interface
    *************************************************************************/
    private void initIPSList(ArrayList<IPS> ips) {
        // Each IPS cell shows the name, "department-city" and the address. The fourth text view is
        // not used for IPS rows.
        this.listAdapter = new SVListAdapter(this, R.layout.standar_cell_layout, ips) {
            @Override
            public void onEntry(Object ips, View cellView) {
                
                if (ips != null) {
                    final TextView title = (TextView)cellView.findViewById(R.id.cell_title);
                    final TextView subTitle = (TextView)cellView.findViewById(R.id.cell_subtitle);
                    final TextView detail = (TextView)cellView.findViewById(R.id.cell_detail);
                    final TextView subDetail = (TextView)cellView.findViewById(R.id.cell_subdetail);
                                        
                    title.setText(((IPS)ips).getName());
                    subTitle.setText(((IPS)ips).getDepartment().concat("-").concat(((IPS)ips).getCity()));
                    detail.setText(((IPS)ips).getAddress());
                    // Recycled cells keep earlier removals. The sub-detail view is removed only
                    // while the cell still has all four children: a fresh cell has 4 and loses
                    // one, and a reused cell then has 3 and is left alone.
                    if (((RelativeLayout)cellView).getChildCount() == 4) {
                        ((RelativeLayout)cellView).removeView(subDetail);                        
                    }
                    formatCellTextViews(title, subTitle, detail, subDetail);
                }
            }
        };
        this.list.setAdapter(this.listAdapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The item is read from whatever adapter the list holds at tap time; this listener
                // is replaced when the doctor list is installed.
                final IPS selectedIps = (IPS)((SVListAdapter)list.getAdapter()).getItem(position);
                header1.setVisibility(View.VISIBLE);
                header2.setVisibility(View.VISIBLE);
                header3.setVisibility(View.VISIBLE);
                header1.setText(selectedIps.getName());
                header2.setText(selectedIps.getDepartment().concat("-").concat(selectedIps.getCity()));
                header3.setText(selectedIps.getAddress());
                // The IPS must be stored before the doctor request, and that request also needs
                // the service code that onButtonClick set earlier.
                currentAppointment.setIps(selectedIps);
                ConnectionManager.getDoctorsByService(AffiliateAssignmentActivity.this,
                        selectedIps.getIpsID(),
                        currentAppointment.getService().getCode());
            }
        });
    }
    
    private void initDoctorsList(ArrayList<Doctor> doctor) {
        // Doctor cells show only the name. The other three text views are detached from the cell
        // but are still passed on to formatCellTextViews.
        this.listAdapter = new SVListAdapter(this, R.layout.standar_cell_layout, doctor) {
            @Override
            public void onEntry(Object doctor, View cellView) {
                
                if (doctor != null) {
                    final TextView title = (TextView)cellView.findViewById(R.id.cell_title);
                    final TextView subTitle = (TextView)cellView.findViewById(R.id.cell_subtitle);
                    final TextView detail = (TextView)cellView.findViewById(R.id.cell_detail);
                    final TextView subDetail = (TextView)cellView.findViewById(R.id.cell_subdetail);
                                        
                    title.setText(((Doctor)doctor).getName());
                    ((RelativeLayout)cellView).removeView(subTitle);
                    ((RelativeLayout)cellView).removeView(detail);
                    ((RelativeLayout)cellView).removeView(subDetail);
                    formatCellTextViews(title, subTitle, detail, subDetail);
                }
            }
        };
        this.list.setAdapter(this.listAdapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final Doctor selectedDoctor = (Doctor)((SVListAdapter)list.getAdapter()).getItem(position);
                // getScheduling receives the whole appointment, which by now holds the affiliate,
                // the service, the IPS and this doctor.
                currentAppointment.setDoctor(selectedDoctor);
                ConnectionManager.getScheduling(AffiliateAssignmentActivity.this, currentAppointment);
            }
        });
    }
    
    /**
     * Entry point for the two service buttons. It hides the selected-IPS headers, shows the result
     * area and rearranges the layout around the pressed button.
     */
    public void onButtonClick(View button) {
        RelativeLayout.LayoutParams layoutParams = null;
        header1.setVisibility(View.GONE);
        header2.setVisibility(View.GONE);
        header3.setVisibility(View.GONE);
        rlIpsResult.setVisibility(View.VISIBLE);
        switch (button.getId()) {
            case R.id.bt_clinics:
                layoutParams = (RelativeLayout.LayoutParams)btGeneralDentistry.getLayoutParams();
                // A subject of 0 clears a rule. Here the dentistry button is pinned to the bottom
                // and no longer sits below the clinics button, which leaves room for the list
                // between the two buttons.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                btGeneralDentistry.setLayoutParams(layoutParams);
                
                layoutParams = (RelativeLayout.LayoutParams)rlIpsResult.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.bt_clinics);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.bt_general_dentistry);
                rlIpsResult.setLayoutParams(layoutParams);
                // The clinics button fixes the service code to "1" and uses the button's text as
                // the service name. The code is later sent to the IPS and doctor queries.
                currentAppointment.setService(new Service(
                        "1", null, ((Button)button).getText().toString()));
                break;
            case R.id.bt_general_dentistry:
                // This is the mirror of the clinics layout. The result list sits under the
                // dentistry button with no upper bound on its bottom edge, and the dentistry
                // button drops its bottom pin and returns below the clinics button.
                layoutParams = (RelativeLayout.LayoutParams)rlIpsResult.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.bt_general_dentistry);
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                rlIpsResult.setLayoutParams(layoutParams);
                
                layoutParams = (RelativeLayout.LayoutParams)btGeneralDentistry.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.bt_clinics);
                btGeneralDentistry.setLayoutParams(layoutParams);
                // The dentistry button uses service code "2".
                currentAppointment.setService(new Service("2",
                		null, ((Button)button).getText().toString()));
                break;
        }
        // The affiliate id may come back as the literal text "null", so both a real null and that
        // text count as missing. Either way no request is sent and a contact-support warning is
        // shown.
        if (currentAppointment.getAffliate().getAffiliareId() != null
                && !currentAppointment.getAffliate().getAffiliareId()
                .equals("null")) {
            // The reply arrives as GET_AFF_FIRST_LEVEL_IPS and fills the IPS list.
            ConnectionManager.getAffiliateFirstLevelIPS(this, currentAppointment.getAffliate().getAffiliareId(),
                    currentAppointment.getService().getCode());
        } else {
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                    "Comunicarse con Atención al Usuario. 018000000000", "Aceptar",
                    null, "warning", null);
        }
    }
    
    /**
     * The parameters argument is not read here; only the code decides the dialog. On OK every
     * appointment field used in the message was set in earlier steps, and the appointment is also
     * written to the local database.
     */
    public void validateAssignment(ArrayList<ServiceParameter> parameters, int responseCode) {
        switch (responseCode) {
            case IConstants.OK_CODE:
                // The AFFILIATE_ASSIGNMENT_TAG makes accepting this message open the notifications
                // dialog.
                openDialog(SVDialog.IDialogConstants.INFO_TYPE,
                        Utils.setSentenceArguments("La cita fue asignada satisfactoriamente \n Servicio: ~~ \n Médico: ~~ \n Fecha Cita: ~~ \n IPS: ~~\n ~~",
                                currentAppointment.getService().getName(),
                                currentAppointment.getDoctor().getName(),
                                Parser.IParserConstants.SHOW_DATE_FORMATTER.format(currentAppointment.getStartDate()),
                                currentAppointment.getIps().getName(),
                                currentAppointment.getIps().getAddress()),
                        "Aceptar", null,
                        IConstants.AFFILIATE_ASSIGNMENT_TAG, null);
                DbManager.insertDate(this, currentAppointment);
                break;
            case IConstants.ALREADY_EXIST_HOUR_CODE:
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                        "El afiliado ya tiene una cita asignada para la misma fecha y hora",
                        "Aceptar", null,
                        "error", null);
                break;
            case IConstants.ALREADY_EXIST_SERVICE_CODE:
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                        "El afiliado ya tiene una cita asignada para el mismo servicio el mismo día",
                        "Aceptar", null,
                        "error", null);
                break;
            default:
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                        "La cita no pudo ser asignada. Intente de nuevo.",
                        "Aceptar", null,
                        "error", null);
                break;
        }
    }
    
    /**
     * On success the dialog is tagged NOTIFICATIONS_SUCCESSFUL_TAG, whose acceptance finishes the
     * activity. Every other code shows a plain error.
     */
    public void validateNotificacions(ArrayList<ServiceParameter> parameters, int responseCode) {
        switch (responseCode) {
            case IConstants.OK_CODE:
                openDialog(SVDialog.IDialogConstants.INFO_TYPE,
                        "Notificación enviada satisfactoriamente",
                        "Aceptar", null,
                        IConstants.NOTIFICATIONS_SUCCESSFUL_TAG, null);
                break;
            default:
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                        "La notificación no pudo ser enviada.",
                        "Aceptar", null,
                        "error", null);
                break;
        }
    }
    
    /**
     * Null data, the text "null" and blank text all count as no phone. For example, "  " trims to
     * "" and returns false.
     */
    private boolean validatePhone() {
        final String phone = currentAppointment.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData();
        return phone != null && !phone.trim().equals("null")
                && !phone.trim().equals("");
    }
    
    /**
     * Same rule as validatePhone, applied to the mail entry.
     */
    private boolean validateMail() {
        final String mail = currentAppointment.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData();
        return mail != null && !mail.trim().equals("null")
                && !mail.trim().equals("");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the appointment unchanged and opens no dialog.
        if (resultCode != RESULT_CANCELED) {
            // DATE_PICKER_REQUEST_CODE matches the one passed to the calendar picker in setServiceResponse.
            if (requestCode == IRequestCodesConstants.DATE_PICKER_REQUEST_CODE) {
                // The picker puts the chosen slot under the "selectedAppointment" extra. When the
                // extra is absent, nothing happens.
                final AppointmentDate appointmentDate = data.getParcelableExtra("selectedAppointment");
                if (appointmentDate != null) {
                    currentAppointment.setStartDate(appointmentDate.getDate());
                    currentAppointment.setDateId(appointmentDate.getId());
                    // Confirming this dialog is matched by ASSIGNMENT_TAG in
                    // onPositiveButtonDialogClick, which posts the assignment.
                    openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                            "¿Confirma la solicitud de la cita seleccionada?",
                            "Aceptar", "Cancelar",
                            IConstants.ASSIGNMENT_TAG, "warning");
                }
            }
        }
    }

    /************************************************************************
    * Web services
    *************************************************************************/
    @Override
    public void setServiceResponse(String response, int methodType) throws JSONException {
        super.setServiceResponse(response, methodType);
        // A reply that arrives while the main dialog is visible is ignored entirely, including the
        // step it would have started.
        if (mainSVDialog == null || !mainSVDialog.isShowing()) {
            switch (methodType) {
                case ConnectionManager.IConnectionManagerConstants.GET_AFF_FIRST_LEVEL_IPS:
                    // An empty or null IPS list ends the flow with a "no appointments available"
                    // dialog instead of showing an empty list.
                    final ArrayList<IPS> allIPS = Parser.parseIPSsFromJson(new JSONArray(response));
                    if (allIPS != null && allIPS.size() != 0) {
                        initIPSList(allIPS);
                    } else {
                        openDialog(SVDialog.IDialogConstants.INFO_TYPE, "En el momento no existen citas disponibles para el servicio seleccionado",
                                "Aceptar", null, "error", null);
                    }
                    break;
                case ConnectionManager.IConnectionManagerConstants.GET_DOCTORS_ID:
                    // Only a non-empty array installs the doctor list; an empty one shows the same
                    // "no appointments available" dialog.
                    final JSONArray jsonDoctors = new JSONArray(response);
                    if (jsonDoctors != null && jsonDoctors.length() != 0) {
                        initDoctorsList(Parser.parseDoctorsFromJson(jsonDoctors));
                    } else {
                        openDialog(SVDialog.IDialogConstants.INFO_TYPE, "En el momento no existen citas disponibles para el servicio seleccionado",
                                "Aceptar", null, "error", null);
                    }
                    break;
                case ConnectionManager.IConnectionManagerConstants.GET_SCHEDULING_ID:
                    final JSONObject jsonScheduling = new JSONObject(response);
                    // The affiliate's contact data sits under "Affiliate". A missing "CellPhone"
                    // or "Email" key throws a JSONException out of this method.
                    final JSONObject jsonNotifications = jsonScheduling.getJSONObject("Affiliate");
                    final ArrayList<Notification> notifications = new ArrayList<Notification>();
                    // The list is built in a fixed order: a header entry, SMS, affiliate Email,
                    // and the IPS email. Each later entry uses the "ok" icon only when its data is
                    // non-empty; for example, an empty CellPhone gets ic_phone.
                    notifications.add(new Notification("Notificaciones",
                            "", false, R.drawable.ic_notifications));
                    notifications.add(new Notification("SMS",
                            jsonNotifications.getString("CellPhone"), false,
                            jsonNotifications.getString("CellPhone").equals("") ?
                                    R.drawable.ic_phone : R.drawable.ic_phone_ok));
                    notifications.add(new Notification("Email",
                            jsonNotifications.getString("Email"), false,
                            jsonNotifications.getString("Email").equals("") ?
                                    R.drawable.ic_mail : R.drawable.ic_mail_ok));
                    // The IPS email can also be null, so both null and empty select the plain mail
                    // icon.
                    notifications.add(new Notification("EmailIps",
                            currentAppointment.getIps().getEmail(), false,
                            currentAppointment.getIps().getEmail() == null || currentAppointment.getIps().getEmail().equals("") ?
                                    R.drawable.ic_mail : R.drawable.ic_mail_ok));
                    // The notifications are stored before the dates are parsed, so they remain set
                    // even if date parsing fails and the error dialog is shown.
                    try {
                        currentAppointment.setNotifications(notifications);
                        // The calendar opens only when at least one date is available, and its
                        // result comes back with DATE_PICKER_REQUEST_CODE.
                        final ArrayList<AppointmentDate> appointments = Parser.parseSchedulingDaysFromJson(jsonScheduling.getJSONArray("Dates"));
                        if (appointments != null && appointments.size() != 0)
                            navigateToSVCalendarPickerActivity(this, Utils.getGapSysdate(),
                                    appointments, IRequestCodesConstants.DATE_PICKER_REQUEST_CODE,
                                    currentAppointment, null, IActivitiesConstants.FIRST_LEVEL_CONTEXT,
                                    SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_20);
                        else
                            openDialog(SVDialog.IDialogConstants.INFO_TYPE,
                                    "En el momento no existen citas disponibles para el servicio seleccionado",
                                    "Aceptar", null, "error",
                                    null);
                    } catch (ParseException e) {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                "Formato de fecha inválido. No se puede continuar",
                                "Aceptar", null,
                                "error", null);
                    }
                    break;
                case ConnectionManager.IConnectionManagerConstants.POST_SEND_NOTIFICATIONS:
                    // The result code is the fifth parsed parameter read as an integer; for
                    // example, data "0" maps to OK_CODE.
                    final JSONObject notificationResponse = new JSONObject(response);
                    ArrayList<ServiceParameter> parameters = Parser.parseParametersFromJson(
                            notificationResponse.getJSONArray(
                                    "Parameters"));
                    this.validateNotificacions(parameters, Integer.parseInt(parameters.get(
                            4).getData()));
                    break;
                case ConnectionManager.IConnectionManagerConstants.POST_ASSIGNMENT_AFFILIATE:
                    final JSONObject assignResponse = new JSONObject(response);
                    // Same layout as the notification reply: the code at index 4 decides the
                    // outcome, so "1" reports a clash on the same date and hour, and "2" a clash
                    // on the same service and day.
                    parameters = Parser.parseParametersFromJson(
                            assignResponse.getJSONArray(
                                    "Parameters"));
                    this.validateAssignment(parameters, Integer.parseInt(parameters.get(
                            4).getData()));
                    break;
            }
        }
    }	
}
