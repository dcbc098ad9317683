package evdedor.com.controller.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.IdentificationType;
import evdedor.com.model.models.Notification;
import evdedor.com.model.models.SpnModel;
import evdedor.com.model.models.User;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVSpinner;

/**
 * Class that control the user registration.
 * 
 */
@SuppressLint("NewApi")
public class RegisterActivity extends StandarActivityController{
	
	/**
	 * Interface that contains the register constants names.
	 * 
	 */
	public interface IRegisterConstants {

		/**
		 * The register message progress subtitle.
		 */
		String PROGRESS_SUBTITLE_REGISTER = "Registrando usuario...";
	}

    /**
     * The MESSAGE_ values are compared exactly with the "message" field of the register response.
     * A server text that matches none of them shows no dialog.
     */
    private interface IConstants {

        /**
         * The register activity tittle.
         */
        String REGISTER_TITLE = "Registro de usuario";

        /**
         * The dialog exit tag.
         */
        String EXIT_TAG = "exit";

        /**
         * The ids spinner hint.
         */
        String IDS_SP_HINT = "Tipo de Identificación";

        /**
         * The message user exists.
         */
        String MESSAGE_USER_EXIST = "The user exist";

        /**
         * The message affiliate does not exist.
         */
        String MESSAGE_AFFILIATE_DOESNT_EXIST = "The affiliate does not exist";

        /**
         * The message user created.
         */
        String MESSAGE_USER_CREATE = "The user create";

        /**
         * The message error.
         */
        String MESSAGE_ERROR = "Error creation User, Try Again";
    }
		
	//Fields.
	
	/**
	 * User id edit text field.
	 */
	private SVEditText etUserId;

	/**
	 * Mail field edit text field.
	 */
	private SVEditText etMail;

	/**
	 * Cell phone edit text field.
	 */
	private SVEditText etCellphone;
	
	/**
	 * Identification types spinner.
	 */
	private SVSpinner spIdentification;

	/**
	 * The notification options.
	 */
	private ArrayList<Notification> notifications;

