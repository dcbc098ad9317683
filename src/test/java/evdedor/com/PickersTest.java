/*
 * Robolectric tests that drive the app's shared pickers from the forms that open them. Each test
 * signs in, opens a menu entry, taps a button, and drives the picker started for a request code:
 * 12 for the IPS search, 13 for the affiliate search, 11 for the address, 10 for the date picker
 * and the calendar, and 0 for the booking form. It then hands the picker's result back and reads
 * it in the form. Where a picker opens a results screen, results go back to the picker first and
 * then the picker goes back to the form. Two tests change the shared server's data: one restores
 * the IPS rows it edits, and calendarOf adds professionals and free slots.
 */
package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

import evdedor.com.controller.activities.ambulatory.AmbulatoryResultQueryActivity;
import evdedor.com.model.Utils;
import evdedor.com.model.data.DbManager;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.IPS;
import replacement.Data;

/**
 * J7-J11: the shared search and picker screens, opened from the app's own forms after signing in
 * (the outpatient search and booking, a report filter, the agenda form, the affiliate's request),
 * and what they hand back read in those forms.
 */
public class PickersTest extends AppTest {

	/**
	 * Prefix of the menu entry names given to openMenu; each test appends the screen's own name.
	 */
	private static final String M = "Mobile.Module.Views.";

	/** ControllerUtils.buildAddress leaves two blanks where the main quadrant is left out. */
	private static final String ADDRESS = "Carrera 15 bis B  # 119 A - 43 Norte";

	@Test
	public void j7anIpsIsFoundPagedAndPickedIntoTheOutpatientSearch() {
		// The search's IPS button shows once an affiliate is picked.
		Activity query = outpatientSearch();
		pickAffiliate(query, "80123456");

		query.findViewById(R.id.btn_search_ips).performClick();
		// Request code 12 identifies the IPS search; the results screen it starts is awaited under
		// the same code.
		Activity ips = opened(query, 12);
		type(ips, R.id.et_ips_name, "salud");
		click(ips, "Buscar");
		Activity results = waitOpened(ips, 12);
		assertEquals("salud", text(results, R.id.tv_header1));
		ListView list = results.findViewById(R.id.result_queries_list);
		assertEquals(20, list.getCount());
		assertEquals(22, scrollToTheEnd(list));
		assertEquals(22, distinct(list));
		// Index 21 is the last of the 22 rows, so the pick comes from the second page.
		pick(list, 21);
		// The results go back to the IPS search first; only then can the search hand its choice on
		// to the form.
		handBack(ips, results);
		handBack(query, ips);
		// The form shows the ID and the name in two fields, joined here with one space.
		assertEquals("860102216 UNIDAD DE SALUD INFANTIL", text(query, R.id.tv_ips_id) + " " + text(query, R.id.tv_ips_name));
	}

	@Test
	public void j8anAffiliateIsFoundPagedAndPickedIntoTheOutpatientSearch() {
		Activity query = outpatientSearch();
		query.findViewById(R.id.btn_search_affiliate).performClick();
		// The affiliate search uses request code 13, so it is told apart from the IPS search's 12.
		Activity affiliates = opened(query, 13);
		type(affiliates, R.id.et_last_name, "rodríguez");
		click(affiliates, "Buscar");
		Activity results = waitOpened(affiliates, 13);
		assertEquals("rodríguez", text(results, R.id.tv_header1));
		ListView list = results.findViewById(R.id.result_queries_list);
		assertEquals(20, list.getCount());
		// 23 rows after scrolling, all distinct, so the last index picked below is 22.
		assertEquals(23, scrollToTheEnd(list));
		assertEquals(23, distinct(list));
		pick(list, 22);
		handBack(affiliates, results);
		handBack(query, affiliates);
		assertEquals("MS 5551234 RODRÍGUEZ SAMUEL", text(query, R.id.tv_afiliate_id) + " " + text(query, R.id.tv_afiliate_name));
	}

