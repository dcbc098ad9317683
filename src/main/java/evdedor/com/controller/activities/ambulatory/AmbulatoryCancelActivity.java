/*
 * Lets the user cancel an outpatient appointment, which the launching intent passes in together
 * with the list of possible cancellation reasons. initFields fills a reason spinner with a
 * placeholder followed by each reason name, and loads the appointment's phone and mail
 * notifications. On the cancel button, validateForm requires a phone and a chosen reason; then
 * updateInfo writes the notifications, the reason code and the observations into the shared
 * appointment, and ConnectionManager posts it. setServiceResponse parses the reply and opens a
 * notifications dialog on success, whose confirmation returns RESULT_OK and finishes the activity.
 */
package evdedor.com.controller.activities.ambulatory;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.CancelationReason;
import evdedor.com.model.models.ServiceParameter;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVNotificationsSpinner;
import evdedor.com.view.SVSpinnerAdapter;

public class AmbulatoryCancelActivity extends StandarActivityController
{	
	/**
	 * Mutated in place by updateInfo and the cancel-click loop, then posted as the cancellation
	 * request.
	 */
	private AmbulatoryAppoinment currentAmbulatoryAppointment;
	private SVEditText etObservations;
	private SVNotificationsSpinner spNotifications;
	/**
	 * Reasons from the intent. In the spinner each one sits one position later than in this list,
	 * because position 0 holds the placeholder.
	 */
	private ArrayList<CancelationReason> cancelationReasons;
	private Spinner spCancelationReason;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_appointment);
		activityTitle = IConstants.ACTIVITY_TITLE;
		/* Gets the data from last activity */
		Bundle extras = getIntent().getExtras();
		currentAmbulatoryAppointment = extras.getParcelable("cancelAppointmentTag");
		// Both extras must be present before initFields runs: it reads cancelationReasons.size()
		// and dereferences the appointment.
		cancelationReasons = extras.getParcelableArrayList("cancelationReasonsTag");
		initFields();
    }
	
	/**
	 * Initialize the class fields
	 */
	public void initFields()
	{
		spNotifications = new SVNotificationsSpinner(this, (Spinner)findViewById(R.id.spn_notifications), true, IActivitiesConstants.AMBULATORY_CONTEXT);
		spCancelationReason = (Spinner)findViewById(R.id.spn_cancel);
		etObservations = new SVEditText((EditText)findViewById(R.id.et_observations), R.drawable.ic_observations, 
				R.drawable.ic_observations, true, this);
		int []icArray = {R.drawable.ic_down_spinner_on};
		// The array has one extra slot for the placeholder. Example: with three reasons it has
		// four entries, and reason i lands at position i+1.
		String[] cancelReasons = new String[cancelationReasons.size()+1];
		cancelReasons[0] = "Seleccione...";
    	for (int i = 0; i < cancelationReasons.size(); i++) {
    		cancelReasons[i+1] = cancelationReasons.get(i).getName();
		}
		spCancelationReason.setAdapter(new SVSpinnerAdapter(this, 
				R.layout.standar_spinner, R.layout.white_spinner, cancelReasons, icArray));
		/*Based on the appointment notifications*/	
		spNotifications.setDataInNotificationIndex(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX, currentAmbulatoryAppointment.getNotificationEmail());
		spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).setWasSent(currentAmbulatoryAppointment.isNotifiedByEmail());
		spNotifications.setDataInNotificationIndex(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX, currentAmbulatoryAppointment.getNotificationPhone());
		spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).setWasSent(currentAmbulatoryAppointment.isNotifiedByPhone());
	}
	
	/**
	 * Prepare Ambulatory appointment cancellation information 
	 */
	private void updateInfo()
	{
		/* Updates notifications */
		currentAmbulatoryAppointment.setNotificationPhone(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData());
		currentAmbulatoryAppointment.setNotificationEmail(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData());
		/* Updates cancellation reason */
		String cancelReason = "";
		// The selected spinner text is matched against each reason name, and the loop does not
		// stop at the first match, so with duplicate names the last code wins. If no name matches,
		// the reason stays empty.
		for (int i = 0; i < cancelationReasons.size(); i++) 
		{
			if (cancelationReasons.get(i).getName().equals(spCancelationReason.getSelectedItem().toString()))
				cancelReason = cancelationReasons.get(i).getCode();
		}
		currentAmbulatoryAppointment.setCancelReason(cancelReason);
		
		/* Updates cancellation observations */
		currentAmbulatoryAppointment.setCancelObservations(etObservations.getText().toString());
	}
	
	/**
	 * Handles the Cellphone and the Ambulatory appointment cancel reason validations
	 * @return 0 if ok, otherwise 1
	 */
	private int validateForm()
	{
		// Fails when the phone entry is null or empty, or when spinner position 0, the
		// placeholder, is selected.
		if (spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData() == null 
				|| (spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData() != null && 
				(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData().isEmpty()))
				|| spCancelationReason.getSelectedItemPosition() == 0)
			return IConstants.NOT_ENOUGHT_VALIDATIONS_INDEX;
		/*No field was invalid*/
		return IConstants.OK_INDEX;
	}
	
	/**
	 * Called when the user taps the Canncel appointment button
	 * @param button Button view clicked
	 */
	public void onCancelClick(View button)
	{
		/*Perform the validations*/
		switch (validateForm()) 
		{
		case IConstants.NOT_ENOUGHT_VALIDATIONS_INDEX:
		{
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Hay validaciones pendientes. Verifique", 
					"Aceptar", null, "warning", null);
			break;
		}
		/*user can cancel the appointment*/
		default:
		{
			// updateInfo has already stored the reason code and the observations; the loop then
			// sets them again for any reason whose name equals the selected spinner item.
			updateInfo();
			for (int i = 0; i < cancelationReasons.size(); i++) 
			{
				if (cancelationReasons.get(i).getName().equals(spCancelationReason.getSelectedItem())) 
				{
					/*Cancel Observations*/
					currentAmbulatoryAppointment.setCancelObservations(etObservations.getText().toString());
					/*Cancel reason*/
					currentAmbulatoryAppointment.setCancelReason(cancelationReasons.get(i).getCode());
				}
			}
			// The post sends the appointment that was just updated, and its reply arrives in
			// setServiceResponse.
			try {
				// setServiceResponse handles POST_CANCEL_AMBULATORY_APPOINTMENT_ID as the reply to this post.
				ConnectionManager.postCancelAmbulatoryAppointment(currentAmbulatoryAppointment, this);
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
			// Input typed into the set-data dialog for the notification currently selected in the
			// spinner.
			String setDataText = setDataSVDialog.getSetDataText();
			/*A phone is needed*/
			if (spNotifications.getSelectedNotificationId() == SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX &&
					(setDataText == null || !ControllerUtils.isAValidPhone(setDataText)))
			{
				// A phone number must always pass isAValidPhone, while an email is checked only
				// when it is not empty, so an empty text is stored and clears the mail entry.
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
				// Only input that passed the check above is stored, in the selected entry that
				// updateInfo copies into the appointment.
				spNotifications.setDataInSelectedNotification(setDataText);
				super.onPositiveButtonDialogClick(button);
			}
		}
		else if ((button.getId() == R.id.bt_dialog_cancel)) 
		{
			super.onNegativeButtonDialogClick(button);
		}
	}
	
	/**
	 * Validates the server responses to the cancellation
	 * @param serviceParameters Server response to the service invokation
	 * @return True if the DB response is "Ok", or it is not an error and the SMS or mail response is valid
	 */
	public boolean validateCancelation(ArrayList<ServiceParameter> serviceParameters)
	{
		// Reads the list by this class's own positions, so it must hold at least three entries.
		// Example: ["Error", "Ok", "Partial"] gives a database result "Partial", which is not
		// "Ok"; the SMS result "Error" fails; the mail result "Ok" then returns true.
		if (serviceParameters.get(IConstants.BD_INDEX_RESPONSE).getData() != null && !serviceParameters.get(IConstants.BD_INDEX_RESPONSE).getData().isEmpty() && !serviceParameters.get(IConstants.BD_INDEX_RESPONSE).getData().equals("Error"))
		{
			if (serviceParameters.get(IConstants.BD_INDEX_RESPONSE).getData().equals("Ok"))
				return true;
			else if (serviceParameters.get(IConstants.SMS_INDEX_RESPONSE).getData() != null && !serviceParameters.get(IConstants.SMS_INDEX_RESPONSE).getData().isEmpty() && !serviceParameters.get(IConstants.SMS_INDEX_RESPONSE).getData().equals("Error") && 
				!serviceParameters.get(IConstants.SMS_INDEX_RESPONSE).getData().equals("null"))
				return true;
			else if (serviceParameters.get(IConstants.MAIL_INDEX_RESPONSE).getData() != null && !serviceParameters.get(IConstants.MAIL_INDEX_RESPONSE).getData().isEmpty() && !serviceParameters.get(IConstants.MAIL_INDEX_RESPONSE).getData().equals("Error") &&
					!serviceParameters.get(IConstants.MAIL_INDEX_RESPONSE).getData().equals("null"))
				return true;
		}
		return false;
	}
	
	@Override
	public void setServiceResponse(String jsonResponse, int methodId) throws JSONException
	{
		super.setServiceResponse(jsonResponse, methodId);
		// Nothing below runs while a main dialog is showing after the base class has handled the
		// response.
		if (mainSVDialog == null || !mainSVDialog.isShowing())
		{
			switch (methodId) 
			{
			case ConnectionManager.IConnectionManagerConstants.POST_CANCEL_AMBULATORY_APPOINTMENT_ID:
			{
				JSONObject objectResponse = new JSONObject(jsonResponse);
				// A Body of "sameDay" reports success without reading parameters or changing the
				// sent flags.
				if (objectResponse.getString("Body").equals("sameDay"))
					openDialog(SVDialog.IDialogConstants.NOTIFICATIONS_TYPE, "La cita fue cancelada satisfactoriamente", 
							"Aceptar", null, spNotifications.getNotifications(), true, "sent_password_tag");
				else
				{
					ArrayList<ServiceParameter> serviceParameters = Parser.parseParametersFromJson(objectResponse.getJSONArray("Parameters"));
					// The SMS result sets the phone entry's flag and the mail result sets the mail
					// entry's, each true only on an exact "Ok", before the dialog that lists them
					// is opened.
					spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).setWasSent(serviceParameters.get(IConstants.SMS_INDEX_RESPONSE).getData().equals("Ok"));
					spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).setWasSent(serviceParameters.get(IConstants.MAIL_INDEX_RESPONSE).getData().equals("Ok"));
					if (validateCancelation(serviceParameters))
						openDialog(SVDialog.IDialogConstants.NOTIFICATIONS_TYPE, "La cita fue cancelada satisfactoriamente", 
								"Aceptar", null, spNotifications.getNotifications(), true, "sent_password_tag");
					else
						openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "La cita no pudo ser cancelada. Intente de nuevo.", 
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
	 * Handles the Screen constants
	 */
	private interface IConstants
	{
		public final static String ACTIVITY_TITLE = "Cancelación de citas";
		/*Cancelation reponses indexes*/
		public final static int OK_INDEX = 0;
		/**
		 * These are the positions of the mail, SMS and DB results in the response parameter list.
		 */
		public final static int MAIL_INDEX_RESPONSE = 1;
		public final static int SMS_INDEX_RESPONSE = 0;
		public final static int BD_INDEX_RESPONSE = 2;
		/*Not enought information about the appointment cancelation*/
		public final static int NOT_ENOUGHT_VALIDATIONS_INDEX = 1;
	}
	
	/**
	 * Class that handles the Cancel appointment constants
	 */
	public interface ICancelAppointmentConstants
	{
		/**
		 * These are public for use outside this class; neither is read here.
		 */
		String SENDING_SUBTITLE = "Cancelando cita... ";
		String PROGRESS_SUBTITLE = "Cargando información... ";
	}
}