	/**
	 * The user id.
	 */
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		//Initiate the activity title.
		activityTitle = IConstants.REGISTER_TITLE;
		// The screen runs without an action bar, so activityTitle is never shown in one here.
		getActionBar().hide();
		// spIdentification holds only its hint row until the identification types response arrives
		// through setServiceResponse with origin GET_IDENTIFICATIONS_TYPE.
		initFields();
	}
	
	/**
	 * Initiate all activity field's UI.
	 */
	public void initFields() {
		//Initiate the user id text field.
		etUserId = new SVEditText((EditText)findViewById(R.id.tf_id_number), R.drawable.ic_idnumber_on,
				R.drawable.ic_idnumber_on, true, this);
		//Initiate the mail text field.
		etMail = new SVEditText((EditText)findViewById(R.id.tf_mail), R.drawable.ic_mail_blue,
				R.drawable.ic_mail_blue, true, this);
		//Initiate the cell phone text field.
		etCellphone = new SVEditText((EditText)findViewById(R.id.tf_cellphone), R.drawable.ic_phone_blue,
				R.drawable.ic_phone_blue, true, this);
		initSpIdentifications(null);
		//Gets the identifications types from the service.
		ConnectionManager.getIdentificationTypes(this);
	}
	
	/**
	 * Initiate the ids spinner.
	 * @param identificationsTypes The identifications types data.
	 */
	public void initSpIdentifications(ArrayList<? extends SpnModel> identificationsTypes) {
		//Initiate the identifications spinner.
		spIdentification = new SVSpinner(this, identificationsTypes, (Spinner)findViewById(R.id.spn_identification), IConstants.IDS_SP_HINT);
		// Built with no data (the hint row alone) before the request, then again with a non-empty
		// list of identification types.
		spIdentification.setEnabled(true);
		spIdentification.setAdapterLayout(R.layout.login_spinner);
		spIdentification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// Position 0 is treated as the hint entry, here and in validateForm, so picking it
			// does not move focus.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//Requests the user id edit text focus when a value other than the first one is selected.
				if(position != 0)
					etUserId.requestFocus();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}
	
	/**
	 * On Ok clicked button method.
	 * @param button The Ok button.
	 */
	public void onOkClick(View button) {
		// Checks run in this order: identification type and number, then mail, then phone. Only
		// the first failing one is reported.
		if(!validateForm()) {
			//Opens a dialog with the invalid field alert message.
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Complete la informaci\u00f3n e intente de nuevo", "Aceptar", null, "warning", null);
		}else{
			// Mail is optional. Only a non-empty mail has to be valid, while the phone is always
			// validated.
			if (!etMail.getText().toString().isEmpty() && !ControllerUtils.isAValidEmail(etMail.getText().toString())) {
				//Opens a dialog with the invalid mail alert message with accept button.
				openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "El correo electr\u00f3nico ingresado no es v\u00e1lido", "Aceptar", null, "warning", null);
			}else if(!ControllerUtils.isAValidPhone(etCellphone.getText().toString())) {
				//Opens a dialog with the invalid cell phone number alert message with accept button.
				openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "El n\u00famero celular ingresado no es v\u00e1lido", "Aceptar", null, "warning", null);
			}else{
				User user = new User();
                // Affiliate arguments are positional: type code third, id number fourth, mail and
                // phone last.
                user.setAffiliate(new Affiliate(null, null, ((IdentificationType) spIdentification.getSelectedItem()).getCode(), etUserId.getText().toString(), null,
                   null, null, null, null, null, etMail.getText().toString(), etCellphone.getText().toString()));
				try {
					// The reply comes back through setServiceResponse with origin GET_REGISTER_USER.
					ConnectionManager.postRegisterUser(this, user);
				} catch (JSONException e) {
					//Opens a dialog with the corrupt error alert message with accept button.
					openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "No se pudo enviar la solicitud, contacte al administrador", "Aceptar", null, "error", null);
				}
			}
		}
	}
	
	/**
	 * Method that builds the user to send the password to, from text and spinner fields.
	 * @param mail The mail to send the password to.
	 * @param phone The phone to send the password to.
	 * @return The user with the current credentials.
	 */
	private User updateLoginUser(String mail, String phone) {
		// The login name is the type code followed by the id number, e.g. "AB" and "123" give
		// "AB123". userId is set only after a successful register response, which comes before the
		// notification dialog that calls this.
		return new User(userId, ((IdentificationType)spIdentification.getSelectedItem()).getCode().concat(etUserId.getText().toString()),
				null, false, false, null, new Affiliate(null, null, ((IdentificationType) spIdentification.getSelectedItem()).getCode(), etUserId.getText().toString(), null, null, null,
                null,null,null,mail,phone));
	}
	
	/* (non-Javadoc)
	 * @see evdedor.com.controller.StandarActivityController#onPositiveButtonDialogClick(android.view.View)
	 */
	@Override
	public void onPositiveButtonDialogClick(View button) {
		//Check if the dialog tag is the exit tag.
		if(button.getTag()!=null && button.getTag().equals(IConstants.EXIT_TAG)) {
			// EXIT_TAG is attached when no identification types arrive, so accepting the dialog
			// leaves the screen because registration cannot go on.
			super.onBackPressed();
		}
		//Check if the dialog tag is the mandatory password sent tag.
		if(button.getTag()!=null && button.getTag().equals("sent_mandatory_password_tag")) {
				// returns the result of the operation to the main activity.
		        Intent intent = new Intent();
				// Tells the calling activity that registration finished and a password was sent.
				setResult(RESULT_OK, intent);
				finish();
		}
		//Dismisses the main dialog if it was created.
		if(mainSVDialog!=null) {
			// Both dialogs are dismissed on every positive click, whichever tag was matched.
			mainSVDialog.dismiss();
		}
		//Dismisses the notification dialog if it was created.
		if(notificationSVDialog!=null) {
			notificationSVDialog.dismiss();
		}
	}
	
	@Override
	public void onPhoneClick(View button) {
		super.onPhoneClick(button);
		// Sends to the phone only, with mail passed as null.
		sendPassword(null, etCellphone.getText().toString());
		// The mandatory dialog's OK is enabled only after a password was sent through at least one
		// channel.
		notificationSVDialog.setOkEnabled(true);
	}
	
	@Override
	public void onMailClick(View button) {
		super.onMailClick(button);
		// Sends to the mail only, with phone passed as null.
		sendPassword(etMail.getText().toString(), null);
		notificationSVDialog.setOkEnabled(true);
	}
	
	/**
	 * Method that shows the notification choice dialog as mandatory.
	 */
	private void selectNotification() {
		//Adds the notification options.
		notifications = new ArrayList<Notification>();
		// Rows in order: header, phone, mail.
		notifications.add(new Notification("Notificaciones", "", false, R.drawable.ic_notifications));
		notifications.add(new Notification("celular", "-", false, R.drawable.ic_phone_ok));
		notifications.add(new Notification("correo electr\u00f3nico", "-", false, R.drawable.ic_mail_ok));
		//Opens the notification choice dialog with accept button.
		openDialog(SVDialog.IDialogConstants.SEND_MANDATORY_PASSWORD_NOTIFICATIONS_TYPE, "Su contrase\u00f1a ser\u00e1 enviada por los siguientes medios:", "Aceptar", null, notifications, true, "sent_mandatory_password_tag");
	}

	/**
	 * Method that send the new login user password.
	 */
	private void sendPassword(String mail, String phone) {
		try {
			ConnectionManager.postSendPassword(this, updateLoginUser(mail, phone));
		} catch (JSONException e) {
			//Opens a dialog with the corrupt error alert message with accept button.
			openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "No se pudo enviar la solicitud, contacte al administrador", "Aceptar", null, "error", null);
		}
	}
	
	/**
	 * Method that validate the activity mandatory fields as authentication user fields.
	 * @return True if the mandatory fields as authentication user fields are valid or false when the
	 * fields value is invalid.
	 */
	private boolean validateForm() {
		// Only the identification type and number are mandatory here. Mail and phone are checked
		// afterwards in onOkClick.
		return
				//Checks the identification type and user id values format.
				spIdentification.getSelectedItemPosition() != 0 && ControllerUtils.isMandatoriesEditTextsValids(etUserId);
	}
	
	@Override
	public void setServiceResponse(String response, int origin) throws JSONException {
		// Responses are handled only while no main dialog is showing. A response that arrives
		// while a warning is open is dropped.
		super.setServiceResponse(response, origin);
		//Check if the main dialog was opened to not refresh the component title.
		if(mainSVDialog == null || !mainSVDialog.isShowing()) {
			//Initiate the response object to parse.
			JSONObject jsonObjectResponse;
			JSONArray jsonArrayResponse;
			//Check the service source of the response.
			switch (origin) {
			//POST register.
			case ConnectionManager.IConnectionManagerConstants.GET_REGISTER_USER:
				// A parse failure throws JSONException out of this method to the caller.
				jsonObjectResponse = new JSONObject(response);
				//Validate the object response.
				validateRegister(jsonObjectResponse);
				break;
			
				//GET identification types.
			case ConnectionManager.IConnectionManagerConstants.GET_IDENTIFICATIONS_TYPE:
				jsonArrayResponse = new JSONArray(response);
				//Validate the object response and initiate the ids spinner.
				if(jsonArrayResponse != null && jsonArrayResponse.length() != 0) {
					initSpIdentifications(Parser.parseIdenticationTypesFromJson(jsonArrayResponse));
				}else{
					// Passing EXIT_TAG makes Accept close the screen.
					openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Comunicarse con Atenci\u00f3n al Usuario. 018000000000", "Aceptar", null, IConstants.EXIT_TAG, null);
				}
				break;
			}
		}
	}
	
	/**
	 * Method that validate the register response to follow through. If the register is successful the mail
	 * selection and validation dialog will open.
	 * @param registerResponse The register response parse to JSON.
	 */
	private void validateRegister(JSONObject registerResponse) {
		// A missing key or a missing RegisterUser.UserId throws JSONException and opens the
		// generic error dialog.
		try {
			//Check the response string.
			if(registerResponse.get(Utils.capitalizeString("message")).equals(IConstants.MESSAGE_USER_CREATE)){
				//The user was create successful.
                userId = registerResponse.getJSONObject("RegisterUser").getString("UserId");
				// userId must be stored before this dialog opens, because sending the password
				// reads it.
				selectNotification();
			} else if(registerResponse.get(Utils.capitalizeString("message")).equals(IConstants.MESSAGE_USER_EXIST)) {
				//Opens a dialog with the user exist alert message with accept button.
				openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "El usuario ingresado ya est\u00e1 registrado", "Aceptar", null, "warning", null);
			} else if(registerResponse.get(Utils.capitalizeString("message")).equals(IConstants.MESSAGE_AFFILIATE_DOESNT_EXIST)) {
				//Opens a dialog with the afiliate does no exist alert message with accept button.
				openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "El usuario ingresado no se encuentra afiliado", "Aceptar", null, "warning", null);
			} else if(registerResponse.get(Utils.capitalizeString("message")).equals(IConstants.MESSAGE_ERROR)) {
				//Opens a dialog with the error to register alert message with accept button.
				openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Error al registrar el usuario. Comuniquese con Atenci\u00f3n al Usuario. 018000000000", "Aceptar", null, "warning", null);
			}
		} catch (JSONException e) {
			//Opens a dialog with the corrupt error alert message with accept button.
			openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "No se pudo enviar la solicitud, contacte al administrador", "Aceptar", null, "error", null);
		}
	}
}
