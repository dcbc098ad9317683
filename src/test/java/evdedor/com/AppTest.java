package evdedor.com;

import static org.junit.Assert.assertNotNull;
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
