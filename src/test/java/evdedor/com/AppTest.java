package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import evdedor.com.controller.activities.MainMenuActivity;
import evdedor.com.model.models.SubMenu;
import evdedor.com.view.SVCalendarAdapter;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVProgressDialog;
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
		// The notifications spinners reset themselves from their own listeners.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("robolectric.useRealSpinnerSelection");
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
		waitUntil("the document types", () -> ((Spinner) login.findViewById(R.id.spn_identification)).getCount() > 1);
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

	/** Types the text into the screen's field of that id. */
	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text of the screen's view of that id. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the view's child of that id (a list's row, say). */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the last view of the screen that shows the text: where there are more, as on the
	 * first-level forms, the form's own button comes after the pickers'.
	 */
	protected static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no " + text + " on " + screen.getClass().getSimpleName(), found.isEmpty());
		found.get(found.size() - 1).performClick();
	}

	/** Taps the list's row at that position. */
	protected static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** On the form, searches the IPS by name and picks the first found. */
	protected static void pickIps(Activity form, String name) {
		form.findViewById(R.id.btn_search_ips).performClick();
		Activity query = opened(form, 12);
		type(query, R.id.et_ips_name, name);
		click(query, "Buscar");
		Activity results = waitOpened(query, 12);
		pick(results.findViewById(R.id.result_queries_list), 0);
		handBack(query, results);
		handBack(form, query);
	}

	/** On the form, searches the affiliate by document (the first type) and picks the first found. */
	protected static void pickAffiliate(Activity form, String number) {
		form.findViewById(R.id.btn_search_affiliate).performClick();
		Activity query = opened(form, 13);
		((Spinner) query.findViewById(R.id.spn_identification)).setSelection(1);
		type(query, R.id.et_id_num, number);
		click(query, "Buscar");
		Activity results = waitOpened(query, 13);
		pick(results.findViewById(R.id.result_queries_list), 0);
		handBack(query, results);
		handBack(form, query);
	}

	/** Waits for the list to show a row of that title and taps it. */
	protected static void row(ListView list, String title) {
		waitUntil(title, () -> list.getAdapter() != null && position(list, title) >= 0);
		pick(list, position(list, title));
	}

	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list), R.id.cell_title).equals(title)) return i;
		return -1;
	}

	/** Selects the spinner's option of that text, runs the main looper and checks it is selected. */
	protected static void choose(Activity screen, int spinner, String option) {
		Spinner s = screen.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++) {
			if (option.equals(s.getItemAtPosition(i).toString())) {
				s.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(option, s.getSelectedItem().toString());
	}

	/**
	 * Scrolls to the last row until the screen asks for no more: a page asked for shows the progress
	 * dialog until it is in. Returns the rows then shown.
	 */
	protected static int scrollToTheEnd(ListView list) {
		while (true) {
			int count = list.getCount();
			list.setSelection(count - 1);
			shadowOf(Looper.getMainLooper()).idle();
			waitUntil("the next page", () -> !(dialog() instanceof SVProgressDialog));
			if (list.getCount() == count) {
				return count;
			}
		}
	}

	/** Starts the activity that the screen started for a result last, checking the request code. */
	protected static Activity opened(Activity from, int requestCode) {
		IntentForResult sent = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", sent);
		assertEquals(sent.intent.toString(), requestCode, sent.requestCode);
		return start(sent.intent);
	}

	/**
	 * Waits until the screen started for a result last is one of that request code (under it may lie
	 * the plain starts of sign-in and menu, request code -1) and starts it.
	 */
	protected static Activity waitOpened(Activity from, int requestCode) {
		waitUntil("the next screen", () -> shadowOf(from).peekNextStartedActivityForResult() != null
				&& shadowOf(from).peekNextStartedActivityForResult().requestCode == requestCode);
		return opened(from, requestCode);
	}

	/** Hands a finished screen's result back to the screen that opened it, as Android does; returns the result. */
	protected static Intent handBack(Activity opener, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
		return handBack(opener, finished, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Hands that result back for the screen to the screen that opened it; returns the result. */
	protected static Intent handBack(Activity opener, Activity finished, int resultCode, Intent result) {
		shadowOf(opener).receiveResult(finished.getIntent(), resultCode, result);
		return result;
	}

	/** The calendar's cell of that day of the shown month, as the grid makes it. */
	protected static View cell(GridView grid, int day) {
		for (int i = 0; i < grid.getCount(); i++) {
			String[] item = ((String) grid.getItemAtPosition(i)).split("-");
			if (!item[1].equals("INVISIBLE") && item[0].equals(String.valueOf(day))) {
				return grid.getAdapter().getView(i, null, grid);
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** How the calendar's day shows: VISIBLE (available), INACTIVE (unavailable) or HOLIDAY. */
	protected static Object state(GridView grid, int day) {
		return ((ViewGroup) cell(grid, day)).getChildAt(0).getTag();
	}

	/** Clicks on the calendar the first available day after the given one (next months too); returns it. */
	protected static Calendar clickDay(Activity picker, Calendar after) {
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		GridView grid = picker.findViewById(R.id.gridView1);
		waitUntil("the calendar", () -> grid.getAdapter() != null);
		while (true) {
			String[] month = text(picker, R.id.textView_month).split(" ");
			Calendar day = Calendar.getInstance();
			day.clear();
			day.set(Integer.parseInt(month[1]), Arrays.asList(SVCalendarAdapter.ISVCalendarAdapterConstants.months).indexOf(month[0]), 1);
			for (int i = 0; i < grid.getCount(); i++) {
				String[] item = ((String) grid.getItemAtPosition(i)).split("-");
				if (item[1].equals("INVISIBLE")) {
					continue;
				}
				day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(item[0]));
				View cell = grid.getAdapter().getView(i, null, grid);
				if ("VISIBLE".equals(((ViewGroup) cell).getChildAt(0).getTag()) && ymd.format(day.getTime()).compareTo(ymd.format(after.getTime())) > 0) {
					cell.performClick();
					return day;
				}
			}
			String shown = text(picker, R.id.textView_month);
			picker.findViewById(R.id.img_nextMonth).performClick();
			waitUntil("the next month", () -> !text(picker, R.id.textView_month).equals(shown));
		}
	}

	/** The list of hours the calendar shows for the day clicked. */
	protected static ListView hours() {
		waitUntil("the hours", () -> dialog() != null && dialog().findViewById(R.id.result_queries_list) != null);
		return dialog().findViewById(R.id.result_queries_list);
	}
}
