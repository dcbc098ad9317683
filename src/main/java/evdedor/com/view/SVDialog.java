/*
 * Builds a themed dialog whose layout, icon and button wiring depend on an integer type from
 * IDialogConstants. Taps on its buttons, notification icons and list rows are forwarded to the
 * StandarActivityController that created it. The constructor's switch picks a layout and looks up
 * that layout's views. The list type fills a ListView through initList and returns early, while
 * every other type falls through to shared code that sets the message, the OK label and tag, and
 * the optional cancel button. After construction, setNotifications, setInputDataType,
 * setSetDataText and setOkEnabled adjust the views that the chosen type created, so each one works
 * only for the types that own those views.
 */
package evdedor.com.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.models.ContextMenu;
import evdedor.com.model.models.Notification;
import evdedor.com.model.models.SpnModel;

public class SVDialog extends Dialog {
    
    /**
     * Codes 0 to 8 pick the constructor's branch. The strings are button labels, message texts and
     * tags for callers to pass in. Messages that contain ~~ markers are not filled in by this
     * class; the dialog shows whatever message text it is given.
     */
    public interface IDialogConstants {
        
        public static final int WARNING_TYPE = 0;
        public static final int ERROR_TYPE = 1;
        public static final int INFO_TYPE = 2;
        public static final int NOTIFICATIONS_TYPE = 3;
        public static final int SET_DATA_TYPE = 4;
        public static final int LIST_VIEW_TYPE = 5;
        public static final int SET_NOTIFICATIONS_TYPE = 6;
        public static final int SEND_PASSWORD_NOTIFICATIONS_TYPE = 7;
        public static final int SEND_MANDATORY_PASSWORD_NOTIFICATIONS_TYPE = 8;
        
        public static final String POSITIVE_BUTTON = "Aceptar";
        public static final String NEGATIVE_BUTTON = "Cancelar";
        
        public static final String WRONG_TRY_LOGIN_POSITIVE_BUTTON = "Volver a intentar";
        public static final String WRONG_TRY_LOGIN_NEGATIVE_BUTTON = "Recuperar contraseña";
        
