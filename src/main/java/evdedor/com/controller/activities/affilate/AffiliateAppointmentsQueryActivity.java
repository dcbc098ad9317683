package evdedor.com.controller.activities.affilate;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.ServiceParameter;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVListAdapter;
import evdedor.com.view.SVNotificationsSpinner;

/**
 * NAME
 *      AffiliateAppointmentsQueryActivity
 * FUNCTION
 *      controls the activity that shows the cancelation options of an appointment
 *
 */
public class AffiliateAppointmentsQueryActivity extends StandarActivityController {

    private ListView lvAffiliateDate;
    private SVListAdapter dateAdapter;
    /**
     * Counts onEntry calls since the last initList, not appointments. Each cancel button is tagged
     * with the appointment at this position. A value of exactly 1 makes the notification success
     * dialog finish the activity.
     */
    private int appointmentCount;
    /**
     * Index into the notifications list: 1 is the phone entry and 2 the mail entry, as set by
     * onPhoneClick and onMailClick.
     */
    private int selectedNotificationIndex;
    private FirstLevelAppointment currentAppointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.affiliate_date_result_activity);
        initFields();
    }

    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------- CLASS IMPLEMENTATION ------------------------------------*/
    /* ---------------------------------------------------------------------------------------- */

    /**
     * NAME
     *      initFields
     * FUNCTION
     *      initializes the required fields of the classes, also makes a request to the server to retrieve the affiliate´s appointments.
     */
    private void initFields() {

        activityTitle = IConstants.CANCELATION_TITLE;
        selectedNotificationIndex = 0;
        lvAffiliateDate = (ListView)findViewById(R.id.lv_affiliate_date_result);

        // Placeholder holding only the affiliate. It receives the notification settings when
        // appointments load and is replaced by the tapped appointment before a cancelation.
        currentAppointment = new FirstLevelAppointment(null, null, null, GlobalObjects.getUserSession().getAffiliate(), null , null, null, null);

        //calling the service
        ConnectionManager.getAffiliateFirstLevelAppointments(this, GlobalObjects.getUserSession().getAffiliate().getAffiliareId());
    }

    /**
     * NAME
     *      initList
     * ORIGIN DATA
     *      dateArray: arreglo de dates a mostrar en la lista
     * FUNCTION
     *      Metodo que da formato a la lista de los dates afiliados.
     *      implements the SVListAdapter to handle the cell used for appointment options of cancelation. 
     */
    private void initList(final ArrayList<FirstLevelAppointment> dateArray){

        appointmentCount = 0;
        dateAdapter = new SVListAdapter(this,R.layout.standar_cell_layout,dateArray){

            @Override
            public void onEntry(Object entry, View convertView) {
                // Null entries get no text, but the counter below still advances for them.
                if(entry != null){
                    TextView tvTitle = (TextView)convertView.findViewById(R.id.cell_title);
                    TextView tvSubTitle = (TextView)convertView.findViewById(R.id.cell_subtitle);
                    TextView tvDetail = (TextView)convertView.findViewById(R.id.cell_detail);
                    TextView tvDetail2 = (TextView)convertView.findViewById(R.id.cell_subdetail);
                    ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.cancel_button);

                    // The counter is clamped to the last item once it passes the end.
                    if(appointmentCount >= dateArray.size())
                        appointmentCount = dateArray.size() - 1;
                    imageButton.setTag(entry);

                    imageButton.setVisibility(View.VISIBLE);
                    tvTitle.setText(((FirstLevelAppointment) entry).getService().getName());
                    tvSubTitle.setText(((FirstLevelAppointment) entry).getDoctor().getName());
                    // A missing address leaves the IPS name followed by an empty line.
                    tvDetail2.setText(((FirstLevelAppointment) entry).getIps().getName().concat("\n").concat(((FirstLevelAppointment) entry).getIps().getAddress() != null ? ((FirstLevelAppointment) entry).getIps().getAddress() : ""));

                    tvDetail.setText(Parser.IParserConstants.SHOW_DATE_FORMATTER.format(((FirstLevelAppointment) entry).getStartDate()));
                }

                 /* counter of rendered cells */
                appointmentCount++;
            }
        };
        lvAffiliateDate.setAdapter(dateAdapter);

    }

    /**
     * NAME
     *      onButtoncancelClick
     * ORIGIN DATA
     *      view: clicked button, its tag holds the appointment or the send notifications tag
     * FUNCTION
     *      sends the notifications, or asks for confirmation to cancel the clicked appointment
     */
    public void onButtonCancelClick(View view){

        // Any other tag is cast to FirstLevelAppointment, so cancel buttons must carry one.
        if(view.getTag() != null && view.getTag().toString().equals(IConstants.SEND_NOTIFICATIONS_TAG)){
            /* call service to send notifications */
            try {
                ConnectionManager.postSendNotificationsLevel(this, currentAppointment);
            } catch (JSONException e) {
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Respuesta del servidor inesperada, no se puede continuar", "Aceptar", null, "error", null);
            }
        }
        else {
            // Kept so the positive dialog handler knows which appointment to cancel and whose data
            // to show.
            currentAppointment = (FirstLevelAppointment) view.getTag();
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, Utils.setSentenceArguments("¿Está seguro de cancelar la cita?\n Servicio: ~~ \n Médico: ~~ \n Fecha Cita: ~~ \n IPS: ~~",
                    currentAppointment.getService().getName(),
                    currentAppointment.getDoctor().getName(),
                    Parser.IParserConstants.SHOW_DATE_FORMATTER.format(currentAppointment.getStartDate()),
                    currentAppointment.getIps().getName()),
                    "Aceptar", "Cancelar", IConstants.CANCELATION_TAG, "warning");
        }
    }

    @Override
    public void onPositiveButtonDialogClick(View v) {
        String tag = v.getTag() != null ? v.getTag().toString() : null;
        int vID = v.getId();

        if (tag != null && tag.equals(IConstants.CANCELATION_TAG)) {
            try {
                // The reason code is set on the appointment before posting, so it goes out with
                // the request.
                currentAppointment.setCancelReason(IConstants.CANCELATION_REASON);
                ConnectionManager.postCancelFirstLevelAffiliate(currentAppointment, this);
            } catch (JSONException ex) {

            }
        } else if (tag != null && tag.equals(IConstants.FINISH_CANCELATION_TAG)) {

            openDialog(SVDialog.IDialogConstants.SET_NOTIFICATIONS_TYPE, "¿Desea enviar Notificación?", "Enviar", "No", currentAppointment.getNotifications(), false, "sent_password_tag");
        } else if (tag != null && tag.equals(IConstants.DONE_TAG)) {
            setResult(IConstants.OK_CODE);
            finish();
        } else if (vID == R.id.bt_set_data_ok) {
            String notificationData = setDataSVDialog.getSetDataText();

            // Null input or a non-empty invalid value is rejected. An empty value is accepted and
            // stored, which clears the entry.
            if ((selectedNotificationIndex == SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX &&
                    (notificationData == null ||
                            (!ControllerUtils.isAValidPhone(notificationData) && !notificationData.equals(""))))) {
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "El número celular ingresado no es válido", "Aceptar", null, "warning", null);
                // Returning before the base call leaves the input dialog open for correction.
                return;
            } else if ((selectedNotificationIndex == SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX && (notificationData == null || (!ControllerUtils.isAValidEmail(notificationData) && !notificationData.isEmpty())))) {
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "El correo electrónico ingresado no es válido", "Aceptar", null, "warning", null);
                return;
            } else {
                // Stored on the shared notifications list, so the reopened notification dialog
                // shows the new value.
                currentAppointment.getNotifications().get(selectedNotificationIndex).setData(notificationData);
                notificationSVDialog.dismiss();
            }

            super.onPositiveButtonDialogClick(v);
            openDialog(SVDialog.IDialogConstants.SET_NOTIFICATIONS_TYPE, "¿Desea enviar Notificación?", "Enviar", "No", currentAppointment.getNotifications(), false, "sent_password_tag");
            return;
        } else if (vID == R.id.bt_notification_ok) { //send notifications
            // At least one of phone or mail must hold real data before sending.
            if(validatePhone() || validateMail()) {
                try {
                    ConnectionManager.postSendNotificationsLevel(this, currentAppointment);
                } catch (JSONException ex) {
                    openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "No se pudo enviar la solicitud, contacte al administrador", "Aceptar", null, "error", null);
                }
            }
            else{
                // Accepting this dialog comes back here with its tag and reopens the notification
                // dialog.
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Debe ingresar un medio de notificación del afiliado.", "Aceptar", null, IConstants.NOT_NOTIFICATIONS_FOUND_TAG, null);
                return;
            }
        } else if (tag != null && tag.equals(IConstants.NOT_NOTIFICATIONS_FOUND_TAG)){
            super.onPositiveButtonDialogClick(v);
            openDialog(SVDialog.IDialogConstants.SET_NOTIFICATIONS_TYPE, "¿Desea enviar Notificación?", "Enviar", "No", currentAppointment.getNotifications(), false, "sent_password_tag");
            return;
        } else if (tag != null && tag.equals(IConstants.NOTIFICATIONS_SUCCESSFUL_TAG)) {
            initFields();
        }
        // Branches that reopen a dialog return early; every other branch reaches this base
        // handling.
        super.onPositiveButtonDialogClick(v);
    }

    @Override
    public void onNegativeButtonDialogClick(View v) {
        super.onNegativeButtonDialogClick(v);
        // Declining notifications reloads the appointments from the server.
        if(v.getId() == R.id.bt_notification_cancel) // user declined sending notifications, so the appointments are reloaded.
            initFields();
    }

    @Override
    public void onPhoneClick(View v) {
        selectedNotificationIndex = SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX;

        // Index 1 is the phone entry; its current value prefills the input.
        openDialog(SVDialog.IDialogConstants.SET_DATA_TYPE, Utils.setSentenceArguments("Ingrese ~~", "celular"), "Aceptar", "Cancelar", currentAppointment.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData(), SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX);
    }

    @Override
    public void onMailClick(View v) {
        selectedNotificationIndex = SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX;

        openDialog(SVDialog.IDialogConstants.SET_DATA_TYPE, Utils.setSentenceArguments("Ingrese ~~", "correo electrónico"), "Aceptar", "Cancelar", currentAppointment.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData(), SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX);
    }


    /**
     * NAME
     *      validateNotifications
     * ORIGIN DATA
     *      sendNotificationsParameters: parámetros de la respuesta del servicio
     *      code: Tipo de error de la operación
     * FUNCTION
     *      indica si se pudo o no enviar la notificación.
     */
    public void validateNotificacions(ArrayList<ServiceParameter> sendNotificationsParameters, int code){
        switch (code){
            case IConstants.OK_CODE:
                // DONE_TAG makes acceptance finish the activity. Any other counter value only
                // closes the dialog.
                openDialog(SVDialog.IDialogConstants.INFO_TYPE, "Notificación enviada satisfactoriamente", "Aceptar", null, appointmentCount == 1 ? IConstants.DONE_TAG : "warning", null);
                break;
            default:
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "La notificación no pudo ser enviada.", "Aceptar", null, "error", null);
                break;
        }
    }

    /**
     * NAME
     *      validatePhone
     * FUNCTION
     *      validates if exists a phone number, as it´s possible to exist with no data in it.
     */
    private boolean validatePhone() {
        String phone = currentAppointment.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData();
        // The text "null" and blank values, after trimming, count as no phone.
        return phone != null && !phone.trim().equals("null") && !phone.trim().equals("");
    }

    /**
     * NAME
     *      validateMail
     * FUNCTION
     *      validates if exists a mail, as it´s possible that a mail exists with no data in it.
     */
    private boolean validateMail() {
        String mail = currentAppointment.getNotifications().get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData();
        // Same rule as validatePhone, applied to index 2, the mail entry.
        return mail != null && !mail.trim().equals("null") && !mail.trim().equals("");
    }

    /**
     * NAME
     *      validateCancelation
     * FUNCTION
     *      validates if an appointment was correctly canceled, according to the service response.
     */
    private boolean validateCancelation(ArrayList<ServiceParameter> cancelationPrmeters) {
        // The outcome is read from parameter index 2. Only the exact text "Ok" counts as canceled,
        // and fewer than three parameters throw IndexOutOfBoundsException.
        if(cancelationPrmeters.get(IConstants.BD_INDEX_RESPONSE).getData() == null || cancelationPrmeters.get(IConstants.BD_INDEX_RESPONSE).getData().isEmpty() || cancelationPrmeters.get(IConstants.BD_INDEX_RESPONSE).getData().equals("Error"))
            return false;

        return cancelationPrmeters.get(IConstants.BD_INDEX_RESPONSE).getData().equals("Ok");
    }

    @Override
    public void setServiceResponse(String responseData, int callingMethod) throws JSONException {
        // Base handling runs first for every response id, before the cases below.
        super.setServiceResponse(responseData, callingMethod);
        ArrayList<FirstLevelAppointment> affiliateAppointments;
        switch (callingMethod){
            case ConnectionManager.IConnectionManagerConstants.GET_AFF_ASSIGNMENT_FIRST_LEVEL:// CITAS
                try {
                    affiliateAppointments = Parser.parseAffiliateAppointmentsFromJson(new JSONObject(responseData), GlobalObjects.getUserSession().getAffiliate(), null);

                    if(affiliateAppointments != null && affiliateAppointments.size() != 0) {
                        // Notification settings are read from the first appointment only and
                        // shared by every cancelation on this screen.
                        currentAppointment.setNotifications(affiliateAppointments.get(0).getNotifications()); //initiate the affiliate notifications config
                        initList(affiliateAppointments);
                    } else {
                        //no appointments: inform and finish when accepted
                        openDialog(SVDialog.IDialogConstants.INFO_TYPE, "No tiene citas asignadas", "Aceptar", null, IConstants.DONE_TAG, null);
                    }
                }catch (ParseException ex){
                    openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
                }
                break;

            case ConnectionManager.IConnectionManagerConstants.POST_CANCEL_AFFILIATE: //service to cancel appointment
                ArrayList<ServiceParameter> cancelationParameters = Parser.parseParametersFromJson(new JSONObject(responseData).getJSONArray("Parameters"));
                if (!validateCancelation(cancelationParameters)) {
                    openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "La cita no pudo ser cancelada. Intente de nuevo.", "Aceptar", null, "error", null);
                    return;
                } else {
                    openDialog(SVDialog.IDialogConstants.INFO_TYPE, "La cita fue cancelada satisfactoriamente", "Aceptar", null, IConstants.FINISH_CANCELATION_TAG, null);
                }
                break;

            case ConnectionManager.IConnectionManagerConstants.POST_SEND_NOTIFICATIONS: //sends notifications for appointment cancelation.
                ArrayList<ServiceParameter> sendNotificationsParameters = Parser.parseParametersFromJson(new JSONObject(responseData).getJSONArray("Parameters"));
                // The list reload is requested before the outcome dialog is opened.
                initFields();
                // Parameter index 4 holds the result code, where 0 means success. A non-numeric
                // value throws NumberFormatException.
                validateNotificacions(sendNotificationsParameters, Integer.parseInt(sendNotificationsParameters.get(4).getData()));
                break;

        }
    }

    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------------- INTERNAL API --------------------------------------*/
    /* ---------------------------------------------------------------------------------------- */

    private interface IConstants{

        /**
         * CONSTANTS
         *      BD_INDEX_RESPONSE: index de la respuesta del servicio
         *      OK_CODE: Código que indica que la operación fue exitosa.
         */
        int BD_INDEX_RESPONSE = 2;
        /**
         * Passed to setResult. 0 is the same value as Activity.RESULT_CANCELED, so callers must
         * compare against 0.
         */
        int OK_CODE = 0;
        /**
         * STRING CONSTANTS
         *      CANCELATION_TITLE: Título de la actividad
         *      CANCELATION_TAG: Tag para distingir la operación de cancelar cita
         *      CANCELATION_REASON: motivo de cancelación para el servicio
         *      FINISH_CANCELATION_TAG: Operación para indicar que finalizó la cancelación y se procedía a enviar notificación
         *      DONE_TAG: Operación de tag para indicar que se debe terminar la cancelación
         *      SEND_NOTIFICATIONS_TAG: Tag para distinguir la operación de enviar notificaciones
         *      NOTIFICATIONS_SUCCESSFUL_TAG: Tag para indicar el resultado de la operación de envío de notificación
         *      NOT_NOTIFICATIONS_FOUND_TAG: operación para indicar que no se ingresó el medio para realizar la notificación
         */
        String CANCELATION_TITLE = "Cancelar cita";
        String CANCELATION_TAG = "canceling";
        String CANCELATION_REASON = "001";
        String FINISH_CANCELATION_TAG = "canceled";
        String DONE_TAG = "done";
        String SEND_NOTIFICATIONS_TAG = "send_notifications_tag";
        String NOTIFICATIONS_SUCCESSFUL_TAG = "notifications_succesfull_tag";
        String NOT_NOTIFICATIONS_FOUND_TAG = "not_notifications_tag";
    }
}
