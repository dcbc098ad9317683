/*
 * Launches the app from its first screen against the tests' REST server and checks what the start
 * does: stores this year's holidays as a device setting, arms an alarm, and opens the login screen
 * whose document-type spinner the server fills. Holidays already stored are used instead of the
 * server's, and with the server stopped the start shows an error and stays.
 */
package evdedor.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.Spinner;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;

import evdedor.com.controller.activities.LoginActivity;
import evdedor.com.controller.alarms.AlarmManagerBroadcastReceiver;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.data.DbManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Setting;
import replacement.ReplacementServer;

/**
 * J1: opening the app.
 */
public class StartTest extends AppTest {

	/**
	 * "Holidays-" has nine characters, so substring(9) yields the year digits.
	 */
	private static final String HOLIDAYS = "Holidays-" + Calendar.getInstance().get(Calendar.YEAR);

	@Test
	public void theStartStoresThisYearsHolidaysArmsTheAlarmAndOpensLoginWithTheTypes() throws Exception {
		Activity splash = launch();
		assertNull(splash.getActionBar());
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's PendingIntent must target this receiver.
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm()
				.operation).getSavedIntent().getComponent().getClassName());

		waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity login = next(splash);
		assertEquals(LoginActivity.class, login.getClass());
		Setting stored = DbManager.selectSettingByName(login, HOLIDAYS);
		JSONArray holidays = new JSONArray(stored.getValue());
		// The stored JSON array has one entry per server holiday, and GlobalObjects holds the same
		// count.
		assertEquals(server.data().table("holidays").length(), holidays.length());
		assertEquals(holidays.length(), GlobalObjects.getHolidaysList().length);
		assertTrue(holidays.getString(0).startsWith(HOLIDAYS.substring(9) + "-"));

		Spinner types = login.findViewById(R.id.spn_identification);
		waitUntil("the document types", () -> types.getCount() > 1);
		// The spinner holds one entry beyond the server's types.
		assertEquals(1 + server.data().table("identificationTypes").length(), types.getAdapter().getCount());
	}

	@Test
	public void holidaysStoredOnTheDeviceAreNotAskedAgain() throws Exception {
		String year = HOLIDAYS.substring(9);
		// A single stored date for this year; after launch the list holds that date alone, parsed
		// with the app's server date format.
		DbManager.insertOrUpdateSetting(context(), -1, HOLIDAYS, "[\"" + year + "-02-02T00:00:00\"]");
		Activity splash = launch();
		waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertArrayEquals(new long[] {Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(year + "-02-02T00:00:00").getTime()},
				GlobalObjects.getHolidaysList());
	}

	@Test
	public void withoutAServerDateTheStartStopsWithAnError() throws Exception {
		// With the server stopped no server date arrives.
		server.stop();
		try {
			Activity splash = launch();
			waitUntil("an error", () -> dialog() != null);
			assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Fecha del servidor inválida"));
			assertNull(shadowOf(splash).peekNextStartedActivity());
		} finally {
			// Restarted on the same port and reassigned so the tests after this one find it.
			server = ReplacementServer.start(ReplacementServer.PORT);
		}
	}
}
