package evdedor.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;

/**
 * The start (README): opens the app as Android does, under Robolectric, against the replacement
 * server, follows the screens it opens until the login screen has the document types, and prints
 * what each screen shows. Not part of the test suite.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		Activity splash = launch();
		print(splash);
		waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity login = next(splash);
		Spinner types = login.findViewById(R.id.spn_identification);
		waitUntil("the document types", () -> types.getAdapter() != null && types.getAdapter().getCount() > 1);
		print(login);
		// The types spinner shows once "affiliate" is switched on; its options are loaded already.
		System.out.println("(document types)");
		for (int i = 1; i < types.getAdapter().getCount(); i++) {
			System.out.println("  - " + types.getAdapter().getItem(i));
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n"
				+ screenText(screen.getWindow().getDecorView()));
	}
}
