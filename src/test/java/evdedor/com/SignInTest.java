/*
 * Drives the login and registration screens under Robolectric against the REST server the tests
 * run, and checks what the app shows, starts and stores. Each test types through typeLogin or
 * tryLogin and confirms every message dialog through answer, which waits for the text, clicks OK
 * and checks that nothing is left open. mainMenu then expects the menu activity to start. Outcomes
 * the screen can't show are read back from the server's tables: sentTo reads the kept "messages"
 * rows, and the registration test reads the new user's password from "users".
 */
package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import evdedor.com.controller.activities.MainMenuActivity;
import evdedor.com.controller.activities.RegisterActivity;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.data.DbManager;
import evdedor.com.view.SVDialog;

/**
 * J2-J5: signing in as staff or affiliate, the password sent again, an affiliate's registration,
 * and the rules they rest on.
 */
public class SignInTest extends AppTest {

	@Test
	public void staffSignsInAfterAWrongPasswordAndIsRememberedAtTheNextStart() {
		Activity login = loginScreen();
		// The first password is wrong, so the refusal must clear the password field.
		tryLogin(login, "operador1", "Clave2024", false);
		assertEquals("Volver a intentar", answer("Usuario o contraseña inválida"));
		assertEquals("", ((EditText) login.findViewById(R.id.tf_password)).getText().toString());

		// Ticking the box before the right password makes the successful sign-in store the user on
		// the device.
		login.findViewById(R.id.ch_remember_user).performClick();
		tryLogin(login, "operador1", "Clave2025", false);
		Activity menu = mainMenu(login);
		assertEquals("Z01", GlobalObjects.getUserSession().getZonalId());
		assertEquals(View.GONE, menu.findViewById(R.id.main_cell).getVisibility());
		// The local database keeps the password hashed, and matches only the right one.
		assertFalse(DbManager.selectRememberedUser(login).getPassword().contains("Clave2025"));
		assertEquals("U001", DbManager.selectUser(login, "operador1", "Clave2025").getId());
		assertNull(DbManager.selectUser(login, "operador1", "Clave2024"));

		// A fresh login screen stands for the next start: it fills in the remembered user, keeps
		// the box ticked and leaves the switch off for a staff user.
		login = loginScreen();
		assertEquals("operador1", ((EditText) login.findViewById(R.id.tf_user)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.ch_remember_user)).isChecked());
		assertFalse(((Switch) login.findViewById(R.id.sw_afiliate)).isChecked());
	}

	@Test
	public void anAffiliateSignsInWithTypeAndNumberAndIsRememberedSo() {
		Activity login = loginScreen();
		login.findViewById(R.id.ch_remember_user).performClick();
		// For an affiliate the name is the document type's code followed by the number, the same
		// form the server keeps as the user's Login.
		tryLogin(login, "CC12345678", "Afiliado123", true);
		Activity menu = mainMenu(login);
		assertEquals("CC12345678", GlobalObjects.getUserSession().getName());
		assertEquals("CARLOS RODRÍGUEZ\nUsuario - Régimen Contributivo\nSolicitar Cita\nMis Citas\n", screenText(menu.findViewById(android.R.id.content)));

		// Reopened, the screen splits the remembered name back into the type, shown by its
		// description, and the number.
		login = loginScreen();
		assertTrue(((Switch) login.findViewById(R.id.sw_afiliate)).isChecked());
		assertEquals("Cédula de ciudadanía", ((Spinner) login.findViewById(R.id.spn_identification)).getSelectedItem());
		assertEquals("12345678", ((EditText) login.findViewById(R.id.tf_user)).getText().toString());
	}

	@Test
	public void afterThreeRefusedPasswordsAnAffiliateIsLockedButStaffIsNot() {
		Activity login = loginScreen();
		// The passwords run from Afiliado120 to Afiliado122 and are all wrong, so three refusals
		// come before the right one.
		for (int i = 0; i < 3; i++) {
			tryLogin(login, "CC12345678", "Afiliado12" + i, true);
			answer("Usuario o contraseña inválida");
		}
		// The fourth try has the right password and is still refused.
		tryLogin(login, "CC12345678", "Afiliado123", true);
		// refused at once: no request, so no progress dialog over it
		assertTrue(dialog() instanceof SVDialog);
		answer("Comunicarse con Atención al Usuario. 018000000000");
		// The lock leaves staff sign-in working.
		tryLogin(login, "operador1", "Clave2025", false);
		mainMenu(login);
	}

	@Test
	public void anAffiliateWithoutADocumentTypeIsWarnedAndGoesOn() {
		Activity login = loginScreen();
		typeLogin(login, "CC12345678", "Afiliado123", true);
		((Spinner) login.findViewById(R.id.spn_identification)).setSelection(0);
		// Selection 0 is the spinner's entry that is not a document type, so sign-in and the
		// password link each refuse with their own message.
		login.findViewById(R.id.bt_signin).performClick();
		answer("Complete la información e intente de nuevo");
		login.findViewById(R.id.tf_password_forget).performClick();
		answer("Debe ingresar un Tipo y número de documento");
		// tryLogin sets the type again, and the same screen then signs in.
		tryLogin(login, "CC12345678", "Afiliado123", true);
		mainMenu(login);
	}

	@Test
	public void theSwitchMustMatchTheRoleAndTheProfileMustHaveModules() {
		Activity login = loginScreen();
		// The server grants any valid pair, but this user's role is not the affiliate role the app
		// checks, so the app refuses.
		tryLogin(login, "CC79111222", "Clave2025", true);
		answer("Señor usuario usted no se encuentra afiliado a bienestar total");

		login.findViewById(R.id.ch_remember_user).performClick();
		// This user's role has no menu modules: the app refuses, starts nothing and, although the
		// box is ticked, stores no remembered user.
		tryLogin(login, "consulta1", "Clave2025", false);
		answer("Señor usuario, no existen opciones habilitadas para su perfil");
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(DbManager.selectRememberedUser(login));

		// an affiliate signing in as staff: the switch turns on and the sign-in goes on
		tryLogin(login, "CC12345678", "Afiliado123", false);
		assertEquals(MainMenuActivity.class, mainMenu(login).getClass());
		assertTrue(((Switch) login.findViewById(R.id.sw_afiliate)).isChecked());
	}

	@Test
	public void anAffiliateHasThePasswordSentAgain() throws Exception {
		Activity login = loginScreen();
		// No password is needed to ask for it again.
		typeLogin(login, "CC12345678", "", true);
		login.findViewById(R.id.tf_password_forget).performClick();
		Dialog send = dialog();
		assertTrue(screenText(send.getWindow().getDecorView()).contains("Su contraseña será enviada por los siguientes medios:"));
		// ForgotPassword sends to the cell phone and then to the e-mail, so sentTo lists them in
		// that order.
		send.findViewById(R.id.notification1).performClick();
		waitUntil("the password sent", () -> !send.isShowing());
		assertEquals("3001234567 carlos.rodriguez@correo.com.co ", sentTo("U003", "Afiliado123"));

		// This number has no user on the server, which answers "User not exist".
		typeLogin(login, "CC52345678", "", true);
		login.findViewById(R.id.tf_password_forget).performClick();
		dialog().findViewById(R.id.notification2).performClick();
		answer("El usuario ingresado no existe. Realice su registro de usuario");

		// The server reports no contact for this affiliate, the app asks for a data update, and
		// sentTo finds nothing sent to U004.
		typeLogin(login, "TI100200300", "", true);
		login.findViewById(R.id.tf_password_forget).performClick();
		dialog().findViewById(R.id.notification1).performClick();
		answer("para actualización de datos");
		assertEquals("", sentTo("U004", ""));
	}

	@Test
	public void anAffiliateRegistersHasThePasswordSentAndSignsInWithIt() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.sw_afiliate).performClick();
		login.findViewById(R.id.tf_register_user).performClick();
		Intent registering = shadowOf(login).getNextStartedActivityForResult().intent;
		Activity register = start(registering);
		assertEquals(RegisterActivity.class, register.getClass());
		// Until the server's types arrive the spinner holds only its extra entry.
		waitUntil("the document types", () -> ((Spinner) register.findViewById(R.id.spn_identification)).getCount() > 1);

		// The first number has no affiliate record and the second already has a user; only the
		// third, an affiliate without a user, is created.
		register(register, "CC", "11111111");
		answer("El usuario ingresado no se encuentra afiliado");
		register(register, "CC", "12345678");
		answer("El usuario ingresado ya está registrado");
		register(register, "CC", "10234567");
		waitUntil("the password dialog", () -> dialog() instanceof SVDialog);
		Dialog send = dialog();
		View ok = send.findViewById(R.id.bt_notification_ok);
		// OK stays disabled until a channel is picked.
		assertFalse(ok.isEnabled());
		send.findViewById(R.id.notification1).performClick();
		// Sending closes the dialog; only then does OK finish the registration with RESULT_OK.
		waitUntil("the password sent", () -> dialog() == null);
		ok.performClick();
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// The server makes the password at random, so it is read from its users table; the fixed
		// cell phone given by register replaced the one on file.
		JSONObject user = server.data().find("users", "Login", "CC10234567");
		assertEquals("3019998877", server.data().find("affiliates", "AffiliateId", user.getString("AffiliateId")).getString("CellPhone"));
		assertEquals("3019998877 ", sentTo(user.getString("UserId"), user.getString("Password")));
		// Hands the registration's result back to the login screen, as the system would on return.
		shadowOf(login).receiveResult(registering, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		tryLogin(login, "CC10234567", user.getString("Password"), true);
		assertEquals("LUIS GÓMEZ", ((TextView) mainMenu(login).findViewById(R.id.user_title)).getText().toString());
	}

	@Test
	public void beforeTheDocumentTypesArriveSignInAndRegisterAskForOneAndGoOnOnceTheyDo() {
		Activity splash = launch();
		waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		// The server's answers wait until released: the forms are used before the types arrive.
		PausedExecutorService answers = new PausedExecutorService();
		// Routes Robolectric's paused AsyncTasks to the held executor.
		ShadowPausedAsyncTask.overrideExecutor(answers);
		Activity login;
		Activity register;
		try {
			login = next(splash);
			// Closes the dialog open over the new login screen.
			dialog().onBackPressed();
			login.findViewById(R.id.sw_afiliate).performClick();
			assertEquals(View.VISIBLE, login.findViewById(R.id.spn_identification).getVisibility());
			((EditText) login.findViewById(R.id.tf_user)).setText("12345678");
			((EditText) login.findViewById(R.id.tf_password)).setText("Afiliado123");
			// Without the types the spinner has only its extra entry, so sign-in refuses.
			login.findViewById(R.id.bt_signin).performClick();
			answer("Complete la información e intente de nuevo");

			login.findViewById(R.id.tf_register_user).performClick();
			register = start(shadowOf(login).getNextStartedActivityForResult().intent);
			dialog().onBackPressed();
			((EditText) register.findViewById(R.id.tf_id_number)).setText("10234567");
			((EditText) register.findViewById(R.id.tf_cellphone)).setText("3019998877");
			// The registration form refuses for the same reason.
			register.findViewById(R.id.bt_ok).performClick();
			answer("Complete la información e intente de nuevo");
		} finally {
			// Reset in finally so tasks started later run as usual even when an assertion fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// Releases the held answers, among them the document types for both screens.
		answers.runAll();
		waitUntil("the document types", () -> ((Spinner) register.findViewById(R.id.spn_identification)).getCount() > 1
				&& ((Spinner) login.findViewById(R.id.spn_identification)).getCount() > 1);
		register(register, "CC", "12345678");
		answer("El usuario ingresado ya está registrado");
		tryLogin(login, "CC12345678", "Afiliado123", true);
		mainMenu(login);
	}

	private static void tryLogin(Activity login, String name, String password, boolean affiliate) {
		typeLogin(login, name, password, affiliate);
		login.findViewById(R.id.bt_signin).performClick();
	}

	private static Activity mainMenu(Activity login) {
		return next(login, MainMenuActivity.class);
	}

	/** Waits for a dialog showing the text, clicks its OK and returns the OK's text. */
	private static String answer(String text) {
		// Both conditions are needed: another dialog, such as a progress one, may show before the
		// message.
		waitUntil(text, () -> dialog() instanceof SVDialog && screenText(dialog().getWindow().getDecorView()).contains(text));
		TextView ok = dialog().findViewById(R.id.bt_dialog_ok);
		ok.performClick();
		// Clicking OK must close the dialog and leave none open.
		assertNull(dialog());
		return ok.getText().toString();
	}

	/**
	 * The cell phone is always 3019998877, which a successful registration writes over the
	 * affiliate's on file.
	 */
	private static void register(Activity register, String code, String number) {
		pickType(register, code);
		((EditText) register.findViewById(R.id.tf_id_number)).setText(number);
		((EditText) register.findViewById(R.id.tf_cellphone)).setText("3019998877");
		register.findViewById(R.id.bt_ok).performClick();
	}

	/** Where the user's password was sent, each followed by a space; fails on a text without the password. */
	private static String sentTo(String userId, String password) throws Exception {
		// Rows come in the order they were added, so contacts appear in sending order, each with a
		// trailing space, e.g. "3019998877 ".
		StringBuilder to = new StringBuilder();
		List<JSONObject> messages = server.data().rows("messages");
		for (JSONObject message : messages) {
			if (message.getString("UserId").equals(userId)) {
				assertTrue(message.getString("Text").endsWith(" " + password));
				to.append(message.getString("To")).append(' ');
			}
		}
		return to.toString();
	}
}
