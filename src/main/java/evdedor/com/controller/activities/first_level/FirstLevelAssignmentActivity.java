/*
 * Books a first-level appointment from a form that starts filled with the appointment passed in
 * the intent. onCreate reads the appointment and its available dates from the extras, and
 * initFields builds the view-helper widgets and copies the appointment's notifications, affiliate,
 * IPS, address, doctor and service into them. onAssignmentClick checks the phone and the form,
 * then opens a confirmation dialog. Its positive click copies the shown address into the
 * appointment and posts it through ConnectionManager. setServiceResponse reads the server answer,
 * marks each notification as sent or not, and passes the result code to validateAssignment, which
 * picks the dialog to show. The date and address pickers report back through onActivityResult,
 * which updates the same shared appointment object.
 */
package evdedor.com.controller.activities.first_level;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.ServiceParameter;
import evdedor.com.view.SVAddressTextView;
import evdedor.com.view.SVAffiliateTextView;
import evdedor.com.view.SVCalendarTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVIPSTextView;
import evdedor.com.view.SVNotificationsSpinner;

/**
 * This class stores the logic to execute in the assignment screen of first level appointments inside the app.
 *
 */
public class FirstLevelAssignmentActivity extends StandarActivityController {
    /**Screen constants and assignment response codes*/
    private interface IConstants {
        /**
         * onCreate copies this into the inherited activityTitle field.
         */
        String ACTIVITY_TITLE = "Asignaci\u00f3n de citas";
        /**
         * Result codes that validateAssignment switches on: 0 is success, 1 is a clash on the same
         * date and hour, 2 is the same service on the same day, and any other value shows the
         * generic retry error.
         */
        int OK_CODE = 0;
        int ALREADY_EXIST_HOUR_CODE = 1;
        int ALREADY_EXIST_SERVICE_CODE = 2;
        /**
         * Passed to openDialog as the tag of the confirmation dialog; onPositiveButtonDialogClick
         * matches view.getTag() against it to tell that dialog from the others.
         */
        String ASSIGNMENT_TAG = "assginment_tag";
    }

    public interface IFirstLevelAssignmentConstants{
        String PROGRESS_SUBTITLE = "Asignando Cita...";
    }

    /**Values of the current first level appointment*/
    private FirstLevelAppointment currentSchedulingDate;
    /**Widget where the IPS is set*/
    private SVIPSTextView tvIPS;
    /**Widget where the affiliate is set*/
    private SVAffiliateTextView tvAffiliate;
    /**TextView where the doctor name is shown*/
    private TextView tvDoctor;
    /**Widget that contains the current adress*/
    private SVAddressTextView etAddress;
    /**Widget where appointment date is specified*/
    private SVCalendarTextView etAttenntionDate;
    /**Spinner where notification is set*/
    private SVNotificationsSpinner spNotifications;
    /**TextView where the service name is shown*/
    private TextView tvService;
    /**List of current available/valid first level appointment dates*/
    private ArrayList<AppointmentDate> dateList;

