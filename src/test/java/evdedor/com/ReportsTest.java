package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;

import evdedor.com.view.SVDialog;

/**
 * J23: the indicator reports, from the main menu of a signed-in staff user through the report
 * forms and the date picker to the report screen, its page and the rows of the replacement server.
 * The WebView runs no JavaScript here: a test reads the page loaded and the rows handed to its
 * disableSection(json), and shows them as the page's table does.
 */
public class ReportsTest extends AppTest {

	private static final String M = "Mobile.Module.Views.";

	@Test
	public void j23anOutpatientReportShowsTheAppointmentsRequestedInThePeriodPerService() throws Exception {
		Activity form = openMenu(signIn("operador1", "Clave2025", false), M + "DashboardAppo.AppointmentsAmbulatory");
		assertEquals("Citas Ambulatorias\nElija las fechas del periodo que quiere consultar\nFecha desde\nFecha\nFecha hasta\nFecha\nBuscar\n",
				screenText(form.findViewById(android.R.id.content)));
		Activity report = search(form, -12, -9, null);
		assertEquals("Citas Ambulatorias", text(report, R.id.tv_report_title));
		assertEquals("CARDIOLOGÍA|0|1|0|1\nGINECOLOGÍA|1|0|1|2\nIMÁGENES DIAGNÓSTICAS|0|1|0|1\nPSICOLOGÍA|0|1|0|1\n",
				table(report, "ambulatoryReport.html"));
		assertEquals("ic_back_disable ic_next_disable", arrows(report));
	}

	@Test
	public void j23aFirstLevelReportShowsTheServicesSlotsOfThePeriodPerIps() throws Exception {
		Activity form = openMenu(signIn("operador1", "Clave2025", false), M + "DashboardFL.MedicalDates");
		assertEquals("  - Servicios...\n  - MEDICINA GENERAL\n  - ODONTOLOGÍA\n", screenText(form.findViewById(R.id.spn_service)));
		// One day, two days ago: its end is taken whole, a cancelled slot counts and frees its hour again.
		Activity report = search(form, -2, -2, "MEDICINA GENERAL");
		assertEquals("Citas Médicas - Medicina General", text(report, R.id.tv_report_title));
		assertEquals("IPS SALUD CENTRAL CHAPINERO|15|0|1\nUNIDAD DE SALUD LA AMÉRICA|15|0|0\n", table(report, "firstLevelAssignedReport.html"));
	}

	@Test
	public void theTimeAndCancelReportsCountWhatHappenedInThePeriod() throws Exception {
		Activity menu = signIn("operador1", "Clave2025", false);
		// Assigned in the period and still so: average days from authorization to attention.
		assertEquals("CARDIOLOGÍA|3|13\nIMÁGENES DIAGNÓSTICAS|1|8\nPSICOLOGÍA|1|7\n",
				table(search(openMenu(menu, M + "DashboardAppo.AppoAssignedvsTime"), -10, -3, null), "ambulatoryAssignedReport.html"));
		assertEquals("CARDIOLOGÍA|1|9\nPSICOLOGÍA|1|7\n",
				table(search(openMenu(menu, M + "DashboardTM.TMAssignedvsCanceled"), -10, -3, null), "telemedicineAssignReport.html"));
		// Telemedicine still pending, authorized in the period: average days waiting until today.
		assertEquals("CARDIOLOGÍA|1|6\nPSICOLOGÍA|1|3\n",
				table(search(openMenu(menu, M + "DashboardTM.TMPendingvsCanceled"), -7, -1, null), "telemedicinePendingReport.html"));
		// The service's assigned and cancelled appointments per day.
		assertEquals(day(-5) + "|1|0\n" + day(-3) + "|1|0\n" + day(-2) + "|0|1\n" + day(-1) + "|0|1\n",
				table(search(openMenu(menu, M + "DashboardFL.FLAssignedvsCanceled"), -5, -1, "MEDICINA GENERAL"), "firstLevelCanceledReport.html"));
	}

