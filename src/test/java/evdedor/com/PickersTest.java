package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import evdedor.com.controller.StandarActivityController;
import evdedor.com.controller.activities.transversals.AffiliateQueryActivity;
import evdedor.com.controller.activities.transversals.AffiliateResultQueryActivity;
import evdedor.com.controller.activities.transversals.IPSQueryActivity;
import evdedor.com.controller.activities.transversals.IPSResultQueryActivity;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.Utils;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.IPS;
import evdedor.com.model.models.Token;
import evdedor.com.view.SVAddressTextView;
import evdedor.com.view.SVAffiliateTextView;
import evdedor.com.view.SVCalendarAdapter;
import evdedor.com.view.SVCalendarTextView;
import evdedor.com.view.SVDateTextView;
import evdedor.com.view.SVIPSTextView;
import replacement.Data;

/**
 * J7-J11: the shared search and picker screens, opened the way the forms open them: the forms'
 * SV* fields and StandarActivityController's helpers run on a screen of the app's kind, and what
 * comes back is read as the forms' onActivityResult reads it.
 */
public class PickersTest extends AppTest {

	/** A bare screen of the app's kind to host the forms' fields (the forms come with later issues). */
	public static class Form extends StandarActivityController {
	}

	private Form form;

	/** ControllerUtils.buildAddress leaves two blanks where the main quadrant is left out. */
	private static final String ADDRESS = "Carrera 15 bis B  # 119 A - 43 Norte";

	@Before
	public void signedInForm() throws Exception {
		// The searches need a signed-in user's token; sign-in itself is another issue's job.
		GlobalObjects.setToken(new Token(Data.TOKEN_TYPE, server.data().issueToken(server.data().find("users", "Login", "operador1")), 3600));
		form = Robolectric.buildActivity(Form.class).setup().get();
	}

	@Test
	public void j7anIpsIsFoundPagedAndPickedIntoTheForm() {
		TextView id = new TextView(form), name = new TextView(form);
		Button search = new Button(form);
		SVIPSTextView field = new SVIPSTextView(form, 1, new TextView(form), id, name, search, null, null, null);
		search.performClick();
		Activity query = opened(form, 12);
		assertEquals(IPSQueryActivity.class, query.getClass());

		type(query, R.id.et_ips_name, "salud");
		click(query, "Buscar");
		Activity results = waitOpened(query, 12);
		assertEquals(IPSResultQueryActivity.class, results.getClass());
		assertEquals("salud", text(results, R.id.tv_header1));
		ListView list = results.findViewById(R.id.result_queries_list);
		assertEquals(20, list.getCount());
		assertEquals(22, scrollToTheEnd(list));
		assertEquals(22, distinct(list));

		pick(list, 21);
		handBack(query, results);
		field.setIps((IPS) handBack(form, query).getParcelableExtra("ipsList"));
		assertEquals("860102216", id.getText().toString());
		assertEquals("UNIDAD DE SALUD INFANTIL", name.getText().toString());
	}

	@Test
	public void j8anAffiliateIsFoundPagedAndPickedIntoTheForm() {
		TextView id = new TextView(form), name = new TextView(form);
		Button search = new Button(form);
		SVAffiliateTextView field = new SVAffiliateTextView(form, 1, new TextView(form), id, name, search, null, null, null, null);
		search.performClick();
		Activity query = opened(form, 13);
		assertEquals(AffiliateQueryActivity.class, query.getClass());

		type(query, R.id.et_last_name, "rodríguez");
		click(query, "Buscar");
		Activity results = waitOpened(query, 13);
		assertEquals(AffiliateResultQueryActivity.class, results.getClass());
		assertEquals("rodríguez", text(results, R.id.tv_header1));
		ListView list = results.findViewById(R.id.result_queries_list);
		assertEquals(20, list.getCount());
		assertEquals(23, scrollToTheEnd(list));
		assertEquals(23, distinct(list));

		pick(list, 22);
		handBack(query, results);
		field.setAffiliate((Affiliate) handBack(form, query).getParcelableExtra("affiliateList"));
		assertEquals("MS 5551234", id.getText().toString());
		assertEquals("RODRÍGUEZ SAMUEL", name.getText().toString());
	}

