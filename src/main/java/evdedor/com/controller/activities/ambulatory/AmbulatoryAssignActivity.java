/*
 * Lets the user assign an outpatient appointment that the launching intent passes in as a parcel.
 * onCreate reads the parcel, and initFields fills the doctor, address, attention-date and
 * notification widgets from it. The date and address pickers report back through onActivityResult,
 * which writes the chosen value into its widget. On the assign button, validateForm decides
 * whether to send; if so, updateInfo copies the widget values back into the same appointment
 * object and ConnectionManager posts it. setServiceResponse then reads the server's JSON and opens
 * either a notifications dialog, whose confirmation returns RESULT_OK and finishes the activity,
 * or an error dialog.
 */
package evdedor.com.controller.activities.ambulatory;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.controller.activities.transversals.SVDatePickerActivity;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.ServiceParameter;
import evdedor.com.view.SVAddressTextView;
import evdedor.com.view.SVCalendarTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVNotificationsSpinner;

public class AmbulatoryAssignActivity extends StandarActivityController
{	
	/**
	 * Single appointment object shared by the whole screen: initFields reads it into the widgets,
	 * and updateInfo writes the widget values back into it in place before it is posted.
	 */
	private AmbulatoryAppoinment currentAmbulatoryAppointment;
	private SVAddressTextView etAddress;
	private SVCalendarTextView etAttenntionDate;
	private SVEditText etDoctor;
	private TextView tvPreferenceDate;
	private SVNotificationsSpinner spNotifications;
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_appointment_activity);
		activityTitle = IConstants.ACTIVITY_TITLE;
		
		/* Gets the data from last activity */
		currentAmbulatoryAppointment = getIntent().getExtras().getParcelable("appointmentInfoTag");
		
		// Runs after setContentView, because every findViewById in initFields needs the layout. It
		// also needs the appointment read just above, since it dereferences it for each prefilled
		// value, so the intent must carry the "appointmentInfoTag" extra.
		initFields();
    }
	
	private void initFields()
	{
		tvPreferenceDate = (TextView)findViewById(R.id.tv_favorite_date);
		etDoctor = new SVEditText((EditText)findViewById(R.id.et_doctor), R.drawable.ic_md_on, R.drawable.ic_md, true, this);
		etAddress = new SVAddressTextView(this, (TextView)findViewById(R.id.et_address), (Button)findViewById(R.id.bt_address));
		// DATE_PICKER_REQUEST_CODE identifies this picker's result in onActivityResult. Its selectable
		// dates run from Utils.getGapSysdate() up to 179 days after sysdate.
		etAttenntionDate = new SVCalendarTextView(this, (TextView)findViewById(R.id.et_date), (Button)findViewById(R.id.bt_date), 
				IRequestCodesConstants.DATE_PICKER_REQUEST_CODE, R.drawable.ic_date_on, R.drawable.ic_date,
				Utils.getDatesBetween(new Date(Utils.getGapSysdate()), new Date(Utils.addDaysToSysdate(SVDatePickerActivity.ISVDatePickerConstants.AMBULATORY_MAX_DAYS))), null, currentAmbulatoryAppointment,IActivitiesConstants.AMBULATORY_CONTEXT,SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_20);
		// The spinner is built before the next four calls, which fill its mail and phone entries
		// with the stored contact data and sent flags; updateInfo and the result dialogs later
		// read these same entries.
		spNotifications = new SVNotificationsSpinner(this, (Spinner)findViewById(R.id.spn_notifications), true, IActivitiesConstants.AMBULATORY_CONTEXT);
		
		/* Index 2 is the e-mail notification, index 1 the phone notification */
		spNotifications.setDataInNotificationIndex(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX, currentAmbulatoryAppointment.getNotificationEmail());
		spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).setWasSent(currentAmbulatoryAppointment.isNotifiedByEmail());
		spNotifications.setDataInNotificationIndex(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX, currentAmbulatoryAppointment.getNotificationPhone());
		spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).setWasSent(currentAmbulatoryAppointment.isNotifiedByPhone());
		
		// The literal string "null" counts as missing, like null or empty, so it is never shown as
		// an address; the doctor check below applies the same three tests.
		if (currentAmbulatoryAppointment.getIpsAddress() != null && !currentAmbulatoryAppointment.getIpsAddress().isEmpty() && !currentAmbulatoryAppointment.getIpsAddress().equals("null"))
			etAddress.setTextAddress(currentAmbulatoryAppointment.getIpsAddress());
		if (currentAmbulatoryAppointment.getDoctor() != null && !currentAmbulatoryAppointment.getDoctor().isEmpty() && !currentAmbulatoryAppointment.getDoctor().equals("null"))
			etDoctor.setText(currentAmbulatoryAppointment.getDoctor());
		// Both dates are optional, and each is shown only when Utils.isAValidDate accepts it. The
		// preference date goes to a plain label in the display format, while the attention date
		// goes through setDate in the server format. A ParseException anywhere in this block skips
		// what is left of it and opens an error dialog.
		try {
			if (Utils.isAValidDate(currentAmbulatoryAppointment.getPreferenceDate()))
				tvPreferenceDate.setText(Parser.IParserConstants.SHOW_DATE_NO_HOUR_FORMATTER.format(currentAmbulatoryAppointment.getPreferenceDate()));
			if (Utils.isAValidDate(currentAmbulatoryAppointment.getAttentionDate()))
				etAttenntionDate.setDate(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(currentAmbulatoryAppointment.getAttentionDate()));
		} catch (ParseException e) 
		{
			openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inválido. No se puede continuar", 
					"Aceptar", null, "error", null);
		}
	}
	
	/**
	 * Only RESULT_OK results are handled, so a cancelled picker leaves the fields as they were.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// If the response is OK but the request code is unknown, does a default behavior
		if(resultCode == RESULT_OK)
		{
			switch (requestCode) 
			{
			case IRequestCodesConstants.DATE_PICKER_REQUEST_CODE:
			{
				try {
					/* Gets the data from last activity */
					AppointmentDate appointmentDate = data.getExtras().getParcelable("selectedAppointment");
					// The date picker returns an AppointmentDate parcel under
					// "selectedAppointment". Its date is formatted with the same server format
					// that initFields uses, so setDate always receives one format.
					etAttenntionDate.setDate(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(appointmentDate.getDate()));
				} 
				catch (ParseException e)
				{
					openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inválido. No se puede continuar", 
							"Aceptar", null, "error", null);
				}
				break;
			}	
			case IRequestCodesConstants.ADDRESS_PICKER_REQUEST_CODE:
			{
				// The address picker returns each address part as its own extra; all nine,
				// including the boolean "bis" flag, are passed to setAddress, which rebuilds the
				// address text.
				etAddress.setAddress(data.getExtras().getString("wayType"), 
						data.getExtras().getString("mainNum"), 
						data.getExtras().getBoolean("bis"), 
						data.getExtras().getString("mainLetter"), 
						data.getExtras().getString("mainQuadrant"), 
						data.getExtras().getString("secondaryNum"), 
						data.getExtras().getString("secondaryLetter"), 
						data.getExtras().getString("plate"), 
						data.getExtras().getString("secondaryQuadrant"));
				break;
			}	
			default:
			{
				// Any other request code reruns initFields, which recreates the widget wrappers
				// and applies the appointment's stored values again.
				initFields();
				break;
			}	
			}
		}
	}
	
	/**
	 * Prepares the information to assign a outpatient appointment
	 */
	private void updateInfo()
	{
		// Called only from the OK branch of onAssignmentClick, so it copies values that
		// validateForm has already accepted. The address is taken from the text view itself, so
		// whatever setTextAddress or setAddress last put there is what gets sent.
		currentAmbulatoryAppointment.setAttentionDate(etAttenntionDate.getDate());
		currentAmbulatoryAppointment.setDoctor(etDoctor.getText().toString());
		currentAmbulatoryAppointment.setIpsAddress(etAddress.getTvAddress().getText().toString());
		currentAmbulatoryAppointment.setNotificationPhone(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData());
		currentAmbulatoryAppointment.setNotificationEmail(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData());
	}
	
	/**
	 * Handles the cellphone and the Ambulatory appointment validations
	 * @return 0 if ok, otherwise the index of the failed validation
	 */
	private int validateForm()
	{
		try {
			// The date, address and doctor must all be valid, and the address text must not equal
			// the R.string.date_hint text. If any of these fails, the result is NOT_PHONE_INDEX
			// when the phone entry is null, empty or "null", and NOT_ENOUGHT_VALIDATIONS_INDEX
			// otherwise.
			if (Utils.isAValidDate(etAttenntionDate.getDate()) && ControllerUtils.isMandatoriesTextViewsValids(etAddress.getTvAddress()) &&
					!etAddress.getTvAddress().getText().toString().equals(getResources().getString(R.string.date_hint)) && 
					ControllerUtils.isMandatoriesEditTextsValids(etDoctor)) 
			{
				// The upper date bound is tested first; when it fails, the lower bound is never
				// tested and NOT_VALIDATE_UP_INDEX is returned.
				if (Utils.validateDateRangeUp(etAttenntionDate.getDate()))
				{
					if (!Utils.validateDateRangeDown(etAttenntionDate.getDate()))
						return IConstants.NOT_VALIDATE_DOWN_INDEX;
				}
				else
					return IConstants.NOT_VALIDATE_UP_INDEX;
			}
			else if (spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData() == null || 
					(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData() != null && 
					(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData().isEmpty() || 
					spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData().equals("null"))))
				return IConstants.NOT_PHONE_INDEX;
			else
				return IConstants.NOT_ENOUGHT_VALIDATIONS_INDEX;
		} catch (ParseException e) 
		{
			// A date that cannot be parsed, or a missing hint resource, is reported as an
			// incomplete form rather than ending the activity.
			return IConstants.NOT_ENOUGHT_VALIDATIONS_INDEX;
		} catch (Resources.NotFoundException e) 
		{
			return IConstants.NOT_ENOUGHT_VALIDATIONS_INDEX;
		}
		/*No field was invalid*/
		return IConstants.OK_INDEX;
	}
	
	/**
	 * Called when the user taps the Assign appointment button
	 * @param button Button clicked
	 */
	public void onAssignmentClick(View button)
	{
		// Each failure code opens its own warning dialog and sends nothing. Only OK_INDEX, which
		// falls to the default branch, updates the appointment and posts it.
		switch (validateForm()) 
		{
		case IConstants.NOT_ENOUGHT_VALIDATIONS_INDEX:
		{
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Hay validaciones pendientes. Verifique", 
					"Aceptar", null, "warning", null);
			break;
		}
		case IConstants.NOT_VALIDATE_UP_INDEX:
		{
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Esta cita supera los seis meses no se puede agendar", 
					"Aceptar", null, "warning", null);
			break;
		}
		case IConstants.NOT_VALIDATE_DOWN_INDEX:
		{
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "La fecha de esta cita ya pasó. No se puede agendar.", 
					"Aceptar", null, "warning", null);
			break;
		}
		case IConstants.NOT_PHONE_INDEX:
		{
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Debe ingresar el número de celular del afiliado.", 
					"Aceptar", null, "warning", null);
			break;
		}
		/*user can assign the appointment*/
		default:
		{
			// Must run before the post, or the request would carry the values from when the screen
			// opened instead of the edited ones.
			updateInfo();
			try {
				// setServiceResponse handles POST_INFO_AMBULATORY_APPOINTMENT_ID as the reply to this post.
				ConnectionManager.postAssignAmbulatoryAppointment(this, currentAmbulatoryAppointment);
			} catch (JSONException e) 
			{
				openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Respuesta del servidor inesperada, no se puede continuar", 
						"Aceptar", null, "error", null);
			}
			break;
		}
		}
	}
	
	@Override
	public void onPositiveButtonDialogClick(View button)
	{
		// Routes the press by button id. bt_notification_ok reports RESULT_OK to the calling
		// activity and finishes this one before the base handler runs.
		if ((button.getId() == R.id.bt_dialog_ok)) 
		{
			super.onPositiveButtonDialogClick(button);
		}
		else if (button.getId() == R.id.bt_notification_ok)
		{
			setResult(RESULT_OK);
			finish();
			super.onPositiveButtonDialogClick(button);
		}
		else if ((button.getId() == R.id.bt_set_data_ok)) 
		{
			// Text typed into the set-data dialog for whichever notification the spinner currently
			// has selected.
			String setDataText = setDataSVDialog.getSetDataText();
			/*A phone is needed*/
			if (spNotifications.getSelectedNotificationId() == SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX &&
					(setDataText == null || !ControllerUtils.isAValidPhone(setDataText)))
			{
				// A phone number must always pass isAValidPhone. An email is checked only when it
				// is not empty, so with the mail entry selected, "" reaches the else branch and is
				// stored, which clears the address.
				openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "El número celular ingresado no es válido", 
						"Aceptar", null, "warning", null);
			}
			/*A non empty e-mail must be valid*/
			else if (spNotifications.getSelectedNotificationId() == SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX &&
					(setDataText == null || !ControllerUtils.isAValidEmail(setDataText)) && !setDataText.isEmpty())
			{
				openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "El correo electrónico ingresado no es válido", 
						"Aceptar", null, "warning", null);
			}
			else
			{
				// Only input that passed the check above is stored, in the selected notification
				// entry, which updateInfo later copies into the appointment.
				spNotifications.setDataInSelectedNotification(setDataText);
				super.onPositiveButtonDialogClick(button);
			}
		}
		else if ((button.getId() == R.id.bt_dialog_cancel)) 
		{
			// The cancel button goes to the base class's negative handler, not the positive one.
			super.onNegativeButtonDialogClick(button);
		}
	}
	
	/**
	 * Validates the server responses to the assignment
	 * @param serviceParameters Server response to the service invokation
	 * @return true if the DB response is "Ok", or it is not an error and the SMS or mail response is valid, otherwise false
	 */
	public boolean validateAssignment(ArrayList<ServiceParameter> serviceParameters)
	{
		// At least three parameters are needed, since get(BD_INDEX_RESPONSE) throws on a shorter list.
		if (serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.BD_INDEX_RESPONSE).getData() != null && !serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.BD_INDEX_RESPONSE).getData().isEmpty() && !serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.BD_INDEX_RESPONSE).getData().equals("Error"))
		{
			// A database result that is not null, empty or "Error" succeeds at once if it is
			// exactly "Ok". Otherwise an SMS result, then a mail result, that is non-empty and not
			// "Error" or "null" is enough. Example: database "Pending", SMS "Error" and mail "Ok"
			// return true, while database "Error" returns false whatever the other two say.
			if (serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.BD_INDEX_RESPONSE).getData().equals("Ok"))
				return true;
			else if (serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.SMS_INDEX_RESPONSE).getData() != null && !serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.SMS_INDEX_RESPONSE).getData().isEmpty() && !serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.SMS_INDEX_RESPONSE).getData().equals("Error") && 
				!serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.SMS_INDEX_RESPONSE).getData().equals("null"))
				return true;
			else if (serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX_RESPONSE).getData() != null && !serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX_RESPONSE).getData().isEmpty() && !serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX_RESPONSE).getData().equals("Error") &&
					!serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX_RESPONSE).getData().equals("null"))
				return true;
		}
		return false;
	}
	
	@Override
	public void setServiceResponse(String jsonResponse, int methodId) throws JSONException, android.net.ParseException 
	{
		// The base class handles the response first. The code below runs only if no main dialog is
		// showing afterwards, so a dialog opened by the base handler takes the place of these.
		super.setServiceResponse(jsonResponse, methodId);
		if (mainSVDialog == null || !mainSVDialog.isShowing())
		{
			switch (methodId) 
			{
			case ConnectionManager.IConnectionManagerConstants.POST_INFO_AMBULATORY_APPOINTMENT_ID:
			{
				JSONObject objectResponse = new JSONObject(jsonResponse);
				// A Body of "sameDay" reports success straight away, without reading the parameter
				// list or changing the sent flags.
				if (objectResponse.getString("Body").equals("sameDay"))
					openDialog(SVDialog.IDialogConstants.NOTIFICATIONS_TYPE, "La cita fue asignada satisfactoriamente", 
							"Aceptar", null, spNotifications.getNotifications(), true, "sent_password_tag");
				else
				{
					ArrayList<ServiceParameter> serviceParameters = Parser.parseParametersFromJson(objectResponse.getJSONArray("Parameters"));
					// A sent flag becomes true only on an exact "Ok". The flags are set before the
					// dialog is opened, so the notifications list passed to it carries each
					// channel's result.
					spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).setWasSent(serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.SMS_INDEX_RESPONSE).getData().equals("Ok"));
					spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).setWasSent(serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX_RESPONSE).getData().equals("Ok"));
					if (validateAssignment(serviceParameters))
						openDialog(SVDialog.IDialogConstants.NOTIFICATIONS_TYPE, "La cita fue asignada satisfactoriamente", 
								"Aceptar", null, spNotifications.getNotifications(), true, "sent_password_tag");
					else
						openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "La cita no pudo ser asignada. Intente de nuevo.", 
								"Aceptar", null, "error", null);
				}
				break;
			}
			/*default behavior*/
			default:
			{
				// A reply to any other method id is treated as an error.
				openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Código de servicio inesperado, no se puede continuar", 
						"Aceptar", null, "error", null);
				break;
			}
			}
		}
	}
	
	/**
	 * Class that assign ambulatory appointment constants
	 */
	public interface IAssignAppointmentConstants
	{
		/**
		 * These are public for use outside this class; none of them is read here.
		 */
		public String SENDING_SUBTITLE = "Asignando cita... ";
		public String PROGRESS_SUBTITLE = "Cargando información... ";
		public final static String INTERVAL_DATES = "intervalDates";
		public final static String AMBULATORY_APPOINTMENT = "ambulatoryAppointment";
	}
	
	/**
	 * Handles the Screen constants
	 */
	private interface IConstants
	{
		public final static String ACTIVITY_TITLE = "Asignación de citas";
		/*Responses indexes*/
		public final static int OK_INDEX = 0;
		/**
		 * Codes returned by validateForm, on which onAssignmentClick switches; each must stay
		 * distinct because they are used as case labels.
		 */
		public final static int NOT_VALIDATE_UP_INDEX = 1;
		public final static int NOT_ENOUGHT_VALIDATIONS_INDEX = 2;
		public final static int NOT_VALIDATE_DOWN_INDEX = 3;
		public final static int NOT_PHONE_INDEX = 4;
	}
}