	@Test
	public void thePeriodIsPickedWithinTheLastYearAndAnEmptyOneSaysSo() throws Exception {
		Activity form = openMenu(signIn("operador1", "Clave2025", false), M + "DashboardAppo.AppoAssignedvsTime");
		click(form, "Buscar");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Complete la información e intente de nuevo"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();

		// The pickers offer the last year up to today: a day before it gives its first day.
		Intent since = pick(form, R.id.bt_date, 10, -400);
		assertEquals(midnight(-365), since.getLongExtra("minDate", 0));
		assertEquals(day(0), day(since.getLongExtra("maxDate", 0)));
		assertEquals(shown(-365), text(form, R.id.et_date));
		// The start bounds the end from below (an earlier end gives the start) and the end the start from above.
		pick(form, R.id.bt_date, 10, -300);
		assertEquals(midnight(-300), pick(form, R.id.bt_date2, 14, -400).getLongExtra("minDate", 0));
		assertEquals(shown(-300), text(form, R.id.et_date2));
		// With the end on the start's day, the start picker opens again.
		assertEquals(midnight(-300), pick(form, R.id.bt_date, 10, -300).getLongExtra("maxDate", 0));
		pick(form, R.id.bt_date2, 14, -290);
		assertEquals(midnight(-290), pick(form, R.id.bt_date, 10, -295).getLongExtra("maxDate", 0));

		click(form, "Buscar");
		Activity report = opened(form, 0);
		waitUntil("the answer", () -> dialog() instanceof SVDialog);
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("No hay resultados para la consulta"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		assertTrue(report.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(report).getResultCode());
		handBack(form, report, Activity.RESULT_CANCELED, null);
		// The form starts again: no dates, the last year up to today.
		assertEquals("Fecha desde", text(form, R.id.et_date));
		assertEquals(day(0), day(pick(form, R.id.bt_date, 10, 0).getLongExtra("maxDate", 0)));
	}

	@Test
	public void thePendingReportOpensFromTheMenuAndPagesBetweenItsFirstAndLastPage() throws Exception {
		Activity report = openMenu(signIn("operador1", "Clave2025", false), M + "DashboardAppo.AppoAverange48Hours");
		assertEquals("Citas Pendientes", text(report, R.id.tv_report_title));
		// Pending for more than 48 hours since authorized, the oldest first: 20 rows a page.
		String page1 = table(report, "pending48Report.html");
		String[] first = page1.split("\n");
		assertEquals(20, first.length);
		assertTrue(first[0], first[0].startsWith("70004|GINECOLOGÍA|CLÍNICA SALUD MATERNA|" + day(-9) + "T16:40:00|"));
		assertTrue(first[19], first[19].startsWith("70006|FISIOTERAPIA|CENTRO MÉDICO SALUD Y VIDA|" + day(-7) + "T10:00:00|"));
		assertEquals("ic_back_disable ic_next", arrows(report));
		report.findViewById(R.id.bt_prev).performClick();
		assertNull("no request before the first page", dialog());

		report.findViewById(R.id.bt_next).performClick();
		List<String> requests = requests(table(report, "pending48Report.html"));
		// 70003 was authorized two days ago at 08:45, so it is there once its 48 hours are up; 70005 and 70050 wait a day.
		assertEquals("[70006, 70006, 70006, 70061, 70001, 70060, 70002]", requests.subList(0, 7).toString());
		assertFalse(requests.contains("70005") || requests.contains("70050"));
		assertEquals("ic_back ic_next_disable", arrows(report));
		report.findViewById(R.id.bt_next).performClick();
		assertNull("no request past the last page", dialog());

		report.findViewById(R.id.bt_prev).performClick();
		assertEquals(requests(page1), requests(table(report, "pending48Report.html")));
		assertEquals("ic_back_disable ic_next", arrows(report));
	}

	// ---- helpers

	/** Picks the period (days from today) and the service (unless null) on a report form and returns the report it opens. */
	private static Activity search(Activity form, int from, int to, String service) {
		pick(form, R.id.bt_date, 10, from);
		pick(form, R.id.bt_date2, 14, to);
		if (service != null) {
			Spinner services = form.findViewById(R.id.spn_service);
			for (int i = 0; i < services.getCount(); i++)
				if (service.equals(services.getItemAtPosition(i))) services.setSelection(i);
		}
		click(form, "Buscar");
		return opened(form, 0);
	}

	/** Opens the form's date picker with the button, sets the day (the picker keeps it within its bounds), accepts and hands the result back; returns the intent that opened the picker. */
	private static Intent pick(Activity form, int button, int requestCode, int days) {
		form.findViewById(button).performClick();
		Activity picker = opened(form, requestCode);
		LocalDate day = LocalDate.now().plusDays(days);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		click(picker, "Aceptar");
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker.getIntent();
	}

	/**
	 * Waits until the report loads the page, tells it the page has loaded as Android does, and
	 * returns what its table then shows as report.js fills it: a line a row handed to
	 * disableSection, the cells of the page's columns (data-key) joined by "|".
	 */
	private static String table(Activity report, String page) throws Exception {
		WebView web = report.findViewById(R.id.webView);
		String url = "file:///android_asset/report/" + page;
		waitUntil(page, () -> url.equals(shadowOf(web).getLastLoadedUrl()));
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		Matcher call = Pattern.compile("javascript:disableSection\\('(.*)'\\);").matcher(shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl(), call.matches());
		JSONArray rows = new JSONArray(Pattern.compile("\\\\u([0-9a-f]{4})").matcher(call.group(1))
				.replaceAll(u -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16)))));
		List<String> columns = new ArrayList<String>();
		Matcher key = Pattern.compile("data-key=\"([^\"]+)\"").matcher(new String(context().getAssets().open("report/" + page).readAllBytes(),
				StandardCharsets.UTF_8));
		while (key.find()) columns.add(key.group(1));
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.length(); i++)
			for (int c = 0; c < columns.size(); c++)
				shown.append(rows.getJSONObject(i).get(columns.get(c))).append(c + 1 < columns.size() ? "|" : "\n");
		return shown.toString();
	}

	/** The first column of a table: the request numbers of the pending report. */
	private static List<String> requests(String table) {
		List<String> requests = new ArrayList<String>();
		for (String row : table.split("\n")) requests.add(row.split("\\|")[0]);
		return requests;
	}

	/** The drawables the page arrows show, previous then next. */
	private static String arrows(Activity report) {
		return background(report, R.id.bt_prev) + " " + background(report, R.id.bt_next);
	}

	private static String background(Activity screen, int id) {
		return screen.getResources().getResourceEntryName(shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId());
	}

	private static String day(int days) {
		return LocalDate.now().plusDays(days).toString();
	}

	private static String day(long millis) {
		return java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toString();
	}

	/**
	 * Today's date that many days away, at midnight; -365 is the day the report forms take for a
	 * year ago: this month and day of last year, 29 February rolling on to 1 March.
	 */
	private static long midnight(int days) {
		LocalDate today = LocalDate.now();
		LocalDate day = days == -365 ? today.withDayOfMonth(1).minusYears(1).plusDays(today.getDayOfMonth() - 1) : today.plusDays(days);
		return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** That day as the form shows it. */
	private static String shown(int days) {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(midnight(days)));
	}
}