	@Test
	public void theDocumentAndTheMoreFiltersNarrowTheAffiliates() {
		form.onQueryAffiliateClick(null, 2);
		Activity query = opened(form, 13);
		Spinner types = query.findViewById(R.id.spn_identification);
		types.setSelection(1);
		type(query, R.id.et_id_num, "12345678");
		click(query, "Buscar");
		Activity results = waitOpened(query, 13);
		assertEquals("CC - 12345678", text(results, R.id.tv_header1));
		ListView list = results.findViewById(R.id.result_queries_list);
		assertEquals(1, list.getCount());
		assertEquals("AF001", ((Affiliate) list.getItemAtPosition(0)).getAffiliareId());

		// Back on the form, which clears itself, the names behind "more filters" narrow the surnames.
		handBack(query, results, Activity.RESULT_CANCELED, null);
		assertEquals("", text(query, R.id.et_id_num));
		assertEquals(View.GONE, query.findViewById(R.id.ll_filters).getVisibility());
		click(query, "Más filtros");
		assertEquals(View.VISIBLE, query.findViewById(R.id.ll_filters).getVisibility());
		assertEquals("Menos filtros", text(query, R.id.tv_more));
		type(query, R.id.et_last_name, "rodriguez");
		type(query, R.id.et_first_name, "juan");
		click(query, "Buscar");
		list = waitOpened(query, 13).findViewById(R.id.result_queries_list);
		assertEquals(1, list.getCount());
		assertEquals("AF003", ((Affiliate) list.getItemAtPosition(0)).getAffiliareId());
	}

	@Test
	public void aSearchWithoutFiltersIsRefused() {
		form.onQueryIPSClick(null, 1);
		Activity ips = opened(form, 12);
		click(ips, "Buscar");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Debe ingresar al menos un filtro de búsqueda"));
		assertNull(shadowOf(ips).getNextStartedActivityForResult());

		form.onQueryAffiliateClick(null, 1);
		Activity affiliates = opened(form, 13);
		((Spinner) affiliates.findViewById(R.id.spn_identification)).setSelection(1);
		click(affiliates, "Buscar");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Debe ingresar al menos un filtro de búsqueda"));
		assertNull(shadowOf(affiliates).getNextStartedActivityForResult());
	}

	@Test
	public void anEmptyResultSaysSoAndGoesBackToTheClearedForm() {
		form.onQueryIPSClick(null, 1);
		Activity ips = opened(form, 12);
		type(ips, R.id.et_ips_name, "ninguna");
		click(ips, "Buscar");
		emptyResultGoesBack(ips, 12);
		assertEquals("", text(ips, R.id.et_ips_name));

		form.onQueryAffiliateClick(null, 1);
		Activity affiliates = opened(form, 13);
		type(affiliates, R.id.et_last_name, "ninguno");
		click(affiliates, "Buscar");
		emptyResultGoesBack(affiliates, 13);
		assertEquals("", text(affiliates, R.id.et_last_name));
	}

	@Test
	public void firstLevelIpsPageThroughTheFirstLevelSearch() throws Exception {
		// More than a page of first-level IPS: every one but IPS007 becomes "Capita" for this test.
		ArrayList<Boolean> capita = new ArrayList<Boolean>();
		for (JSONObject ips : server.data().rows("ips")) {
			capita.add(ips.getBoolean("Capita"));
			ips.put("Capita", !ips.getString("IpsId").equals("IPS007"));
		}
		try {
			form.onQueryIPSClick(null, 2);
			Activity query = opened(form, 12);
			type(query, R.id.et_ips_name, "salud");
			click(query, "Buscar");
			ListView list = waitOpened(query, 12).findViewById(R.id.result_queries_list);
			assertEquals(21, scrollToTheEnd(list));
			assertEquals(21, distinct(list));
			for (int i = 0; i < list.getCount(); i++)
				assertFalse("IPS007".equals(((IPS) list.getItemAtPosition(i)).getIpsID()));
		} finally {
			for (int i = 0; i < capita.size(); i++)
				server.data().rows("ips").get(i).put("Capita", capita.get(i));
		}
	}

