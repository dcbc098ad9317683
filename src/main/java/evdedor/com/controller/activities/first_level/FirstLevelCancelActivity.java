/*
 * Cancels a first-level appointment. onCreate reads the appointment and the list of cancellation
 * reasons from the intent extras. initFields fills the reason spinner with a "Seleccione..."
 * placeholder followed by the reason names, and loads the appointment's notifications.
 * onCancelClick checks the form and opens a confirmation dialog; confirming runs updateInfo to
 * copy the notifications, the chosen reason code and the observations into the appointment before
 * it is posted. setServiceResponse reads the reply, marks each notification as sent or not, and
 * uses validateCancelation to choose between the success and error dialogs. Acknowledging the
 * success dialog finishes the activity with RESULT_OK.
 */
package evdedor.com.controller.activities.first_level;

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
import evdedor.com.model.models.CancelationReason;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.ServiceParameter;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVNotificationsSpinner;
import evdedor.com.view.SVSpinnerAdapter;

/**
 * Clase que maneja toda la lógica para la pantalla de cancelación de citas de primer nivel.
 *
 *
 */
public class FirstLevelCancelActivity extends StandarActivityController {
    /**Constantes de la actividad e índices de la respuesta*/
    private interface IConstants {
        /**
         * Tag of the confirmation dialog, matched in onPositiveButtonDialogClick to start the
         * cancellation.
         */
        String CANCELATION_TAG = "cancelation_tag";
        String ACTIVITY_TITLE = "Cancelaci\u00f3n de citas";
        /**
         * Positions in the parsed Parameters list: 0 is the SMS result, 1 the mail result and 2
         * the database result. The IPS-mail result is read through the spinner's own
         * IPS_MAIL_INDEX_RESPONSE constant instead.
         */
        int SMS_INDEX_RESPONSE = 0;
        int MAIL_INDEX_RESPONSE = 1;
        int BD_INDEX_RESPONSE = 2;
    }

    /**Subtítulos de progreso*/
    public interface ICancelAppointmentConstants{
        /**primera vez que se carga la información*/
        String PROGRESS_SUBTITLE = "Cargando informaci\u00f3n... ";
        /**se le indica al usuario que se está cancelando la cita*/
        String SENDING_SUBTITLE = "Cancelando cita... ";
    }

    /**Lista del nombre y código del motivo de cancelación*/
    private ArrayList<CancelationReason> cancelationReasons;
    /**objeto que guarda la información de la cita de primer nivel que se desea cancelar*/
    private FirstLevelAppointment currentFirstLevelAppointment;
    /**Spinner donde se selecciona el motivo de cancelación*/
    private Spinner spCancelationReason;
    /**Spinner donde se selecciona el tipo de notificación*/
    private SVNotificationsSpinner spNotifications;
    /**SVEditText donde se muestra las observaciones de cancelación de la cita*/
    private SVEditText etObservations;

    /**
     * Inflate the activity and get data from previews intents
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_appointment);
        activityTitle = IConstants.ACTIVITY_TITLE;

        // The extras must hold "firstLevelAppointmentTag" and "cancelationReasonsTag", because
        // initFields reads both without null checks.
        Bundle b = getIntent().getExtras();
        currentFirstLevelAppointment =(FirstLevelAppointment) b.getParcelable("firstLevelAppointmentTag");
        cancelationReasons =b.getParcelableArrayList("cancelationReasonsTag");

        initFields();
    }

    /**
     * Delegates in others classes the initialization of screen fields
     */
    public void initFields() {
        // The notifications spinner is built in the first-level context so the same notification
        // entries as assignment apply.
        spNotifications =new SVNotificationsSpinner(this,(Spinner)findViewById(R.id.spn_notifications),
                                                true, IActivitiesConstants.FIRST_LEVEL_CONTEXT);
        spCancelationReason=(Spinner)findViewById(R.id.spn_cancel);
        etObservations =new SVEditText((EditText)findViewById(R.id.et_observations),R.drawable.ic_observations,
                                                    R.drawable.ic_observations ,true, this);
        //Loads the list of cancelation reason
        int[] icArray = {R.drawable.ic_down_spinner_on};
        // The array is one longer than the reason list: position 0 is the placeholder and reason i
        // sits at i+1. For example, 3 reasons give an array of 4, and validateForm's position
        // check rejects position 0.
        String[] cancelReasons= new String[cancelationReasons.size()+1];
        cancelReasons[0]="Seleccione...";
        for(int i=0; i<cancelationReasons.size();i++){
            cancelReasons[i+1]=cancelationReasons.get(i).getName();
        }
        // The adapter gets the names only; updateInfo maps the chosen name back to its code.
        spCancelationReason.setAdapter(new SVSpinnerAdapter(this, R.layout.standar_spinner,
                R.layout.white_spinner, cancelReasons, icArray));
        //Set notifications if exists
        spNotifications.setNotifications(currentFirstLevelAppointment.getNotifications());
    }