        public static final String AFFILIATE_ASSIGNMENT_SUCCESSFUL = "La cita fue asignada satisfactoriamente \n Servicio: ~~ \n Médico: ~~ \n Fecha Cita: ~~ \n IPS: ~~\n ~~";
        public static final String AFF_ASSIGNMENT_CONFIRMATION = "¿Confirma la solicitud de la cita seleccionada?";
        public static final String AFF_CANCELATION_CONFIRMATION = "¿Está seguro de cancelar la cita?\n Servicio: ~~ \n Médico: ~~ \n Fecha Cita: ~~ \n IPS: ~~";
        public static final String ASSIGNMENT_CONFIRMATION = "¿Desea realizar esta asignación?";
        public static final String CANCELATION_CONFIRMATION = "¿Desea realizar esta cancelación?";
        public static final String CANCELED_ERROR = "La cita no pudo ser cancelada. Intente de nuevo.";
        public static final String CANCELED_SUCCESSFUL = "La cita fue cancelada satisfactoriamente";
        public static final String CREATING_SCHEDULING_ERROR = "No se pudo crear la Agenda. Contacto al administrador del sistema";
        public static final String DATE_PARSER_EXCEPTION_MSG = "Formato de fecha inválido. No se puede continuar";
        public static final String ASSIGNMENT_ERROR = "La cita no pudo ser asignada. Intente de nuevo.";
        public static final String ASSIGNMENT_SUCCESSFUL = "La cita fue asignada satisfactoriamente";
        public static final String NOTIFICATIONS_ERROR = "La notificación no pudo ser enviada.";
        public static final String NOTIFICATIONS_SUCCESSFUL = "Notificación enviada satisfactoriamente";
        public static final String EXISTENT_SCHEDULING = "La agenda ingresada ya existe";
        public static final String INVALID_DATE = "Revise la fecha ingresada";
        public static final String INVALID_SYSDATE = "Fecha del servidor inválida. No se puede continuar";
        public static final String NOT_AFFILIATE_YET = "El usuario ingresado no se encuentra afiliado";
        public static final String NOT_APPOINTMENTS_FOUND = "En el momento no existen citas disponibles para el servicio seleccionado";
        public static final String NOT_DOCTORS_FOUND = "La IPS no tiene médicos asociados de Medicina General u Odontología";
        public static final String NOT_EMAIL_FORMAT = "El correo electrónico ingresado no es válido";
        public static final String NOT_ENOUGHT_INFO = "Complete la información e intente de nuevo";
        public static final String NOT_INFO_FOUND = "No hay resultados para la consulta";
        public static final String NOT_IPS_SCHEDULING_FOUND = "Las IPS asociadas al afiliado no tienen agendamiento vigente";
        public static final String NOT_NOTIFICATION_FOUND = "Debe ingresar un medio de notificación del afiliado.";
        public static final String NOT_PERFIL_OPTIONS_FOUND = "Señor usuario, no existen opciones habilitadas para su perfil";
        public static final String NOT_PHONE_FORMAT = "El número celular ingresado no es válido";
        public static final String NOT_PHONE_FOUND = "Debe ingresar el número de celular del afiliado.";
        public static final String NOT_SCHEDULING_FOUND = "En el momento no existen citas para el médico seleccionado";
        public static final String NOT_ASSIGNED_APPOINTMENTS_FOUND = "No tiene citas asignadas";
        public static final String NOT_AFFILIATE = "Señor usuario usted no se encuentra afiliado a bienestar total";
        public static final String PARTIAL_EXISTENT_SCHEDULING = "Agenda creada satisfactoriamente. Advertencia: Hubo agendas que no se pudieron crear  ya que existen actualmente";
        public static final String SUCCESFULL_CREATED_SCHEDULING = "Agenda creada satisfactoriamente";
        public static final String NOT_ENOUGHT_VALIDATIONS = "Hay validaciones pendientes. Verifique";
        public static final String NOT_VALIDATE_DOWN = "La fecha de esta cita ya pasó. No se puede agendar.";
        public static final String NOT_VALIDATE_UP = "Esta cita supera los seis meses no se puede agendar";
        public static final String DATE_NOTIFICATION = "~~ recuerde su cita el día de hoy a las ~~ en ~~, con el doctor ~~ - ~~";
        public static final String INVALID_GRANT = "Usuario o contraseña inválida";
        public static final String ATTEMPTS_NUMBER = "Comunicarse con Atención al Usuario. 018000000000";
        public static final String REGISTER_USER_ERROR = "Error al registrar el usuario. Comuniquese con Atención al Usuario. 018000000000";
        public static final String ALREADY_REGISTERED_USER = "El usuario ingresado ya está registrado";
        public static final String NOT_ZONAL_FOUND = "El usuario ingresado no tiene asociada una zonal";
        public static final String SEND = "Enviar";
        public static final String ALREADY_ASSIGNMENT_HOUR_ERROR = "El afiliado ya tiene una cita asignada para la misma fecha y hora";
        public static final String ALREADY_ASSIGNMENT_SERVICE_ERROR = "El afiliado ya tiene una cita asignada para el mismo servicio el mismo día";
        public static final String SAME_DAY_ERROR = "Usuario ya tiene una cita asignada para la misma fecha.";
        public static final String SEND_NOTIFICATION_CONFIRMATION = "¿Desea enviar Notificación?";
        public static final String SEND_PASSWORD_NOTIFICATION = "Su contraseña será enviada por los siguientes medios:";
        public static final String SENT_PASSWORD_TAG = "sent_password_tag";
        public static final String SENT_MANDATORY_PASSWORD_TAG = "sent_mandatory_password_tag";
    }
    
    /**
     * initList reads this field through the adapter and the item listener, so the list branch
     * assigns it before calling initList. The other types assign it after the switch.
     */
    private StandarActivityController context;
    private Button okButton;
    /**
     * Stays null for the list type and both password types, because their cases never look it up.
     * For those types the shared code skips all cancel setup.
     */
    private Button cancelButton;
    private ImageButton notification1;
    private ImageButton notification2;
    /**
     * Only the two notification types look this icon up. It stays null for every other type, and
     * setNotifications checks for that.
     */
    private ImageButton notification3;
    private TextView tvMessage;
    /**
     * Only the set-data type creates this field. getSetDataText uses it directly, and
     * setInputDataType checks it for null first.
     */
    private SVEditText etSetData;
    private ListView resultQueriesList;
    private SVListAdapter listAdapter;
    /**
     * The same list the adapter displays, so a row tap can fetch the tapped model by its position.
     */
    private ArrayList<? extends SpnModel> dataList;
    /**
     * Fixed at construction; setSetDataText branches on this value.
     */
    private int dialogType;
    