	@Test
	public void theAffiliateSearchNeedsAFilterSaysWhenNoneIsFoundAndNarrowsByTheMoreFilters() {
		Activity query = outpatientSearch();
		query.findViewById(R.id.btn_search_affiliate).performClick();
		Activity affiliates = opened(query, 13);
		// A document type alone is no filter.
		((Spinner) affiliates.findViewById(R.id.spn_identification)).setSelection(1);
		click(affiliates, "Buscar");
		// The warning dialog is read from its whole decor view, so the message is found wherever
		// the dialog puts it.
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Debe ingresar al menos un filtro de búsqueda"));
		// Nothing opened for a result since the menu opened the search.
		assertEquals(-1, shadowOf(affiliates).peekNextStartedActivityForResult().requestCode);
		dialog().findViewById(R.id.bt_dialog_ok).performClick();

		type(affiliates, R.id.et_last_name, "ninguno");
		click(affiliates, "Buscar");
		// An empty answer still opens the results screen, which warns, cancels and goes back.
		emptyResultGoesBack(affiliates, 13);
		// After an empty answer the surname is cleared, so the next search starts from an empty
		// field.
		assertEquals("", text(affiliates, R.id.et_last_name));

		// The names behind "more filters" narrow the surnames.
		assertEquals(View.GONE, affiliates.findViewById(R.id.ll_filters).getVisibility());
		click(affiliates, "Más filtros");
		assertEquals(View.VISIBLE, affiliates.findViewById(R.id.ll_filters).getVisibility());
		assertEquals("Menos filtros", text(affiliates, R.id.tv_more));
		type(affiliates, R.id.et_last_name, "rodriguez");
		type(affiliates, R.id.et_first_name, "juan");
		click(affiliates, "Buscar");
		// "rodriguez" without its accent still matches, and the first name narrows the surname's
		// rows to the single affiliate AF003.
		ListView list = waitOpened(affiliates, 13).findViewById(R.id.result_queries_list);
		assertEquals(1, list.getCount());
		assertEquals("AF003", ((Affiliate) list.getItemAtPosition(0)).getAffiliareId());
	}

	@Test
	public void theIpsSearchNeedsAFilterSaysWhenNoneIsFoundAndPagesTheFirstLevelOnes() throws Exception {
		// The agenda form opens the same IPS search under the same request code 12.
		Activity create = openMenu(signIn("operador1", "Clave2025", false), M + "MedicalDates.LoadAgendaDate");
		create.findViewById(R.id.btn_search_ips).performClick();
		Activity query = opened(create, 12);
		click(query, "Buscar");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Debe ingresar al menos un filtro de búsqueda"));
		// Nothing opened for a result since the menu opened the agenda form.
		assertEquals(-1, shadowOf(query).peekNextStartedActivityForResult().requestCode);
		dialog().findViewById(R.id.bt_dialog_ok).performClick();

		type(query, R.id.et_ips_name, "ninguna");
		click(query, "Buscar");
		emptyResultGoesBack(query, 12);
		assertEquals("", text(query, R.id.et_ips_name));
		// A '$' in the name is sent as typed.
		type(query, R.id.et_ips_name, "ninguna $1");
		click(query, "Buscar");
		emptyResultGoesBack(query, 12);

		// More than a page of first-level IPS: every one but IPS007 becomes "Capita" for this test.
		ArrayList<Boolean> capita = new ArrayList<Boolean>();
		// Each row's original flag is saved in list order, so the finally block can restore it by
		// index.
		for (JSONObject ips : server.data().rows("ips")) {
			capita.add(ips.getBoolean("Capita"));
			ips.put("Capita", !ips.getString("IpsId").equals("IPS007"));
		}
		try {
			type(query, R.id.et_ips_name, "salud");
			click(query, "Buscar");
			ListView list = waitOpened(query, 12).findViewById(R.id.result_queries_list);
			// 21 rows arrive after scrolling, more than a 20-row page, and IPS007 is not among
			// them.
			assertEquals(21, scrollToTheEnd(list));
			assertEquals(21, distinct(list));
			for (int i = 0; i < list.getCount(); i++)
				assertFalse("IPS007".equals(((IPS) list.getItemAtPosition(i)).getIpsID()));
		} finally {
			// Restoring inside finally keeps the changed flags from reaching later tests, even
			// when an assertion fails.
			for (int i = 0; i < capita.size(); i++)
				server.data().rows("ips").get(i).put("Capita", capita.get(i));
		}
	}