    /**
     * The intent extras must hold "schedul_extra" and "list_extra", because initFields calls
     * getters on the appointment and on its IPS, doctor and service without checking them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fl_assignment_activity);
        activityTitle = IConstants.ACTIVITY_TITLE;

        Bundle b = getIntent().getExtras();
        currentSchedulingDate = (FirstLevelAppointment) b.getParcelable("schedul_extra");
        dateList = b.getParcelableArrayList("list_extra");

        // Runs after the extras are read, because the calendar widget is built with dateList and
        // currentSchedulingDate.
        initFields();
    }

    /**
     * Delegates in others classes the initialization of screen fields
     */
    public void initFields() {
        // The IPS widget is built before the affiliate widget because the affiliate widget takes
        // tvIPS as its last argument.
        tvIPS = new SVIPSTextView(this, 1, (TextView) findViewById(R.id.tv_detail8),
                (TextView) findViewById(R.id.tv_ips_id), (TextView) findViewById(R.id.tv_ips_name),
                (Button) findViewById(R.id.btn_search_ips), (Button) findViewById(R.id.btn_clear_ips),
                (ImageView) findViewById(R.id.ic_ips), null);
        tvAffiliate = new SVAffiliateTextView(this, 2,
                (TextView) findViewById(R.id.tv_afiliate), (TextView) findViewById(R.id.tv_afiliate_id),
                (TextView) findViewById(R.id.tv_afiliate_name), (Button) findViewById(R.id.btn_search_affiliate),
                (Button) findViewById(R.id.btn_clear_affiliate), (ImageView) findViewById(R.id.ic_affiliate), null, tvIPS);
        etAddress = new SVAddressTextView(this, (TextView) findViewById(R.id.et_address), (Button) findViewById(R.id.bt_address));
        spNotifications = new SVNotificationsSpinner(this, (Spinner) findViewById(R.id.spn_notifications),
                true, IActivitiesConstants.FIRST_LEVEL_CONTEXT);
        // The calendar widget gets the valid dates, the appointment and DATE_PICKER_REQUEST_CODE;
        // the date picked there comes back through onActivityResult under that same code.
        etAttenntionDate = new SVCalendarTextView(this, (TextView) findViewById(R.id.et_date), (Button) findViewById(R.id.bt_date),
                IRequestCodesConstants.DATE_PICKER_REQUEST_CODE, R.drawable.ic_date_on, R.drawable.ic_date, dateList, currentSchedulingDate, null,
                IActivitiesConstants.FIRST_LEVEL_CONTEXT, SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_20);
        tvDoctor = (TextView) findViewById(R.id.et_doctor);
        tvService = (TextView) findViewById(R.id.et_service);

        // The widgets are filled from the appointment only after all of them exist.
        spNotifications.setNotifications(currentSchedulingDate.getNotifications());
        tvAffiliate.setAffiliate(currentSchedulingDate.getAffliate());
        tvIPS.setIps(currentSchedulingDate.getIps());
        // The IPS address is shown only when it is non-null, non-empty and not the literal text
        // "null"; otherwise this step leaves the address field alone, and validateForm then needs
        // the user to fill it.
        if (currentSchedulingDate.getIps().getAddress() != null && !currentSchedulingDate.getIps().getAddress().isEmpty() &&
                !currentSchedulingDate.getIps().getAddress().equals("null")) {
            etAddress.setTextAddress(currentSchedulingDate.getIps().getAddress());
        }
        tvDoctor.setText(currentSchedulingDate.getDoctor().getName());
        tvService.setText(currentSchedulingDate.getService().getName());
    }