    @SuppressLint ("InflateParams")
    public SVDialog(final StandarActivityController context, int dialogType, String message, String textOkButton, String textCancelButton, String positiveButtonTag, String negativeButtonTag, int editTextDrawableLeftIcon, ArrayList<? extends SpnModel> listData) {
        super(context, R.style.dialogTheme);
        
        this.dialogType = dialogType;
        
        // Each case sets its layout before any findViewById call, because the ids are looked up in
        // that layout. The shared code after the switch needs the chosen layout to provide
        // tv_message_dialog and an OK button.
        switch (this.dialogType) {
            // The warning, error and info types share one layout and differ only in the icon they
            // set.
            case IDialogConstants.WARNING_TYPE:
                setContentView(R.layout.standar_dialog);
                ((ImageView) findViewById(R.id.image)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_warning));
                okButton = (Button) findViewById(R.id.bt_dialog_ok);
                cancelButton = (Button) findViewById(R.id.bt_dialog_cancel);
                break;
                
            case IDialogConstants.ERROR_TYPE:
                setContentView(R.layout.standar_dialog);
                ((ImageView) findViewById(R.id.image)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error));
                okButton = (Button) findViewById(R.id.bt_dialog_ok);
                cancelButton = (Button) findViewById(R.id.bt_dialog_cancel);
                break;
                