	@Test
	public void j9anAddressIsBuiltFromItsPartsIntoTheBookingAndOpensAgainWithThem() {
		// The address picker opens from the booking form under request code 11.
		Activity assign = booking();
		assign.findViewById(R.id.bt_address).performClick();
		Activity picker = opened(assign, 11);
		// No main quadrant is chosen, which is why ADDRESS holds two blanks.
		choose(picker, R.id.sp_way_type, "Carrera");
		type(picker, R.id.et_num_main_way, "15");
		((CheckBox) picker.findViewById(R.id.ch_main_bis)).setChecked(true);
		choose(picker, R.id.sp_main_letter, "B");
		type(picker, R.id.et_num_secondary_way, "119");
		choose(picker, R.id.sp_secondary_letter, "A");
		type(picker, R.id.et_plate, "43");
		choose(picker, R.id.sp_secondary_quadrant, "Norte");
		// The focus leaves the plate field and moves to the main way number; the preview is then
		// awaited rather than read at once.
		picker.findViewById(R.id.et_plate).requestFocus();
		picker.findViewById(R.id.et_num_main_way).requestFocus();
		waitUntil("the preview", () -> text(picker, R.id.et_address_build_viewer).equals(ADDRESS));
		click(picker, "Aceptar");
		handBack(assign, picker);
		assertEquals(ADDRESS, text(assign, R.id.et_address));

		// Tapping the address opens the picker on its parts.
		assign.findViewById(R.id.et_address).performClick();
		// The picker reopens on the parsed parts. The main quadrant shows its first entry
		// "Norte/Sur..." because none was chosen.
		Activity again = opened(assign, 11);
		assertEquals("Carrera", chosen(again, R.id.sp_way_type));
		assertEquals("B", chosen(again, R.id.sp_main_letter));
		assertEquals("Norte/Sur...", chosen(again, R.id.sp_main_quadrant));
		assertEquals("A", chosen(again, R.id.sp_secondary_letter));
		assertEquals("Norte", chosen(again, R.id.sp_secondary_quadrant));
		assertEquals("119", text(again, R.id.et_num_secondary_way));
		waitUntil("the preview", () -> text(again, R.id.et_address_build_viewer).equals(ADDRESS));
	}