	@Test
	public void j9anAddressIsBuiltFromItsPartsAndComesBackToTheForm() {
		TextView shown = new TextView(form);
		new LinearLayout(form).addView(shown);
		Button open = new Button(form);
		SVAddressTextView field = new SVAddressTextView(form, shown, open);
		open.performClick();
		Activity picker = opened(form, 11);
		choose(picker, R.id.sp_way_type, "Carrera");
		type(picker, R.id.et_num_main_way, "15");
		((CheckBox) picker.findViewById(R.id.ch_main_bis)).setChecked(true);
		choose(picker, R.id.sp_main_letter, "B");
		type(picker, R.id.et_num_secondary_way, "119");
		choose(picker, R.id.sp_secondary_letter, "A");
		type(picker, R.id.et_plate, "43");
		choose(picker, R.id.sp_secondary_quadrant, "Norte");
		picker.findViewById(R.id.et_plate).requestFocus();
		picker.findViewById(R.id.et_num_main_way).requestFocus();
		waitUntil("the preview", () -> text(picker, R.id.et_address_build_viewer).equals(ADDRESS));

		click(picker, "Aceptar");
		Bundle parts = handBack(form, picker).getExtras();
		// As the assignment forms read it.
		field.setAddress(parts.getString("wayType"), parts.getString("mainNum"), parts.getBoolean("bis"), parts.getString("mainLetter"),
				parts.getString("mainQuadrant"), parts.getString("secondaryNum"), parts.getString("secondaryLetter"),
				parts.getString("plate"), parts.getString("secondaryQuadrant"));
		assertEquals(ADDRESS, shown.getText().toString());

		shown.performClick();
		Activity again = opened(form, 11);
		assertEquals("Carrera", chosen(again, R.id.sp_way_type));
		assertEquals("B", chosen(again, R.id.sp_main_letter));
		assertEquals("Norte/Sur...", chosen(again, R.id.sp_main_quadrant));
		assertEquals("A", chosen(again, R.id.sp_secondary_letter));
		assertEquals("Norte", chosen(again, R.id.sp_secondary_quadrant));
		assertEquals("119", text(again, R.id.et_num_secondary_way));
		waitUntil("the preview", () -> text(again, R.id.et_address_build_viewer).equals(ADDRESS));
	}

