package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import evdedor.com.controller.activities.MainMenuActivity;
import evdedor.com.model.models.SubMenu;
import evdedor.com.view.SVDialog;
import replacement.ReplacementServer;

/**
 * Base of the tests: runs the app under Robolectric against the replacement server, started
 * in-process on the app's port with fresh data for each test class. The app's requests are real
 * HTTP calls in AsyncTasks, so a test waits by running the main looper until the screen shows what
 * it expects.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start(ReplacementServer.PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the manifest's launcher activity, as Android does when the app is opened.
	 */
	protected static Activity launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull("the manifest has no launcher activity", intent);
		return start(intent);
	}

	/**
	 * Creates, starts and resumes the activity that the intent names.
	 */
	protected static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the activity that the given one started last.
	 */
	protected static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
		return start(intent);
	}

	/**
	 * Waits until the activity started last is that screen (the list of started activities is the
	 * app's, so an older one may be in it still) and starts it.
	 */
	protected static Activity next(Activity from, Class<? extends Activity> screen) {
		waitUntil(screen.getSimpleName(), () -> started(from, screen));
		return next(from);
	}

	private static boolean started(Activity from, Class<? extends Activity> screen) {
		Intent sent = shadowOf(from).peekNextStartedActivity();
		return sent != null && screen.getName().equals(sent.getComponent().getClassName());
	}

	/**
	 * Runs the main looper until the condition holds; fails after 20 seconds.
	 */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				Dialog dialog = dialog();
				fail("timed out waiting for " + what + (dialog == null ? "" : "; a dialog shows:\n"
						+ screenText(dialog.getWindow().getDecorView())));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The login screen the app's start reaches, with its document types loaded.
	 */
	protected static Activity loginScreen() {
		Activity splash = launch();
		waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity login = next(splash);
		waitUntil("the document types", () -> ((Spinner) login.findViewById(R.id.spn_identification)).getAdapter() != null);
		return login;
	}

	/**
	 * Fills the login screen: for an affiliate the switch goes on, the document type of the login's
	 * 2-letter prefix is picked and the rest typed as the number; for staff the switch goes off.
	 */
	protected static void typeLogin(Activity login, String name, String password, boolean affiliate) {
		Switch isAffiliate = login.findViewById(R.id.sw_afiliate);
		if (isAffiliate.isChecked() != affiliate) {
			isAffiliate.performClick();
		}
		if (affiliate) {
			pickType(login, name.substring(0, 2));
			name = name.substring(2);
		}
		((EditText) login.findViewById(R.id.tf_user)).setText(name);
		((EditText) login.findViewById(R.id.tf_password)).setText(password);
	}

	/**
	 * Picks the document type of that code in the spinner spn_identification of a screen that lists
	 * the server's types (login, register).
	 */
	protected static void pickType(Activity screen, String code) {
		try {
			((Spinner) screen.findViewById(R.id.spn_identification)).setSelection(1 + server.data().rows("identificationTypes")
					.indexOf(server.data().find("identificationTypes", "Code", code)));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Signs in from the app's start (see typeLogin) and returns the main menu it reaches.
	 */
	protected static Activity signIn(String name, String password, boolean affiliate) {
		Activity login = loginScreen();
		typeLogin(login, name, password, affiliate);
		login.findViewById(R.id.bt_signin).performClick();
		waitUntil("the main menu", () -> started(login, MainMenuActivity.class) || dialog() instanceof SVDialog);
		assertNull("a dialog shows", dialog() instanceof SVDialog ? screenText(dialog().getWindow().getDecorView()) : null);
		return next(login);
	}

	/**
	 * Taps the main menu's row with that id as a person does (for a child, its group first if it is
	 * closed) and returns the intent the menu sends.
	 */
	protected static Intent clickMenu(Activity mainMenu, String menuId) {
		ExpandableListView list = mainMenu.findViewById(R.id.menu_list);
		ExpandableListAdapter menu = list.getExpandableListAdapter();
		for (int g = 0; g < menu.getGroupCount(); g++) {
			for (int c = -1; c < menu.getChildrenCount(g); c++) {
				SubMenu row = (SubMenu) (c < 0 ? menu.getGroup(g) : menu.getChild(g, c));
				if (menuId.equals(row.getId())) {
					if (c >= 0 && !list.isGroupExpanded(g)) {
						tap(list, ExpandableListView.getPackedPositionForGroup(g), ((SubMenu) menu.getGroup(g)).getName());
					}
					tap(list, c < 0 ? ExpandableListView.getPackedPositionForGroup(g) : ExpandableListView.getPackedPositionForChild(g, c), row.getName());
					Intent sent = shadowOf(mainMenu).getNextStartedActivity();
					assertNotNull(menuId + " started no activity", sent);
					return sent;
				}
			}
		}
		throw new AssertionError("the menu has no " + menuId);
	}

	/**
	 * Taps the main menu's row with that id (see clickMenu) and returns the screen it opens.
	 */
	protected static Activity openMenu(Activity mainMenu, String menuId) {
		return start(clickMenu(mainMenu, menuId));
	}

	/** Scrolls the list to the row, checks that it shows the name and clicks it. */
	private static void tap(ExpandableListView list, long packed, String name) {
		int flat = list.getFlatListPosition(packed);
		list.setSelection(flat);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		assertEquals(name, ((TextView) row.findViewById(R.id.cell_title)).getText().toString());
		list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
	}

	/**
	 * The dialog on top, or null.
	 */
	protected static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * The texts a person sees in the view and its children, one line each: texts, the hints of
	 * empty fields, and the options of spinners.
	 */
	protected static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		collectText(view, text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				shown = "[" + ((EditText) view).getHint() + "]";
			}
			if (shown.length() > 0) {
				text.append(shown).append('\n');
			}
		}
		if (view instanceof Spinner && ((Spinner) view).getAdapter() != null) {
			for (int i = 0; i < ((Spinner) view).getAdapter().getCount(); i++) {
				text.append("  - ").append(((Spinner) view).getAdapter().getItem(i)).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