    /**
     * To update cancelation info
     */
    private void updateInfo(){
        // Writes the spinner's notification list, with any data the user entered, back onto the
        // appointment.
        currentFirstLevelAppointment.setNotifications(spNotifications.getNotifications());
        String code="";
        // Finds the reason whose name equals the selected text. The loop does not stop at the
        // first hit, so with duplicate names the last code wins; if nothing matches, the code
        // stays "".
        for(int i=0; i<cancelationReasons.size();i++){
            if(cancelationReasons.get(i).getName().equals(spCancelationReason.getSelectedItem().toString())){
                code=cancelationReasons.get(i).getCode();
            }
        }
        currentFirstLevelAppointment.setCancelReason(code);
        // Observations are copied as typed, so an empty text is sent as "".
        currentFirstLevelAppointment.setCancelObservations(etObservations.getText().toString());
    }

    /**
     * Each required field of the current form
     * @return A boolean value that indicates whether the form was filled successfully
     */
    private boolean validateForm() {
        // Needs phone data that is non-null, non-empty and not "null", IPS-mail data that is
        // non-empty and not "null", and a reason other than the placeholder. The plain mail entry
        // is not required.
        return ((spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData()!=null) &&
                (!spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData().isEmpty()) &&
                !(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData().equals("null")))
                && !(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX).getData().isEmpty()) &&
                !(spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX).getData().equals("null"))
                && spCancelationReason.getSelectedItemPosition()!=0;
    }

    /**
     * Manages the click event to show a pop-up message of cancelation
     * @param view
     */
    public void onCancelClick(View view){
        // The confirmation opens only after the form passes; otherwise a warning lists nothing
        // specific.
        if(!validateForm()){
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Hay validaciones pendientes. Verifique", "Aceptar", null,
                    "warning", null);
        }   else{
            //Shows a pop-up message
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "\u00bfDesea realizar esta cancelaci\u00f3n?", "Aceptar", "Cancelar",
                                                                    IConstants.CANCELATION_TAG, null);
        }
    }

    /**
     * This method delegates in others instances the management of positive click of dialogs
     */
    @Override
    public void onPositiveButtonDialogClick(View view) {
        //To make the cancellation
        if(view.getTag()!=null && view.getTag().toString().equals(IConstants.CANCELATION_TAG)){
            try {
                // updateInfo runs right before the post, so the request carries the form as it is
                // at confirmation time.
                updateInfo();
                // Its reply is handled in setServiceResponse under
                // POST_CANCEL_FIRST_LEVEL_APPOINTMENT_ID.
                ConnectionManager.postCancelFirstLevelAppointment(currentFirstLevelAppointment, this);
                super.onPositiveButtonDialogClick(view);
            }   catch (JSONException e) {
                // When sending fails with a JSONException, this error dialog is shown and the base
                // click handling is skipped.
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Respuesta del servidor inesperada, no se puede continuar",
                        "Aceptar", null, "error", null);
            }
        }
        else if (view.getId() == R.id.bt_dialog_ok) {
            super.onPositiveButtonDialogClick(view);
        }   //To close current activity
        else if (view.getId() == R.id.bt_notification_ok) {
            // The caller sees success after the notification dialog is
            // acknowledged.
            setResult(RESULT_OK);
            // Finishes first, then lets the base class close the notification dialog.
            finish();
            super.onPositiveButtonDialogClick(view);
        }   //To set phone or e-mail
        else if (view.getId() == R.id.bt_set_data_ok) {
            // The same rules as on the assignment screen: a phone must be valid, and mail text is
            // only checked when it is non-empty.
            String data = setDataSVDialog.getSetDataText();
            if(spNotifications.getSelectedNotificationId()==SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX &&
                    ( data==null || !ControllerUtils.isAValidPhone(data))){
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        "El n\u00famero celular ingresado no es v\u00e1lido",
                        "Aceptar", null,
                        "warning", null);
            } else if(spNotifications.getSelectedNotificationId()==SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX
                    && (data==null || !ControllerUtils.isAValidEmail(data)) && !data.isEmpty()){
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        "El correo electr\u00f3nico ingresado no es v\u00e1lido",
                        "Aceptar", null,
                        "warning", null);
            }else if(spNotifications.getSelectedNotificationId()==SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX &&
                    (data==null || !ControllerUtils.isAValidEmail(data)) && !data.isEmpty()){
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        "El correo electr\u00f3nico ingresado no es v\u00e1lido",
                        "Aceptar", null,
                        "warning", null);
            }   else{
                // The text is stored in the selected notification only after it passes the checks
                // above.
                spNotifications.setDataInSelectedNotification(data);
                super.onPositiveButtonDialogClick(view);
            }
        }   //For simple dialog
        else if(view.getId() == R.id.bt_dialog_cancel) {
            // A cancel click arriving here is forwarded to the negative handler.
            super.onNegativeButtonDialogClick(view);
        }
    }

    /**
     * Validate the cancellation requirements
     * @param serviceParams List of parameters response
     * @return A boolean value that indicates if the cancellation was successful or not
     */
    public boolean validateCancelation(ArrayList<ServiceParameter> serviceParams){
        // The database result decides first: null, empty or "Error" means failure.
        if(serviceParams.get(IConstants.BD_INDEX_RESPONSE).getData()==null  ||
                serviceParams.get(IConstants.BD_INDEX_RESPONSE).getData().isEmpty() ||
                serviceParams.get(IConstants.BD_INDEX_RESPONSE).getData().equals("Error")){
            return false;
        }else{
            // "Ok" from the database means success without looking at the notification results.
            if(serviceParams.get(IConstants.BD_INDEX_RESPONSE).getData().equals("Ok")){
                return true;
            }
            // For any other database value, success needs an SMS or mail result that is non-null,
            // non-empty, not "Error" and not "null". For example, database "Pending" with SMS
            // "Error" and mail "Ok" returns true.
            if(serviceParams.get(IConstants.SMS_INDEX_RESPONSE).getData()!=null  &&
                    !serviceParams.get(IConstants.SMS_INDEX_RESPONSE).getData().isEmpty() &&
                    !serviceParams.get(IConstants.SMS_INDEX_RESPONSE).getData().equals("Error") &&
                    !serviceParams.get(IConstants.SMS_INDEX_RESPONSE).getData().equals("null")){
                return true;
            }
            if(serviceParams.get(IConstants.MAIL_INDEX_RESPONSE).getData()!=null  &&
                    !serviceParams.get(IConstants.MAIL_INDEX_RESPONSE).getData().isEmpty() &&
                    !serviceParams.get(IConstants.MAIL_INDEX_RESPONSE).getData().equals("Error") &&
                    !serviceParams.get(IConstants.MAIL_INDEX_RESPONSE).getData().equals("null")){
                return true;
            }
        }
        // For example, database "Pending" with SMS and mail both "null" ends here as a failure.
        return false;
    }

    @Override
    public void setServiceResponse(String responseAsString, int callingServiceId) throws JSONException {
        super.setServiceResponse(responseAsString, callingServiceId);
        // Runs only when no main dialog is showing, after the base class has seen the response.
        if(mainSVDialog == null || !mainSVDialog.isShowing()){
            switch (callingServiceId) {
                case ConnectionManager.IConnectionManagerConstants.POST_CANCEL_FIRST_LEVEL_APPOINTMENT_ID:
                    JSONObject response=new JSONObject(responseAsString);
                    // A "sameDay" body shows the success dialog at once, without parsing any
                    // parameters.
                    if(response.getString("Body").equals("sameDay")){
                        openDialog(SVDialog.IDialogConstants.NOTIFICATIONS_TYPE, "La cita fue cancelada satisfactoriamente",
                                "Aceptar", null, spNotifications.getNotifications(), true,
                                "sent_password_tag");
                    } else {
                        ArrayList<ServiceParameter> serviceParameters = Parser.parseParametersFromJson(response.getJSONArray(
                                "Parameters"));
                        // The SMS and mail flags come from this class's positions 0 and 1. A flag
                        // is true only for an exact "Ok".
                        spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX)
                                .setWasSent(serviceParameters.get(IConstants.SMS_INDEX_RESPONSE).getData().equals(
                                        "Ok"));
                        spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX)
                                .setWasSent(serviceParameters.get(IConstants.MAIL_INDEX_RESPONSE).getData().equals(
                                        "Ok"));
                        spNotifications.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX)
                                .setWasSent(serviceParameters.get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX_RESPONSE).getData().equals(
                                        "Ok"));
                        // The dialog is chosen by validateCancelation, not by the sent flags, so
                        // an appointment can be reported as cancelled even when no notification
                        // was sent.
                        if(validateCancelation(serviceParameters)) {
                            openDialog(SVDialog.IDialogConstants.NOTIFICATIONS_TYPE, "La cita fue cancelada satisfactoriamente",
                                    "Aceptar", null, spNotifications.getNotifications(), true,
                                    "sent_password_tag");
                        }else{
                            openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                    "La cita no pudo ser cancelada. Intente de nuevo.",
                                    "Aceptar", null, "error", null);
                        }
                    }
                    break;
                default:
                    // Any other service id gets this error dialog.
                    openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "C\u00f3digo de servicio inesperado, no se puede continuar",
                            "Aceptar", null, "error", null);
                    break;
            }
        }
    }
}