	@Test
	public void anAddressWithoutItsNumbersIsRefused() {
		form.navigateToSVAddressPickerActivity(form, "Calle", "63", false, null, null, "13", null, "", null);
		Activity picker = opened(form, 11);
		click(picker, "Aceptar");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("La dirección ingresada no es válida"));
		assertFalse(picker.isFinishing());
	}

	@Test
	public void j10aDayAndATimeArePickedWithinTheBounds() throws Exception {
		// As the report filters build their fields: the last year up to now, starting on a day given.
		Calendar now = Calendar.getInstance();
		now.setTime(Utils.getSysdate());
		Date oneYearAgo = new Date(now.get(Calendar.YEAR) - 1900 - 1, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		TextView shown = new TextView(form);
		new LinearLayout(form).addView(shown);
		Button open = new Button(form);
		SVDateTextView field = new SVDateTextView(form, "Fecha", shown, open, oneYearAgo.getTime(), now.getTimeInMillis(), 10,
				R.drawable.ic_date_on, R.drawable.ic_date);
		Calendar given = (Calendar) now.clone();
		given.add(Calendar.DATE, -40);
		given.set(Calendar.HOUR_OF_DAY, 8);
		given.set(Calendar.MINUTE, 30);
		field.setJustDate(given.getTime());
		open.performClick();
		Activity picker = opened(form, 10);
		DatePicker date = picker.findViewById(R.id.datePicker);
		TimePicker time = picker.findViewById(R.id.timePicker);
		assertEquals(day(given) + " 8:30", day(date) + " " + time.getCurrentHour() + ":" + time.getCurrentMinute());

		date.updateDate(now.get(Calendar.YEAR) + 1, 0, 1);
		assertEquals(day(now), day(date));
		Calendar pick = (Calendar) now.clone();
		pick.add(Calendar.DATE, -100);
		date.updateDate(pick.get(Calendar.YEAR), pick.get(Calendar.MONTH), pick.get(Calendar.DAY_OF_MONTH));
		time.setCurrentHour(17);
		time.setCurrentMinute(5);
		click(picker, "Aceptar");
		String picked = handBack(form, picker).getStringExtra("dateTag");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(pick.getTime()) + "T17:05:00", picked);

		// The reports hide the time and keep the day.
		field.hideTime();
		field.setDateWithoutHour(picked);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(pick.getTime()), shown.getText().toString());
		open.performClick();
		picker = opened(form, 10);
		assertEquals(View.GONE, picker.findViewById(R.id.timePicker).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.tv_hour_title).getVisibility());
		assertEquals(day(pick), day((DatePicker) picker.findViewById(R.id.datePicker)));
	}

	@Test
	public void j11aDayAndThenAnHourArePickedOnTheCalendar() throws Exception {
		// As the agenda form builds its start field (context 7): every day from now to a year on.
		TextView shown = new TextView(form);
		new LinearLayout(form).addView(shown);
		Button open = new Button(form);
		SVCalendarTextView field = new SVCalendarTextView(form, shown, open, 10, R.drawable.ic_date_on, R.drawable.ic_date,
				Utils.getDatesBetween(new Date(Utils.getGapSysdate()), new Date(Utils.addDaysToSysdate(365))), null, null, 7, 20);
		open.performClick();
		Activity picker = opened(form, 10);
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(Utils.getGapSysdate());
		waitUntil("this month", () -> text(picker, R.id.textView_month).equals(monthName(month)));

		picker.findViewById(R.id.img_nextMonth).performClick();
		month.add(Calendar.MONTH, 1);
		waitUntil("the next month", () -> text(picker, R.id.textView_month).equals(monthName(month)));
		GridView grid = picker.findViewById(R.id.gridView1);
		int day = 1;
		while (!"VISIBLE".equals(state(grid, day))) day++;
		cell(grid, day).performClick();
		ListView hours = dialog().findViewById(R.id.result_queries_list);
		assertEquals(72, hours.getCount());
		pick(hours, 27);
		AppointmentDate chosen = handBack(form, picker).getParcelableExtra("selectedAppointment");
		// As the agenda form reads it.
		field.setDate(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(chosen.getDate()));
		month.set(Calendar.DAY_OF_MONTH, day);
		month.set(Calendar.HOUR_OF_DAY, 9);
		month.set(Calendar.MINUTE, 0);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(month.getTime()), shown.getText().toString());
	}

	@Test
	public void theCalendarTellsHolidaysAndUnavailableDaysAndSkipsEmptyMonths() throws Exception {
		// An outpatient appointment's calendar (context 0) over days of 2031 with gaps.
		ArrayList<AppointmentDate> days = new ArrayList<AppointmentDate>();
		for (String day : new String[] {"01-02 10:00", "01-03 00:00", "01-06 00:00", "01-07 00:00", "03-04 18:00"})
			days.add(new AppointmentDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-" + day), 0, null));
		AmbulatoryAppoinment appointment = new AmbulatoryAppoinment("MD1", "1", "X", "Y", "1", "890302-1", "Z", "Pendiente", null);
		form.navigateToSVCalendarPickerActivity(form, 0, days, 10, null, appointment, 0, 20);
		Activity picker = opened(form, 10);
		GridView grid = picker.findViewById(R.id.gridView1);
		waitUntil("January", () -> text(picker, R.id.textView_month).equals("Enero 2031"));
		assertEquals("HOLIDAY VISIBLE VISIBLE INACTIVE INACTIVE HOLIDAY VISIBLE INACTIVE",
				state(grid, 1) + " " + state(grid, 2) + " " + state(grid, 3) + " " + state(grid, 4) + " " + state(grid, 5) + " "
						+ state(grid, 6) + " " + state(grid, 7) + " " + state(grid, 8));
		assertEquals(picker.getResources().getColor(R.color.secondary), ((TextView) ((ViewGroup) cell(grid, 6)).getChildAt(0)).getCurrentTextColor());
		assertEquals(picker.getResources().getColor(R.color.bg_gray), ((TextView) ((ViewGroup) cell(grid, 4)).getChildAt(0)).getCurrentTextColor());
		cell(grid, 6).performClick();
		cell(grid, 4).performClick();
		assertNull(dialog());

		picker.findViewById(R.id.img_nextMonth).performClick();
		waitUntil("March, February having no day", () -> text(picker, R.id.textView_month).equals("Marzo 2031"));
		assertEquals("INACTIVE VISIBLE INACTIVE HOLIDAY", state(grid, 3) + " " + state(grid, 4) + " " + state(grid, 5) + " " + state(grid, 24));
		picker.findViewById(R.id.img_prevMonth).performClick();
		waitUntil("January again", () -> text(picker, R.id.textView_month).equals("Enero 2031"));

		cell(grid, 7).performClick();
		ListView hours = dialog().findViewById(R.id.result_queries_list);
		pick(hours, 3);
		AppointmentDate chosen = handBack(form, picker).getParcelableExtra("selectedAppointment");
		assertEquals(((AppointmentDate) hours.getItemAtPosition(3)).getName(), chosen.getName());
		assertTrue(chosen.getName().startsWith("07/01/2031"));
	}

	// ---- helpers

	private static void emptyResultGoesBack(Activity query, int requestCode) {
		Activity results = waitOpened(query, requestCode);
		waitUntil("the warning", () -> dialog() != null);
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("No hay resultados para la consulta"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(results).getResultCode());
		handBack(query, results);
		assertFalse(query.isFinishing());
	}

	/** The number of different records in the list. */
	private static int distinct(ListView list) {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			ids.add(row instanceof IPS ? ((IPS) row).getIpsID() : ((Affiliate) row).getAffiliareId());
		}
		return ids.size();
	}

	private static String chosen(Activity screen, int spinner) {
		return (String) ((Spinner) screen.findViewById(spinner)).getSelectedItem();
	}

	private static String day(Calendar day) {
		return day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH);
	}

	private static String day(DatePicker date) {
		return date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth();
	}

	private static String monthName(Calendar month) {
		return SVCalendarAdapter.ISVCalendarAdapterConstants.months[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR);
	}
}