	@Test
	public void anAddressWithoutItsPlateIsRefused() {
		Activity assign = booking();
		assign.findViewById(R.id.bt_address).performClick();
		Activity picker = opened(assign, 11);
		// The street type, main number and secondary number are given, but no plate.
		choose(picker, R.id.sp_way_type, "Calle");
		type(picker, R.id.et_num_main_way, "63");
		type(picker, R.id.et_num_secondary_way, "13");
		click(picker, "Aceptar");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("La dirección ingresada no es válida"));
		// The refusal leaves the picker open, so the user can finish the address.
		assertFalse(picker.isFinishing());
	}

	@Test
	public void j10aDayIsPickedIntoAReportFilterAndThePickerOpensAgainOnIt() {
		// A report form opens the same date picker, under request code 10, that the calendar uses.
		Activity form = openMenu(signIn("operador1", "Clave2025", false), M + "DashboardAppo.AppointmentsAmbulatory");
		form.findViewById(R.id.bt_date).performClick();
		Activity picker = opened(form, 10);
		// The reports take days: the time is hidden.
		assertEquals(View.GONE, picker.findViewById(R.id.timePicker).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.tv_hour_title).getVisibility());
		// A day 100 days back; both Calendar and DatePicker count months from 0, so the month
		// passes across unchanged.
		Calendar pick = Calendar.getInstance();
		pick.add(Calendar.DATE, -100);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(pick.get(Calendar.YEAR), pick.get(Calendar.MONTH), pick.get(Calendar.DAY_OF_MONTH));
		click(picker, "Aceptar");
		handBack(form, picker);
		// The form shows the day as dd/MM/yyyy.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(pick.getTime()), text(form, R.id.et_date));

		form.findViewById(R.id.bt_date).performClick();
		DatePicker again = opened(form, 10).findViewById(R.id.datePicker);
		// Both sides use 0-based months, so year, month and day are compared as one string.
		assertEquals(pick.get(Calendar.YEAR) + "-" + pick.get(Calendar.MONTH) + "-" + pick.get(Calendar.DAY_OF_MONTH),
				again.getYear() + "-" + again.getMonth() + "-" + again.getDayOfMonth());
	}

	@Test
	public void j11aDayAndThenAnHourArePickedOnTheCalendarIntoTheBooking() {
		Activity assign = booking();
		assign.findViewById(R.id.bt_date).performClick();
		Activity calendar = opened(assign, 10);
		// A day after the calendar's first day (now + 20 minutes): the whole day from midnight, every 20 minutes.
		Calendar first = Calendar.getInstance();
		// The day clicked is measured from this first day of the calendar.
		first.setTimeInMillis(Utils.getGapSysdate());
		Calendar day = clickDay(calendar, first);
		ListView hours = hours();
		SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
		// Every 20 minutes over a whole day gives 24 × 3 = 72 slots. Index 71 is 71 × 20 = 1420
		// minutes, which is 23:40.
		assertEquals("00:00 23:40 72", hour.format(((AppointmentDate) hours.getItemAtPosition(0)).getDate()) + " "
				+ hour.format(((AppointmentDate) hours.getItemAtPosition(71)).getDate()) + " " + hours.getCount());
		// The slot is read before the pick, so its date can be compared with what the form shows
		// afterwards.
		AppointmentDate chosen = (AppointmentDate) hours.getItemAtPosition(27);
		pick(hours, 27);
		handBack(assign, calendar);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), new SimpleDateFormat("yyyy-MM-dd").format(chosen.getDate()));
		// The booking form shows the slot in 12-hour time with an AM/PM mark.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(chosen.getDate()), text(assign, R.id.et_date));
	}

	@Test
	public void theCalendarTellsHolidaysAndUnavailableDaysAndSkipsEmptyMonths() throws Exception {
		// A doctor free only next year: on 1 January (a holiday), 2 and 4 January and 3 March.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// The four free days are added to the server for a new doctor before the calendar opens.
		Activity picker = calendarOf("PRO003", "ANDREA PAOLA VARGAS LEÓN", year + "-01-01", year + "-01-02", year + "-01-04", year + "-03-03");
		GridView grid = picker.findViewById(R.id.gridView1);
		waitUntil("January", () -> text(picker, R.id.textView_month).equals("Enero " + year));
		// Cells 1 to 5 match the days above: day 1 is a holiday, days 2 and 4 are free (VISIBLE),
		// and days 3 and 5 are INACTIVE.
		assertEquals("HOLIDAY VISIBLE INACTIVE VISIBLE INACTIVE", state(grid, 1) + " " + state(grid, 2) + " " + state(grid, 3) + " " + state(grid, 4) + " " + state(grid, 5));
		// A holiday's number uses the secondary colour and an unavailable day's number uses gray.
		assertEquals(picker.getResources().getColor(R.color.secondary), ((TextView) ((ViewGroup) cell(grid, 1)).getChildAt(0)).getCurrentTextColor());
		assertEquals(picker.getResources().getColor(R.color.bg_gray), ((TextView) ((ViewGroup) cell(grid, 3)).getChildAt(0)).getCurrentTextColor());
		// Tapping a holiday or an unavailable day opens no dialog.
		cell(grid, 1).performClick();
		cell(grid, 3).performClick();
		assertNull(dialog());

		picker.findViewById(R.id.img_nextMonth).performClick();
		// February has no free day, so next jumps from January straight to March.
		waitUntil("March, February having no day", () -> text(picker, R.id.textView_month).equals("Marzo " + year));
		assertEquals("INACTIVE VISIBLE INACTIVE", state(grid, 2) + " " + state(grid, 3) + " " + state(grid, 4));
		picker.findViewById(R.id.img_prevMonth).performClick();
		waitUntil("January again", () -> text(picker, R.id.textView_month).equals("Enero " + year));
		// The first month is the first: back stays on it, with its holidays.
		picker.findViewById(R.id.img_prevMonth).performClick();
		// The month text does not change here, so there is nothing to wait on; running the pending
		// main-thread work is enough before reading.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Enero " + year + " HOLIDAY", text(picker, R.id.textView_month) + " " + state(grid, 1));
	}

	@Test
	public void theCalendarGoesOnIntoTheNewYearPastAnEmptyJanuary() throws Exception {
		// Free in December and then in February: next skips January once its year's holidays are in.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// December of one year and February of the next, with no free day in January.
		Activity picker = calendarOf("PRO091", "MARTA LUCÍA PEÑA ROJAS", year + "-12-01", (year + 1) + "-02-02");
		waitUntil("December", () -> text(picker, R.id.textView_month).equals("Diciembre " + year));
		picker.findViewById(R.id.img_nextMonth).performClick();
		// Going forward needs the new year's holidays; the jump still passes over the empty
		// January.
		waitUntil("February, January having no day", () -> text(picker, R.id.textView_month).equals("Febrero " + (year + 1)));
		picker.findViewById(R.id.img_prevMonth).performClick();
		waitUntil("December again", () -> text(picker, R.id.textView_month).equals("Diciembre " + year));
	}

	@Test
	public void theCalendarStopsAtALastMonthOfDecember() throws Exception {
		// Free in December only: next stays on it, before and after the new year's holidays are in.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// December is the doctor's last free month.
		Activity last = calendarOf("PRO092", "HERNÁN DARÍO GIL VELÁSQUEZ", year + "-12-01", year + "-12-03");
		waitUntil("December", () -> text(last, R.id.textView_month).equals("Diciembre " + year));
		GridView grid = last.findViewById(R.id.gridView1);
		// The second click comes after the next year's holidays are stored, and must also stay on
		// December.
		for (int i = 0; i < 2; i++) {
			last.findViewById(R.id.img_nextMonth).performClick();
			// The holidays of a year are read from the app's stored setting named "Holidays-" plus
			// that year.
			waitUntil("the holidays of " + (year + 1), () -> DbManager.selectSettingByName(last, "Holidays-" + (year + 1)) != null);
			// Cell 1 is free and cell 8 is a holiday, so December stays shown with its own states.
			assertEquals("Diciembre " + year + " VISIBLE HOLIDAY", text(last, R.id.textView_month) + " " + state(grid, 1) + " " + state(grid, 8));
		}
	}

	// ---- the forms

	/** The outpatient search of a signed-in staff user, status Pendiente picked (it enables the affiliate's search). */
	private static Activity outpatientSearch() {
		// A false last argument to signIn signs in staff; the affiliate's calendar below passes
		// true.
		Activity query = openMenu(signIn("operador1", "Clave2025", false), M + "AmbulatoryManagement");
		((Spinner) query.findViewById(R.id.spn_status)).setSelection(1);
		// Running the main looper lets the spinner's selection take effect before the form is
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		return query;
	}

	/** The booking form of the pending request 70002, from the outpatient search's result and its option "Asignar cita". */
	private static Activity booking() {
		Activity query = outpatientSearch();
		type(query, R.id.et_num_quest, "70002");
		click(query, "Consultar");
		// "Consultar" opens the results screen, which next finds by its class.
		Activity results = next(query, AmbulatoryResultQueryActivity.class);
		pick(results.findViewById(R.id.result_queries_list), 0);
		// Picking the request opens a dialog of options; option 1 is "Asignar cita", which opens
		// the booking form.
		pick(dialog().findViewById(R.id.result_queries_list), 1);
		return waitOpened(results, 0);
	}

	/**
	 * The affiliate's calendar of the doctor (added to IPS001's general medicine when new), free only
	 * on those days (yyyy-MM-dd) at 10:00.
	 */
	private static Activity calendarOf(String id, String name, String... days) throws Exception {
		Data data = server.data();
		// The professional is added only when missing, so calling this again with the same ID
		// keeps a single row.
		if (data.find("professionals", "ProfessionalId", id) == null)
			data.add("professionals", new JSONObject().put("ProfessionalId", id).put("DoctorName", name).put("ServiceId", "1").put("IpsId", "IPS001"));
		for (String day : days)
			data.add("firstLevelSlots", new JSONObject(data.find("firstLevelSlots", "ProfessionalId", "PRO001", "State", "Libre").toString())
					.put("LoadMedicalDateDetailId", data.nextId("SL")).put("ProfessionalId", id).put("DateHour", day + "T10:00:00"));
		// The affiliate's request form lists the clinics; the doctor's calendar opens under
		// request code 10 after the clinic and then the doctor are chosen.
		Activity request = openMenu(signIn("CE456789", "Afiliado123", true), M + "AssignmentMDAffiliate");
		request.findViewById(R.id.bt_clinics).performClick();
		ListView list = request.findViewById(R.id.lv_ips_result);
		row(list, "IPS SALUD CENTRAL CHAPINERO");
		row(list, name);
		return waitOpened(request, 10);
	}

	// ---- helpers

	private static void emptyResultGoesBack(Activity query, int requestCode) {
		Activity results = waitOpened(query, requestCode);
		// The warning may arrive after the results screen opens, so it is awaited.
		waitUntil("the warning", () -> dialog() != null);
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("No hay resultados para la consulta"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		// Closing the warning sets RESULT_CANCELED on the results screen.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(results).getResultCode());
		handBack(query, results);
		// A cancelled result leaves the search open for another try.
		assertFalse(query.isFinishing());
	}

	/** The number of different records in the list. */
	private static int distinct(ListView list) {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Rows that are not IPS are read as Affiliate; the two searches' lists hold one type
			// or the other.
			ids.add(row instanceof IPS ? ((IPS) row).getIpsID() : ((Affiliate) row).getAffiliareId());
		}
		return ids.size();
	}

	private static String chosen(Activity screen, int spinner) {
		// The cast to String holds because these spinners' items are strings.
		return (String) ((Spinner) screen.findViewById(spinner)).getSelectedItem();
	}
}
