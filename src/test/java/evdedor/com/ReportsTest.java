package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.net.HttpURLConnection;
import java.net.URL;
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
import org.json.JSONObject;
import org.junit.Test;

import evdedor.com.model.connection.ConnectionUtils;
import evdedor.com.view.SVDialog;
import replacement.ReplacementServer;

/**
 * J23: the indicator reports, from the main menu of a signed-in staff user through the report
 * forms and the date picker to the report screen, its page and the rows of the replacement server.
 * The WebView runs no JavaScript here: a test reads the page loaded and the rows handed to its
 * disableSection(json), shows them as the page's table does, and checks they are the rows the
 * server answers to the report's request for the period (and service) picked.
 */
public class ReportsTest extends AppTest {

	private static final String M = "Mobile.Module.Views.", PENDING = "pending48Report.html";

	@Test
	public void j23anOutpatientReportShowsTheServersRowsForThePeriodPicked() throws Exception {
		Activity form = openMenu(signIn("operador1", "Clave2025", false), M + "DashboardAppo.AppointmentsAmbulatory");
		assertEquals("Citas Ambulatorias\nElija las fechas del periodo que quiere consultar\nFecha desde\nFecha\nFecha hasta\nFecha\nBuscar\n",
				screenText(form.findViewById(android.R.id.content)));
		Activity report = search(form, -12, -9, null);
		assertEquals("Citas Ambulatorias", text(report, R.id.tv_report_title));
		showsTheAnswer(report, "ambulatoryReport.html", "Outpatient", body(-12, -9));
		assertEquals("ic_back_disable ic_next_disable", arrows(report));
	}

	@Test
	public void j23aFirstLevelReportShowsTheServersRowsForThePeriodAndServicePicked() throws Exception {
		Activity form = openMenu(signIn("operador1", "Clave2025", false), M + "DashboardFL.MedicalDates");
		assertEquals("  - Servicios...\n  - MEDICINA GENERAL\n  - ODONTOLOGÍA\n", screenText(form.findViewById(R.id.spn_service)));
		Activity report = search(form, -2, -2, "MEDICINA GENERAL");
		assertEquals("Citas Médicas - Medicina General", text(report, R.id.tv_report_title));
		showsTheAnswer(report, "firstLevelAssignedReport.html", "FirstLevel", body(-2, -2).put("ServiceId", "1"));
	}

	@Test
	public void theTimeAndCancelReportsShowTheServersRowsForThePeriodPicked() throws Exception {
		Activity menu = signIn("operador1", "Clave2025", false);
		showsTheAnswer(search(openMenu(menu, M + "DashboardAppo.AppoAssignedvsTime"), -10, -3, null), "ambulatoryAssignedReport.html",
				"Outpatient/OutpatientAssignedTime" + period(-10, -3), null);
		showsTheAnswer(search(openMenu(menu, M + "DashboardTM.TMAssignedvsCanceled"), -10, -3, null), "telemedicineAssignReport.html",
				"TeleMedicina/TimesAssignedTelemedicina" + period(-10, -3), null);
		showsTheAnswer(search(openMenu(menu, M + "DashboardTM.TMPendingvsCanceled"), -7, -1, null), "telemedicinePendingReport.html",
				"TeleMedicina/TimesPendingTelemedicina" + period(-7, -1), null);
		showsTheAnswer(search(openMenu(menu, M + "DashboardFL.FLAssignedvsCanceled"), -5, -1, "MEDICINA GENERAL"), "firstLevelCanceledReport.html",
				"FirstLevel/AssignedVSCancelled/ServiceId/1" + period(-5, -1), null);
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
		// 20 rows a page, the server's; their hours since authorized grow as the test runs, so the requests are compared.
		List<String> page1 = requests(handed(report, PENDING));
		assertEquals(20, page1.size());
		assertEquals(requests(answer("Outpatient/AttentionTime/Page/1", null)), page1);
		assertEquals("ic_back_disable ic_next", arrows(report));
		report.findViewById(R.id.bt_prev).performClick();
		assertNull("no request before the first page", dialog());

		report.findViewById(R.id.bt_next).performClick();
		assertEquals(requests(answer("Outpatient/AttentionTime/Page/2", null)), requests(handed(report, PENDING)));
		assertEquals("ic_back ic_next_disable", arrows(report));
		report.findViewById(R.id.bt_next).performClick();
		assertNull("no request past the last page", dialog());

		report.findViewById(R.id.bt_prev).performClick();
		assertEquals(page1, requests(handed(report, PENDING)));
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

	/** Checks that the report's page shows the rows the server answers to the request of that path (a GET, or a POST of the body). */
	private static void showsTheAnswer(Activity report, String page, String path, JSONObject body) throws Exception {
		assertEquals(table(page, answer(path, body)), table(page, handed(report, page)));
	}

	/**
	 * Waits until the report loads the page, tells it the page has loaded as Android does, and
	 * returns the rows then handed to disableSection.
	 */
	private static JSONArray handed(Activity report, String page) throws Exception {
		WebView web = report.findViewById(R.id.webView);
		String url = "file:///android_asset/report/" + page;
		waitUntil(page, () -> url.equals(shadowOf(web).getLastLoadedUrl()));
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		Matcher call = Pattern.compile("javascript:disableSection\\('(.*)'\\);").matcher(shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl(), call.matches());
		return new JSONArray(Pattern.compile("\\\\u([0-9a-f]{4})").matcher(call.group(1))
				.replaceAll(u -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16)))));
	}

	/** The rows the server answers the signed-in user to the dashboard request of that path: a GET, or a POST of the body. */
	private static JSONArray answer(String path, JSONObject body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + ReplacementServer.PORT + "/api/v1/dashboard/" + path).openConnection();
		http.setRequestProperty("Authorization", ConnectionUtils.getAuthorizationHeader());
		if (body != null) {
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		answer.remove("Page");
		return answer.getJSONArray(answer.keys().next());
	}

	/** What the page's table shows of the rows as report.js fills it: a line a row, the cells of the page's columns (data-key) joined by "|". */
	private static String table(String page, JSONArray rows) throws Exception {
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

	/** The first column of the pending report's rows as its page shows them: the request numbers. */
	private static List<String> requests(JSONArray rows) throws Exception {
		List<String> requests = new ArrayList<String>();
		for (String row : table(PENDING, rows).split("\n")) requests.add(row.split("\\|")[0]);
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

	/** The period's days from today (-365: the same day a year ago) in a dashboard path: ".../StartDate/{from}/EndDate/{to}/Page/1". */
	private static String period(int from, int to) {
		return "/StartDate/" + day(from) + "/EndDate/" + day(to) + "/Page/1";
	}

	/** The period's days from today in a dashboard request's body, page 1. */
	private static JSONObject body(int from, int to) throws Exception {
		return new JSONObject().put("StartDate", day(from)).put("EndDate", day(to)).put("Page", "1");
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