            case IDialogConstants.INFO_TYPE:
                setContentView(R.layout.standar_dialog);
                ((ImageView) findViewById(R.id.image)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info));
                okButton = (Button) findViewById(R.id.bt_dialog_ok);
                cancelButton = (Button) findViewById(R.id.bt_dialog_cancel);
                break;
                
            // Returns before the shared setup, because a list dialog has no message or OK button;
            // its row taps go to the controller through onItemDialogClick.
            case IDialogConstants.LIST_VIEW_TYPE:
                setContentView(R.layout.listview_dialog);
                this.resultQueriesList = (ListView) findViewById(R.id.result_queries_list);
                this.dataList = listData;
                this.context = context;
                setTitle(context.getActivityTitle());
                initList();
                return;
                
            // Looks up the three icons but gives them no listeners, so they only show the state
            // that setNotifications sets.
            case IDialogConstants.NOTIFICATIONS_TYPE:
                setContentView(R.layout.notification_dialog);
                okButton = (Button) findViewById(R.id.bt_notification_ok);
                cancelButton = (Button) findViewById(R.id.bt_notification_cancel);
                notification1 = (ImageButton) findViewById(R.id.notification1);
                notification2 = (ImageButton) findViewById(R.id.notification2);
                notification3 = (ImageButton) findViewById(R.id.notification3);
                break;
                
            // Uses the same layout as the notifications type, but each icon forwards its tap: the
            // first to the phone handler, the second to the mail handler and the third to the IPS
            // mail handler.
            case IDialogConstants.SET_NOTIFICATIONS_TYPE:
                setContentView(R.layout.notification_dialog);
                okButton = (Button) findViewById(R.id.bt_notification_ok);
                cancelButton = (Button) findViewById(R.id.bt_notification_cancel);
                notification1 = (ImageButton) findViewById(R.id.notification1);
                notification2 = (ImageButton) findViewById(R.id.notification2);
                notification3 = (ImageButton) findViewById(R.id.notification3);
                
                notification1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        context.onPhoneClick(v);
                    }
                });
                
                notification2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        context.onMailClick(v);
                    }
                });
                
                notification3.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        context.onIPSMailClick(v);
                    }
                });
                
                break;
                
            case IDialogConstants.SET_DATA_TYPE:
                setContentView(R.layout.set_data_dialog);
                okButton = (Button) findViewById(R.id.bt_set_data_ok);
                cancelButton = (Button) findViewById(R.id.bt_set_data_cancel);
                // The SVEditText receives the left icon, a clear icon, and a flag that is true
                // only when the left icon id is positive.
                this.etSetData = new SVEditText((EditText) findViewById(R.id.et_set_data), editTextDrawableLeftIcon, R.drawable.ic_content_clear, editTextDrawableLeftIcon > 0, context);
                break;
                
            // Wires only OK and two icons, phone and mail. cancelButton stays null and the third
            // icon is never looked up.
            case IDialogConstants.SEND_PASSWORD_NOTIFICATIONS_TYPE:
                setContentView(R.layout.send_pwd_notification_dialog);
                okButton = (Button) findViewById(R.id.bt_notification_ok);
                okButton.setTag(IDialogConstants.SENT_PASSWORD_TAG);
                notification1 = (ImageButton) findViewById(R.id.notification1);
                notification2 = (ImageButton) findViewById(R.id.notification2);
                
                notification1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        context.onPhoneClick(v);
                    }
                });
                
                notification2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        context.onMailClick(v);
                    }
                });
                
                break;
                
            case IDialogConstants.SEND_MANDATORY_PASSWORD_NOTIFICATIONS_TYPE:
                setContentView(R.layout.send_pwd_notification_dialog);
                okButton = (Button) findViewById(R.id.bt_notification_ok);
                okButton.setTag(IDialogConstants.SENT_MANDATORY_PASSWORD_TAG);
                // okButton is assigned before this call because setOkEnabled dereferences it. OK
                // starts disabled and grey, so the user cannot confirm until a caller enables it
                // again through setOkEnabled.
                setOkEnabled(false);
                notification1 = (ImageButton) findViewById(R.id.notification1);
                notification2 = (ImageButton) findViewById(R.id.notification2);
                
                notification1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        context.onPhoneClick(v);
                    }
                });
                
                notification2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        context.onMailClick(v);
                    }
                });
                
                break;
                
            default:
                break;
        }
        
        this.context = context;
        
        setTitle(context.getActivityTitle());
        
        tvMessage = (TextView) findViewById(R.id.tv_message_dialog);
        tvMessage.setText(message);
        
        okButton.setText(textOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The button itself is passed as the view, so the controller receives the tag set
                // just below.
                context.onPositiveButtonDialogClick(v);
            }
        });
        // The controller receives this button as the click view, so it can read this tag to tell
        // which dialog was confirmed. The password types keep the tag their case set.
        if(okButton.getTag() == null){
            okButton.setTag(positiveButtonTag);
        }
        
        if(cancelButton != null){
            // A null or empty cancel label hides the button with INVISIBLE, which keeps its space
            // in the layout, and the button then gets no listener and no tag.
            if(textCancelButton != null && !textCancelButton.isEmpty()){
                cancelButton.setText(textCancelButton);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        context.onNegativeButtonDialogClick(v);
                    }
                });
                cancelButton.setTag(negativeButtonTag);
            } else{
                cancelButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    public void initList() {
        // Each row uses standar_cell_layout. Its title shows the model's name, and a non-null item
        // also has its subtitle, detail and subdetail views removed, so only the title, plus the
        // image for ContextMenu items, remains. A null item leaves the row template untouched.
        this.listAdapter = new SVListAdapter(context, R.layout.standar_cell_layout, this.dataList) {
            
            @Override
            public void onEntry(Object item, View view) {
                TextView title;
                
                if(item != null){
                    title = (TextView) view.findViewById(R.id.cell_title);
                    title.setText(((SpnModel) item).getName());
                    
                    // The class is matched exactly, so a subclass of ContextMenu does not get the
                    // image. The image carries the item's id as its tag.
                    if(item.getClass().equals(ContextMenu.class)) {
                        ImageView image = (ImageView) view.findViewById(R.id.cancel_button);
                        image.setImageResource(((ContextMenu) item).getImage());
                        image.setTag(((ContextMenu) item).getId());
                        image.setVisibility(Button.VISIBLE);
                    }
                    
                    ((RelativeLayout) title.getParent()).removeView((TextView) view.findViewById(R.id.cell_subtitle));
                    ((RelativeLayout) title.getParent()).removeView((TextView) view.findViewById(R.id.cell_detail));
                    ((RelativeLayout) title.getParent()).removeView((TextView) view.findViewById(R.id.cell_subdetail));
                }
            }
        };
        
        resultQueriesList.setAdapter(listAdapter);
        resultQueriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the model at the tapped position, so dataList must stay in step with what
                // the adapter shows.
                context.onItemDialogClick(dataList.get(position));
            }
        });
    }
    
    public String getSetDataText() {
        // Only the set-data type creates etSetData; on any other type this dereferences null.
        return etSetData.getText().toString();
    }
    
    /**
     * The literal text "null" is shown as empty, and other text is trimmed. Only the set-data type
     * accepts a null argument; the info type calls equals on it. The notifications type has no
     * set-data field, and it and the types not listed ignore the text.
     */
    public void setSetDataText(String setDataText) {
        switch (dialogType) {
            case IDialogConstants.INFO_TYPE:
                tvMessage.setText(setDataText.equals("null")? "":setDataText.trim());
                break;
                
            case IDialogConstants.SET_DATA_TYPE:
                if(setDataText != null){
                    etSetData.setText(setDataText.equals("null")? "":setDataText.trim());
                }
                break;
                
            case IDialogConstants.NOTIFICATIONS_TYPE:
                if(etSetData != null){
                    etSetData.setText(setDataText.equals("null")? "":setDataText.trim());
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Does nothing. The OK listener set in the constructor calls the controller directly and does
     * not pass through here.
     */
    public void onPositiveClick(View button) {
    }
    
    public void onNegativeClick(View button) {
        // Forwards to the same controller handler that the cancel button's listener uses.
        context.onNegativeButtonDialogClick(button);
    }
    
    /**
     * Needs notification1 and notification2, which exist only for the notification and password
     * types, and the list must hold entries at the phone and mail indices. Each icon is first
     * chosen from its data and then replaced with the _2 variant if that channel was sent, so a
     * sent channel shows _2 even when its data is empty.
     */
    public void setNotifications(ArrayList<Notification> notifications, boolean showEmailIps) {
        // A value counts as present only when it is non-null, not blank after trimming, and not
        // the literal text "null". For example, "   " or "null" gives the empty phone icon.
        if(notifications.get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData() != null && !notifications.get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData().trim().isEmpty() && !notifications.get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).getData().equals("null")){
            notification1.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone_ok));
        } else{
            notification1.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone_empty));
        }
        if(notifications.get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).isWasSent()){
            notification1.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone_ok_2));
        }
        
        if(notifications.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData() != null && !notifications.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData().trim().isEmpty() && !notifications.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).getData().equals("null")){
            notification2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mail_ok));
        } else{
            notification2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mail_empty));
        }
        if(notifications.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).isWasSent()){
            notification2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mail_ok_2));
        }
        
        if (notification3 != null) {
            // The IPS icon is filled only when showEmailIps is true and the list size is not 3;
            // otherwise it is made INVISIBLE. The password types skip this whole block because
            // their notification3 is null.
            if(showEmailIps && notifications.size() != 3){
                if(notifications.get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX).getData() != null && !notifications.get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX).getData().trim().isEmpty() && !notifications.get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX).getData().equals("null")){
                    notification3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mail_ok));
                } else{
                    notification3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mail_empty));
                }
                if(notifications.get(SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX).isWasSent()){
                    notification3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mail_ok_2));
                }
            } else{
                notification3.setVisibility(View.INVISIBLE);
            }
            
        }
    }
    
    /**
     * Does nothing for types without etSetData, so calling it on other dialogs is harmless.
     */
    public void setInputDataType(int dataType) {
        if(this.etSetData != null){
            switch (dataType) {
                case SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX:
                    // Phone input accepts only digit characters, at most 10 of them.
                    this.etSetData.setInputType(InputType.TYPE_CLASS_PHONE);
                    this.etSetData.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    this.etSetData.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                    break;
                    
                case SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX:
                    // Mail and IPS mail share an email keyboard and a 50-character limit.
                    this.etSetData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    this.etSetData.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
                    break;
                    
                case SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX:
                    this.etSetData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    this.etSetData.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
                    break;
                    
                default:
                    // Other codes change only the input type; this branch sets no length filter.
                    this.etSetData.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
        }
    }
    
    public void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        // Grey marks the disabled state and the secondary color the enabled one. The color is
        // applied directly as the button's background.
        okButton.setBackgroundColor(okButton.getResources().getColor(enabled? R.color.secondary:R.color.bg_gray));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // While the dialog is shown, touches that reach it return false without calling
        // Dialog.onTouchEvent, whose default can cancel the dialog on a touch outside it, so those
        // touches do not close it here.
        if(isShowing()){
            return false;
        }
        
        return super.onTouchEvent(event);
    }
}