    /**
     * This method delegates in others instances the management of positive click of dialogs
     */
    @Override
    public void onPositiveButtonDialogClick(View view) {
        //To make assignment
        if (view.getTag() != null && view.getTag().toString().equals(IConstants.ASSIGNMENT_TAG)) {
            // The confirmation is recognised by its tag; every other branch below goes by the
            // clicked view's id.
            try {
                // The address shown in the form, set by the user or the IPS's, goes with the booking.
                currentSchedulingDate.getIps().setAddress(etAddress.getTvAddress().getText().toString());
                // The reply to this post is handled later in setServiceResponse under
                // POST_ASSIGNMENT_FIRST_LEVEL.
                ConnectionManager.postAssignFirstLevel(this, currentSchedulingDate);
                super.onPositiveButtonDialogClick(view);
            } catch (JSONException e) {
                // On a JSONException the error dialog opens and the base class's positive-click
                // handling is skipped.
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Respuesta del servidor inesperada, no se puede continuar",
                        "Aceptar", null, "error", null);
            }
        }
        else if (view.getId() == R.id.bt_dialog_ok) {
            super.onPositiveButtonDialogClick(view);
        }
        //To close current activity
        else if (view.getId() == R.id.bt_notification_ok) {
            // The caller sees success once the notification dialog is
            // acknowledged.
            setResult(RESULT_OK);
            // Finishes the activity and then lets the base class close the dialog.
            finish();
            super.onPositiveButtonDialogClick(view);
        }
        //To set phone or e-mail
        else if (view.getId() == R.id.bt_set_data_ok) {
            // The text typed in the set-data dialog is checked according to the notification type
            // selected in the spinner.
            String data = setDataSVDialog.getSetDataText();
            // A phone entry must pass isAValidPhone. For the mail and IPS-mail entries a failed
            // check only warns when the text is non-empty, so an empty string reaches the last
            // branch and is stored.
            if (spNotifications.getSelectedNotificationId() == SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX
                    && (data == null || !ControllerUtils.isAValidPhone(data))) {
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        "El n\u00famero celular ingresado no es v\u00e1lido",
                        "Aceptar", null,
                        "warning", null);
            } else if (spNotifications.getSelectedNotificationId() == SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX
                    && (data == null || !ControllerUtils.isAValidEmail(data)) && !data.isEmpty()) {
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        "El correo electr\u00f3nico ingresado no es v\u00e1lido",
                        "Aceptar", null,
                        "warning", null);
            } else if (spNotifications.getSelectedNotificationId() == SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX &&
                    (data == null || !ControllerUtils.isAValidEmail(data)) && !data.isEmpty()) {
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        "El correo electr\u00f3nico ingresado no es v\u00e1lido",
                        "Aceptar", null,
                        "warning", null);
            } else {
                // Data is stored only after it passes the checks. On a warning, the base handling
                // for the set-data dialog is not called.
                spNotifications.setDataInSelectedNotification(data);
                super.onPositiveButtonDialogClick(view);
            }
        }
        //For simple dialog
        else if (view.getId() == R.id.bt_dialog_cancel) {
            // A cancel button that arrives on the positive path is passed to the negative handler.
            super.onNegativeButtonDialogClick(view);
        }
    }

    /**
     * Validate the required fields of the current form
     * @return A boolean value that indicates whether the form was filled successfully
     */
    private boolean validateForm() {
        // The form is valid when the address text is non-blank and the date text is neither blank
        // nor equal to the date_hint string. For example, a date field still showing the hint
        // counts as empty.
        return !etAddress.getTvAddress().getText().toString().trim().equals("")
                && !etAttenntionDate.getDateTextView().getText().toString().trim().equals("")
                && !etAttenntionDate.getDateTextView().getText().toString().equals(getResources().getString(R.string.date_hint));
    }

    /**
     * Validate if the phone was enter in the current notification
     * @return A boolean value that indicates whether the field was enter or not
     */
    private boolean validatePhone() {
        // Reads the phone from the notification at PHONE_INDEX, whatever entry the spinner has
        // selected. Null, blank or a trimmed "null" fails, so " null " is rejected.
        String phone = spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData();
        return !(phone == null || phone.trim().equals("null") || phone.trim().equals(""));
    }

    /**
     * Handles the click event of assignment button shows a pop-up message to make the assignment
     *
     * @param view Assignment button
     */
    public void onAssignmentClick(View view) {
        // The phone is checked before the rest of the form, so its warning wins even when other
        // fields are also missing.
        if (!validatePhone()) {
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Debe ingresar el n\u00famero de celular del afiliado.", "Aceptar", null,
                    "warning", null);
        } else if (!validateForm()) {
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Hay validaciones pendientes. Verifique", "Aceptar", null,
                    "warning", null);
        } else {
            //Shows a pop-up message to make the assignment
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "\u00bfDesea realizar esta asignaci\u00f3n?", "Aceptar", "Cancelar",
                    IConstants.ASSIGNMENT_TAG, null);
        }
    }

    /**
     * Shows the result of the current assignment according to the response code
     * @param responseCode Response code of the assignment
     */
    public void validateAssignment(ArrayList<ServiceParameter> serviceParams, int responseCode) {
        switch (responseCode) {
            // Shows the notifications dialog with the sent flags that setServiceResponse has just
            // set; its OK button (bt_notification_ok) closes the activity with RESULT_OK. For
            // example, code 2 shows the same-service error, and code 7 falls to the default
            // message.
            case IConstants.OK_CODE:
                //Shows the pop-up with the notifications
                openDialog(SVDialog.IDialogConstants.NOTIFICATIONS_TYPE, "La cita fue asignada satisfactoriamente", "Aceptar",
                        null, spNotifications.getNotifications(), true, "sent_password_tag");
                break;
            case IConstants.ALREADY_EXIST_HOUR_CODE:
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "El afiliado ya tiene una cita asignada para la misma fecha y hora",
                        "Aceptar", null, "error", null);
                break;
            case IConstants.ALREADY_EXIST_SERVICE_CODE:
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "El afiliado ya tiene una cita asignada para el mismo servicio el mismo d\u00eda",
                        "Aceptar", null, "error", null);
                break;
            default:
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "La cita no pudo ser asignada. Intente de nuevo.",
                        "Aceptar", null, "error", null);
                break;
        }        
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // A cancelled picker is ignored. Any other result code reads the extras from data.
        if (responseCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                //Get the selected date info
                case IRequestCodesConstants.DATE_PICKER_REQUEST_CODE:
                    // Only a non-null picked date changes the appointment. Its date and id are
                    // both copied, so the posted appointment carries the slot that was chosen.
                    AppointmentDate currentAppointmentDate = data.getParcelableExtra("selectedAppointment");
                    if (currentAppointmentDate != null) {
                        currentSchedulingDate.setStartDate(currentAppointmentDate.getDate());
                        currentSchedulingDate.setDateId(currentAppointmentDate.getId());
                        try {
                            // The shown text is formatted from the stored start date. If setDate
                            // throws ParseException, the error dialog opens, but the start date
                            // and id set above stay changed.
                            etAttenntionDate.setDate(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(currentSchedulingDate.getStartDate()));
                        } catch (ParseException e) {
                            openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inv\u00e1lido. No se puede continuar",
                                    "Aceptar", null, "error", null);
                        }
                    }
                    break;
                case IRequestCodesConstants.ADDRESS_PICKER_REQUEST_CODE:
                    // The address parts are read from the extras by key and handed to etAddress.
                    // Whatever its text field then shows is what the confirmation copies into the
                    // IPS address.
                    etAddress.setAddress(data.getExtras().getString("wayType"), data.getExtras().getString("mainNum"),
                            data.getExtras().getBoolean("bis"), data.getExtras().getString("mainLetter"),
                            data.getExtras().getString("mainQuadrant"), data.getExtras().getString("secondaryNum"),
                            data.getExtras().getString("secondaryLetter"), data.getExtras().getString("plate"),
                            data.getExtras().getString("secondaryQuadrant"));
                    break;
            }
        }
    }

    @Override
    public void setServiceResponse(String responseAsString, int callingServiceId) throws JSONException {
        // The base class sees the response first. This class then handles it only when no main
        // dialog is open.
        super.setServiceResponse(responseAsString, callingServiceId);
        if (mainSVDialog == null || !mainSVDialog.isShowing()) {
            switch (callingServiceId) {
                case ConnectionManager.IConnectionManagerConstants.POST_ASSIGNMENT_FIRST_LEVEL:
                    JSONObject response = new JSONObject(responseAsString);
                    // A "sameDay" body skips parameter parsing and opens dialog type 3 with the
                    // notification list.
                    if (response.getString("Body").equals("sameDay")) {
                        openDialog(SVDialog.IDialogConstants.NOTIFICATIONS_TYPE, "La cita fue asignada satisfactoriamente",
                                "Aceptar", null, spNotifications.getNotifications(), true,
                                "sent_password_tag");
                    } else {
                        // Parses the "Parameters" array. Each notification's sent flag is true
                        // only when the data at its response position is exactly "Ok".
                        ArrayList<ServiceParameter> serviceParameters = Parser.parseParametersFromJson(response.getJSONArray(
                                "Parameters"));
                        spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).
                                setWasSent(serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.SMS_INDEX_RESPONSE).getData().equals("Ok"));
                        spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).
                                setWasSent(serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX_RESPONSE).getData().equals("Ok"));
                        spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX).
                                setWasSent(serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX_RESPONSE).getData().equals("Ok"));
                        // The integer at CODE_RESPONSE chooses the result dialog through
                        // validateAssignment.
                        int code = Integer.parseInt(serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.CODE_RESPONSE).getData());
                        validateAssignment(serviceParameters, code);
                    }
                    break;
            }
        }
    }
}
