/*
 * Runs the login screen: it builds the form, loads identification types, authenticates, and then
 * fetches the user before opening the main menu. Each network reply comes back through
 * setServiceResponse, which picks a branch by the method id. onCreate fills the global objects and
 * then calls initFields. initFields shows a spinner with only its hint row and requests the
 * identification types; when they arrive, the spinner is rebuilt and the remembered user is
 * restored. A login goes from onInClick to an authorization request, and a token reply then
 * triggers the user request, whose answer is checked before the user is stored. The affiliate
 * switch decides which controls are visible and whether the user name is prefixed with the
 * document type code; attempts counts rejected credentials.
 */
package evdedor.com.controller.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Locale;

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
import evdedor.com.model.data.DbUtils;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.IdentificationType;
import evdedor.com.model.models.Notification;
import evdedor.com.model.models.SpnModel;
import evdedor.com.model.models.User;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVNotificationsSpinner;
import evdedor.com.view.SVSpinner;

/**
 *Controller class to manager login process of user
 *
 */
public class LoginActivity
        extends StandarActivityController {

    /**
     * Constants that use only in thi class to complete any process dont push files between models, activities and class
     */
    private interface IConstants {
        String EXIT_TAG = "exit";
        String MESSAGE_USER_NO_EXIST_VALUE = "User not exist";
        String NOT_EXIST_USER = "El usuario ingresado no existe. Realice su registro de usuario";
        String MUST_SELECT_TD = "Debe seleccionar un Tipo de documento";
        String MUST_SELECT_ID = "Debe ingresar un Tipo y número de documento";
        String IDS_SP_HINT = "Tipo de Identificación";
        /**
         * Compared with UserData.RoleId in validateAffiliate to tell an affiliate account from any
         * other.
         */
        String AFFILIATE_ROLE_ID = "71bfad8b-f800-4485-b809-a26d009fc364";
        String MESSAGE_SEND_VALUE = "Send";
        String DOESNT_EXIST_CONTACT_DATA = "Por favor comuníquese con la línea de atención al usuario  018000000000  para actualización de datos";
        String MESSAGE_DOESNT_EXIST_CONTACT_DATA = "Without Information Contact";
        /**
         * Positions inside the Parameters array of the forgot-password reply; each entry is read
         * as an array whose element at VALUE_INDEX holds the value.
         */
        int FORGOT_PASSWORD_PARAMETERS_EMAIL_INDEX = 2;
        int FORGOT_PASSWORD_PARAMETERS_SMS_INDEX = 1;
        int FORGOT_PASSWORD_PARAMETERS_MESSAGE_INDEX = 0;
        /**
         * Lockout limit for affiliate logins, checked in onInClick before a request and in the
         * GET_AUTHORIZATION_ID reply after a failure.
         */
        int ATTEMPTS_NUMBER = 3;
        /**
         * Request code for the register screen; onActivityResult only hands it to the superclass.
         */
        int REGISTER_TAG = 1;
        int VALUE_INDEX = 1;


    }

    /**
     * Public texts of the login screen
     */
    public interface ILoginConstants {
        String ACTIVITY_TITLE = "Inicio de sesión";
        String PROGRESS_SUBTITLE = "Iniciando sesión...";
        String PROGRESS_SUBTITLE_AUTH = "Autenticando el usuario...";
        String PROGRESS_SUBTITLE_FORGOT = "Enviando contraseña...";
    }

    /**
     * Holds the full user name, or only the document number when the affiliate switch is on; the
     * type code then comes from spIdentification.
     */
    private SVEditText etUser;
    private SVEditText etPassword;
    private CheckBox cbRemember;
    /**
     * Replaced on every call to initSpIdentifications; position 0 is the hint row, so data item i
     * appears at position i + 1.
     */
    private SVSpinner spIdentification;
    private Switch swAffiliate;
    private Button btRegisterUser;
    private Button btForgotPassword;
    /**
     * Built anew by onForgetPasswordClick; validSentForgotPasword marks the phone or mail entry as
     * sent.
     */
    private ArrayList<Notification> notifications;
    /**
     * Counts invalid_grant replies in a row; it is reset to 0 in initFields and when a token
     * arrives.
     */
    private int attempts;

    /**
     * Overrill of onCreate, sets up the login screen
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        activityTitle = ILoginConstants.ACTIVITY_TITLE;
        getActionBar().hide();
        // Global objects are set up before initFields, which starts the first network request.
        DbUtils.initGlobalObjects(this);
        initFields();
    }

    /**
     * Method that initialize all fields of login screen
     */
    public void initFields() {
        btForgotPassword = (Button) findViewById(R.id.tf_password_forget);
        btRegisterUser = (Button) findViewById(R.id.tf_register_user);
        etUser = new SVEditText((EditText) findViewById(R.id.tf_user),
                R.drawable.ic_user_on,
                R.drawable.ic_user_on,
                true, this);
        etPassword = new SVEditText((EditText) findViewById(R.id.tf_password),
                R.drawable.ic_password_on,
                R.drawable.ic_password, true, this);

        final float scale = this.getResources().getDisplayMetrics().density;
        cbRemember = (CheckBox) findViewById(R.id.ch_remember_user);
        // Adds 10 dp of left padding converted to pixels, with +0.5f for rounding; at density 2.0
        // this is 20.5, cast to 20 px.
        cbRemember.setPadding(cbRemember.getPaddingLeft() + (int) (10 * scale + 0.5f),
                cbRemember.getPaddingTop(),
                cbRemember.getPaddingRight(),
                cbRemember.getPaddingBottom());
        swAffiliate = (Switch) findViewById(R.id.sw_afiliate);
        attempts = 0;
        // Clicking the user field as an affiliate with no document type chosen shows a warning and
        // hides the keyboard.
        etUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swAffiliate.isChecked() && spIdentification.getSelectedItemPosition() == 0) {
                    // Posted to the view's queue, so the dialog and the keyboard hiding run after
                    // the current click handling has finished.
                    etUser.post(new Runnable() {
                        @Override
                        public void run() {
                            openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                                    IConstants.MUST_SELECT_TD,
                                    "Aceptar",
                                    null, "warning",
                                    null);
                            InputMethodManager in = (InputMethodManager) getSystemService(Context.
                                    INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(etUser.getApplicationWindowToken(), InputMethodManager.
                                    HIDE_NOT_ALWAYS);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }
                    });
                }
            }
        });
        swAffiliate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clears the field because its content changes meaning between a full user name
                // and a bare document number.
                etUser.setText("");
                if (isChecked) {
                    etUser.setHint(getResources().getString(R.string.id_num));
                    spIdentification.setVisibility(View.VISIBLE);
                    btForgotPassword.setVisibility(View.VISIBLE);
                    btRegisterUser.setVisibility(View.VISIBLE);
                } else {
                    etUser.setHint(getResources().getString(R.string.user));
                    spIdentification.setVisibility(View.INVISIBLE);
                    btForgotPassword.setVisibility(View.INVISIBLE);
                    btRegisterUser.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Until this request answers (GET_IDENTIFICATIONS_TYPE) the spinner holds only its hint row.
        initSpIdentifications(null);
        ConnectionManager.getIdentificationTypes(this);
    }

    /**
     * Restores the stored remembered user, if there is one, into the form; it depends on
     * spIdentification already holding the loaded types.
     */
    private void setRememberedUser() {
        User remUser = DbManager.selectRememberedUser(this);
        if (remUser != null) {
            String tempUserName;
            // Affiliate user names are stored as a two letter document type followed by the document number
            if (remUser.getName().charAt(0) >= 'A' && remUser.getName().charAt(0) <= 'Z' &&
                    Utils.isAStringAValidNumber(remUser.getName().
                            substring(2, remUser.getName().length()))) {
                tempUserName = remUser.getName().substring(2, remUser.getName().length());
                String docType = remUser.getName().substring(0, 2);
                for (int i = 0; i < spIdentification.getData().size(); i++) {
                    IdentificationType item = (IdentificationType) spIdentification.getData().get(i);
                    if (docType.equals(item.getCode())) {
                        // Adds 1 to skip the hint row; checking the switch fires its listener,
                        // which clears etUser, so the text is set further down, after this.
                        spIdentification.setSelection(i + 1);
                        swAffiliate.setChecked(true);
                        break;
                    }
                }
            } else {
                tempUserName = remUser.getName();
            }
            // Runs after any switch change, so the listener's clearing of the field does not erase
            // the restored name.
            etUser.setText(tempUserName);
            etPassword.requestFocus();
            cbRemember.setChecked(true);
        }
    }

    /**
     * initialize the identification spinner and put it into the view
     *
     * @param data
     */
    public void initSpIdentifications(ArrayList<? extends SpnModel> data) {
        // Called once with null to show the hint-only spinner, then again with the parsed types
        // when they arrive.
        spIdentification = new SVSpinner(this,
                data,
                (Spinner) findViewById(R.id.spn_identification),
                IConstants.IDS_SP_HINT);
        spIdentification.setEnabled(true);
        spIdentification.setAdapterLayout(R.layout.login_spinner);
        spIdentification.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Choosing a real type, not the hint at position 0, moves focus to the
                        // document number field.
                        if (position != 0) {
                            etUser.requestFocus();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

    }

    public void onInClick(View view) {
        // The lockout check comes before form validation, so a locked affiliate gets the locked
        // message even with an empty form.
        if (swAffiliate.isChecked() && attempts >= IConstants.ATTEMPTS_NUMBER) {
            lockedUser();
        } else if (!validateForm()) {
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                    "Complete la información e intente de nuevo",
                    "Aceptar",
                    null,
                    "warning",
                    null);
        } else {
            // The form user is put in the session before authorization; registerUser replaces it
            // with the parsed user once the user reply succeeds.
            GlobalObjects.setUserSession(updateLoginUser(null, null));
            ConnectionManager.getAuthorization(this, swAffiliate.isChecked());
        }
    }

    /**
     * Method that builds the login user from the form fields
     *
     * @return login user updated
     */
    private User updateLoginUser(String newMail, String newPhone) {
        // Affiliate names are the type code followed by the number, for example "CC" + "12345" =
        // "CC12345", the form that setRememberedUser splits. The cast assumes a real type is
        // selected, which validateForm and onForgetPasswordClick check first. newMail and newPhone
        // go only into the Affiliate, and non-affiliates get a null Affiliate.
        return new User(null,
                swAffiliate.isChecked() ? ((IdentificationType) spIdentification.getSelectedItem()).getCode().concat(etUser.getText().toString()) : etUser.getText().toString(),
                etPassword.getText().toString(), false, false, null, swAffiliate.isChecked() ? new Affiliate(null, null, ((IdentificationType) spIdentification.getSelectedItem()).getCode(), etUser.getText().toString(), null, null, null, null, null, null, newMail, newPhone) : null);
    }

    /**
     * Reads the message entry and compares its value, in turn, with "user does not exist", "no
     * contact data" and "Send". Only on "Send" does it close the notification dialog and mark a
     * channel as sent. Any JSONException while reading shows the generic error dialog.
     */
    private void validSentForgotPasword(JSONArray parameters) {
        try {
            if (parameters.getJSONArray(IConstants.FORGOT_PASSWORD_PARAMETERS_MESSAGE_INDEX).get(IConstants.VALUE_INDEX).equals(IConstants.MESSAGE_USER_NO_EXIST_VALUE)) {
                openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                        IConstants.NOT_EXIST_USER,
                        "Aceptar",
                        null,
                        "warning", null);
            } else {
                if (parameters.getJSONArray(IConstants.FORGOT_PASSWORD_PARAMETERS_MESSAGE_INDEX).get(IConstants.VALUE_INDEX).equals(IConstants.MESSAGE_DOESNT_EXIST_CONTACT_DATA)) {
                    openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                            IConstants.DOESNT_EXIST_CONTACT_DATA,
                            "Aceptar",
                            null,
                            "warning", null);
                } else {
                    if (parameters.getJSONArray(IConstants.FORGOT_PASSWORD_PARAMETERS_MESSAGE_INDEX).get(IConstants.VALUE_INDEX).equals(IConstants.MESSAGE_SEND_VALUE)) {
                        notificationSVDialog.dismiss();
                        // "Ok" upper-cased gives "OK"; when the SMS value contains it, the phone
                        // entry is marked and the email entry is not examined.
                        if (parameters.getJSONArray(IConstants.FORGOT_PASSWORD_PARAMETERS_SMS_INDEX).get(IConstants.VALUE_INDEX).toString().contains("Ok".toUpperCase(Locale.getDefault()))) {
                            notifications.get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX).setWasSent(true);
                        } else {
                            // The email entry is read whole with get, not as an array, and is
                            // checked only when the SMS value lacks "OK".
                            if (parameters.get(IConstants.FORGOT_PASSWORD_PARAMETERS_EMAIL_INDEX).toString().contains("Ok".toUpperCase(Locale.getDefault()))) {
                                notifications.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX).setWasSent(true);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                    "No se pudo enviar la solicitud, contacte al administrador",
                    "Aceptar",
                    null, "error", null);
        }
    }

    /**
     * Make a validation of user loged to determinate if is affiliate o no
     *
     * @param respuesta
     * @return true if is affiliate or false if another way
     */
    private static boolean validateAffiliate(JSONObject respuesta) {
        // Returns true only when UserData.RoleId is present, non-null and equal to the affiliate
        // role id, and the top level has an Affiliate key. A missing UserData throws, which gives
        // false.
        boolean isAffiliate;
        try {
            isAffiliate = respuesta.getJSONObject("UserData").has("RoleId") && !respuesta.getJSONObject("UserData").isNull("RoleId") && respuesta.getJSONObject("UserData").getString("RoleId").equals(IConstants.AFFILIATE_ROLE_ID) && respuesta.has("Affiliate");
        } catch (JSONException e) {
            isAffiliate = false;
        }
        return isAffiliate;
    }

    /**
     * Method that parses the logged user and its affiliate data, stores it and sets it as the session user
     *
     * @throws org.json.JSONException
     */
    protected void registerUser(JSONObject jsonUser, boolean rememberUser, JSONObject jsonAfiliado) throws JSONException {
        // The parsed user is stored in the database first; the session is replaced only if
        // insertOrUpdateUser returns true, otherwise the form user from onInClick stays.
        User logedUser = Parser.parseUserFromJson(jsonUser);
        logedUser.setAffiliate(jsonAfiliado != null ? Parser.parseAffiliateFromJson(jsonAfiliado) : null);
        logedUser.setRemember(rememberUser);
        if (DbManager.insertOrUpdateUser(this, logedUser)) {
            GlobalObjects.setUserSession(logedUser);
        }
    }

    /**
     * navigate to the main menu screen
     */
    private void navigateToMainMenu(JSONArray menuList) {
        // Closes the progress dialog and clears the password before leaving; the menu is kept
        // globally and also passed as a string extra.
        cleanFields();
        GlobalObjects.setMenuList(menuList);
        Intent mainMenuIntent = new Intent(this, MainMenuActivity.class);
        mainMenuIntent.putExtra("menuList", menuList.toString());
        this.startActivity(mainMenuIntent);
    }

    /**
     * open the register activity for result
     */
    private void navigateToRegister() {
        Intent registerIntent = new Intent(this, RegisterActivity.class);
        this.startActivityForResult(registerIntent, IConstants.REGISTER_TAG);
    }

    /**
     * hide the progress dialog and clean the password field
     */
    private void cleanFields() {
        if (barProgressDialog != null) {
            barProgressDialog.dismiss();
        }
        etPassword.setText("");
    }

    @Override
    public void onNegativeButtonDialogClick(View button) {
        // Declining a dialog closes it and clears the password, so the next attempt needs it typed
        // again.
        mainSVDialog.dismiss();
        cleanFields();
    }

    @Override
    public void onEditTextClean(SVEditText svEditText) {
        // Clearing the user field also clears the password, so a new user cannot reuse the
        // previous password.
        if (svEditText.equals(etUser)) {
            etPassword.setText("");
        }
    }

    public void onRegisterClick(View button) {
        navigateToRegister();
    }

    public void onForgetPasswordClick(View button) {
        // The user field, and for an affiliate the document type, must be filled.
        if (etUser.getText().toString().isEmpty() || (swAffiliate.isChecked() && spIdentification.getSelectedItemPosition() == 0)) {
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                    IConstants.MUST_SELECT_ID,
                    "Aceptar",
                    null,
                    "warning", null);
        } else {
            // The order is header, phone, then mail, matching the PHONE_INDEX and MAIL_INDEX
            // positions used when a reply marks an entry as sent.
            notifications = new ArrayList<>();
            notifications.add(new Notification("Notificaciones", "", false, R.drawable.ic_notifications));
            notifications.add(new Notification("celular", "-", false, R.drawable.ic_phone_ok));
            notifications.add(new Notification("correo electrónico", "-", false, R.drawable.ic_mail_ok));
            openDialog(SVDialog.IDialogConstants.SEND_MANDATORY_PASSWORD_NOTIFICATIONS_TYPE,
                    "Su contraseña será enviada por los siguientes medios:",
                    "Aceptar",
                    null,
                    notifications, true, "sent_password_tag");
        }
    }

    @Override
    public void onPhoneClick(View cbSMS) {
        // The superclass handles the click first; then the same request as for mail is sent, with
        // no new phone or mail, so only the form's user and type go out.
        super.onPhoneClick(cbSMS);
        sendForgotPassword(null, null);
    }

    @Override
    public void onMailClick(View cbMail) {
        super.onMailClick(cbMail);
        sendForgotPassword(null, null);
    }

    private void sendForgotPassword(String newMail, String newPhone) {
        try {
            // The reply comes back as POST_FORGOT_PASSWORD and is checked in
            // validSentForgotPasword.
            ConnectionManager.postForgotPassword(this, updateLoginUser(newMail, newPhone));
        } catch (JSONException e) {
            openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                    "No se pudo enviar la solicitud, contacte al administrador",
                    "Aceptar",
                    null, "error", null);
        }
    }

    private boolean validateForm() {
        // Needs both mandatory fields and, for affiliates, a document type other than the hint
        // row.
        return ControllerUtils.isMandatoriesEditTextsValids(etUser, etPassword)
                && !(swAffiliate.isChecked() && spIdentification.getSelectedItemPosition() == 0);
    }

    /**
     * method that shows the locked user dialog message
     */
    private void lockedUser() {
        openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                "Comunicarse con Atención al Usuario. 018000000000",
                "Aceptar",
                null, "warning", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPositiveButtonDialogClick(View view) {
        // The exit tag is set only by the dialog shown when no identification types come back, so
        // accepting that dialog ends the process.
        if (view.getTag() != null && view.getTag().equals(IConstants.EXIT_TAG)) {
            System.exit(0);
        }
        if (mainSVDialog != null) {
            mainSVDialog.dismiss();
        }
        // Both dialogs are checked for null because either one may never have been opened.
        if (notificationSVDialog != null) {
            notificationSVDialog.dismiss();
        }
        cleanFields();
    }

    @Override
    public void setServiceResponse(String response, int idMetodo) throws JSONException {
        super.setServiceResponse(response, idMetodo);
        // Replies that arrive while the main dialog is showing are dropped after the superclass
        // has seen them.
        if (mainSVDialog == null || !mainSVDialog.isShowing()) {
            switch (idMetodo) {
                case ConnectionManager.IConnectionManagerConstants.GET_AUTHORIZATION_ID: {
                    JSONObject respuesta = new JSONObject(response);
                    // The presence of token_type marks a successful authorization; any other reply
                    // without an invalid_grant error is ignored.
                    if (respuesta.has("token_type")) {
                        registerToken(respuesta);
                        // The user request is sent only after the token from this reply has been
                        // registered; its answer comes back as GET_USER_ID.
                        ConnectionManager.getUser(this);
                        attempts = 0;
                    } else if (respuesta.has("error") && respuesta.getString("error").equals("invalid_grant")) {
                        // Example: after a third failure attempts is 3, which is not above 3, so
                        // the retry dialog shows; the next onInClick sees 3 >= 3 and locks.
                        attempts += 1;
                        if (swAffiliate.isChecked() && attempts > IConstants.ATTEMPTS_NUMBER) {
                            lockedUser();
                        } else {
                            openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                                    "Usuario o contraseña inválida",
                                    "Volver a intentar",
                                    null, "error", null);
                        }
                    }
                }
                break;
                case ConnectionManager.IConnectionManagerConstants.GET_USER_ID: {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Without UserData the reply stops here, before the affiliate and menu checks,
                    // which both depend on it.
                    if (!jsonResponse.has("UserData")) {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                "Respuesta del servidor inesperada, no se puede continuar",
                                "Aceptar",
                                null, "error", null);
                        break;
                    }
                    // Switch on but the account is not an affiliate: login stops with a warning
                    // and nothing is stored.
                    if (swAffiliate.isChecked() && !validateAffiliate(jsonResponse)) {
                        openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                                "Señor usuario usted no se encuentra afiliado a bienestar total",
                                "Aceptar",
                                null, "warning", null);
                    } else {
                        if (!swAffiliate.isChecked() && validateAffiliate(jsonResponse)) {
                            // Turning the switch on fires its listener, which clears the user
                            // field and shows the affiliate controls before the screen is left.
                            swAffiliate.setChecked(true);
                        }
                        // An empty menu stops the login before the user is stored or saved as
                        // remembered.
                        if (jsonResponse.getJSONArray("Menu").length() == 0) {
                            openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                                    "Señor usuario, no existen opciones habilitadas para su perfil",
                                    "Aceptar",
                                    null, "warning", null);
                        } else {
                            // The Affiliate object is passed only when the key exists and is not
                            // JSON null; otherwise registerUser stores the user without one.
                            registerUser(jsonResponse.getJSONObject("UserData"),
                                    cbRemember.isChecked(),
                                    jsonResponse.has("Affiliate") && !jsonResponse.isNull("Affiliate") ? jsonResponse.getJSONObject("Affiliate") : null);
                            navigateToMainMenu(jsonResponse.getJSONArray("Menu"));
                        }
                    }
                }
                break;
                case ConnectionManager.IConnectionManagerConstants.GET_IDENTIFICATIONS_TYPE: {
                    JSONArray respuesta = new JSONArray(response);
                    // An empty list shows a dialog tagged exit instead of loading the spinner, so
                    // the screen cannot continue without types.
                    if (respuesta != null && respuesta.length() != 0) {
                        initSpIdentifications(Parser.parseIdenticationTypesFromJson(respuesta));
                        // The remembered user is applied only after the spinner has the types,
                        // because it searches the spinner data for the stored document type.
                        setRememberedUser();
                    } else {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                "Comunicarse con Atención al Usuario. 018000000000",
                                "Aceptar",
                                null, IConstants.EXIT_TAG, null);
                    }
                }
                break;
                case ConnectionManager.IConnectionManagerConstants.POST_FORGOT_PASSWORD: {
                    JSONObject respuesta = new JSONObject(response);
                    // The reply's Parameters array holds message, SMS and email results in the
                    // positions set by the IConstants indexes.
                    validSentForgotPasword(respuesta.getJSONArray("Parameters"));
                }
                break;
                default:
                    break;
            }
        }
    }
}
