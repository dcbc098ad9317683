/*
 * Drives the staff first-level scheduling screens end to end under Robolectric. Each test signs
 * in, opens one menu entry and works the real forms, calendars, drop-downs and dialogs through the
 * helpers below. It then checks both what the screens show and the rows and messages the inherited
 * server data holds. The helpers chain in a fixed order (IPS, doctor, dates or filters, confirm),
 * and each waits for the dialog or activity the previous step produced before touching it. The
 * current dialog and the server data are the state that every step and assertion shares.
 */
package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVInstantAutoCompleteTextView;

/**
 * J16-J19: first-level appointments for staff, from the main menu of a signed-in staff user
 * through the real screens and pickers to the replacement server's first-level calls.
 */
public class FirstLevelTest extends AppTest {

	/**
	 * Menu-id prefix of the medical-dates module; a test appends the entry name, e.g. M +
	 * "LoadAgendaDate".
	 */
	private static final String M = "Mobile.Module.Views.MedicalDates.";
	/**
	 * DAY yields the date prefix that server DateHour values start with (day + "T07:00:00"); HOUR
	 * yields the clock time that previews and hour lists are compared on.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd"), HOUR = new SimpleDateFormat("HH:mm");

	@Test
	public void j16anAgendaIsPreviewedAndCreated() throws Exception {
		// The preview is built for the first day offered after today, so the slots it creates
		// never fall in the past.
		Activity create = openMenu(signIn("operador1", "Clave2025", false), M + "LoadAgendaDate");
		// Index 21 of the 20-minute hours counted from 00:00 is 07:00 (21 × 20 = 420 minutes),
		// which is the first hour the preview shows; 11:40 is 14 steps of 20 minutes after it.
		Activity confirm = agenda(create, "ANDREA PAOLA VARGAS LEÓN", "20 Minutos", 21, 14, 0);
		assertEquals("Confirmación de agenda|ANDREA PAOLA VARGAS LEÓN|MEDICINA GENERAL|900100101 IPS SALUD CENTRAL CHAPINERO|Intervalo de 20 minutos",
				text(confirm, R.id.tv_title_query) + "|" + text(confirm, R.id.tv_header1) + "|" + text(confirm, R.id.tv_header2) + "|"
						+ text(confirm, R.id.tv_header3) + "|" + text(confirm, R.id.tv_intervals));
		ListView list = confirm.findViewById(R.id.result_queries_list);
		// From 07:00 to 11:40 every 20 minutes gives 280 / 20 + 1 = 15 rows, so the end hour is
		// itself a slot.
		assertEquals(15, list.getCount());
		Date first = (Date) list.getItemAtPosition(0);
		assertEquals("07:00 11:40", HOUR.format(first) + " " + HOUR.format(list.getItemAtPosition(14)));
		// The row is rendered through the adapter with no recycled view, so its texts are exactly
		// what the list would draw.
		View row = list.getAdapter().getView(14, null, list);
		// All rows fall on one day, so the last row's date title equals the first row's date.
		assertEquals(Parser.IParserConstants.SHOW_DATE_NO_HOUR_FORMATTER.format(first) + " "
				+ Parser.IParserConstants.SHOW_ONLY_HOUR_FORMATTER.format(list.getItemAtPosition(14)), text(row, R.id.cell_title) + " " + text(row, R.id.cell_subtitle));

		created(create, confirm, "Agenda creada satisfactoriamente");
		String day = DAY.format(first);
		List<String> hours = new ArrayList<String>();
		// Every stored slot of the new agenda's doctor must carry the form's IPS, service 1, the
		// 20-minute range and the free state.
		for (JSONObject s : server.data().rows("firstLevelSlots"))
			if (s.getString("ProfessionalId").equals("PRO003")) {
				assertEquals("IPS001 1 20 Libre", s.getString("IpsId") + " " + s.getString("ServiceId") + " " + s.getInt("Range") + " " + s.getString("State"));
				hours.add(s.getString("DateHour"));
			}
		// The stored slots match the preview one for one, with DateHour written as a date, "T" and
		// the time with seconds.
		assertEquals(15, hours.size());
		assertEquals(day + "T07:00:00", hours.get(0));
		assertEquals(day + "T11:40:00", hours.get(14));
		// After creation, the form clears its IPS, ready for another agenda.
		assertEquals("", text(create, R.id.tv_ips_id));
	}

	@Test
	public void anAgendaThatIsThereIsToldWholeOrInPart() throws Exception {
		Activity create = openMenu(signIn("operador1", "Clave2025", false), M + "LoadAgendaDate");
		// The same day and hours again are refused whole; stretching the end to index 15 (12:00)
		// adds only the new hour and warns about the rest.
		created(create, agenda(create, "LAURA MARCELA CASTRO RUIZ", "20 Minutos", 21, 14, 0), "La agenda ingresada ya existe");
		created(create, agenda(create, "LAURA MARCELA CASTRO RUIZ", "20 Minutos", 21, 15, 0),
				"Agenda creada satisfactoriamente. Advertencia: Hubo agendas que no se pudieron crear  ya que existen actualmente");
		// Exactly one 12:00 slot on any day shows that the partial creation stored the new hour
		// once and skipped the existing ones.
		int noon = 0;
		for (JSONObject s : server.data().rows("firstLevelSlots"))
			if (s.getString("ProfessionalId").equals("PRO001") && s.getString("DateHour").endsWith("T12:00:00")) noon++;
		assertEquals(1, noon);
	}

	@Test
	public void thePreviewStartsAtTheNextRoundTimeAndEachDayEndsAtTheEndTime() throws Exception {
		Activity create = openMenu(signIn("operador1", "Clave2025", false), M + "LoadAgendaDate");
		// From 07:50 to 08:50 every 10 minutes: the preview starts at the next hour.
		Activity confirm = agenda(create, "ANDREA PAOLA VARGAS LEÓN", "10 Minutos", 47, 6, 0);
		ListView list = confirm.findViewById(R.id.result_queries_list);
		assertEquals("08:00 08:50 6", HOUR.format(list.getItemAtPosition(0)) + " " + HOUR.format(list.getItemAtPosition(5)) + " " + list.getCount());
		// Cancelling the preview returns to the form without creating anything, so the form can be
		// filled again.
		handBack(create, confirm, Activity.RESULT_CANCELED, null);

		// Every 30 minutes (the calendars offer the hours of that interval), from 08:00 to 10:30 of
		// a later day: each day runs from 08:00 to 10:30.
		list = agenda(create, "ANDREA PAOLA VARGAS LEÓN", "30 Minutos", 16, 21, 1).findViewById(R.id.result_queries_list);
		// Taking the first and last rows gives the span of days the preview covers.
		Date first = (Date) list.getItemAtPosition(0), last = (Date) list.getItemAtPosition(list.getCount() - 1);
		// The date-only midnights are subtracted and rounded, so a daylight-saving hour cannot
		// shift the count; + 1 counts both ends, e.g. two dates a day apart give 2 days.
		long days = Math.round((DAY.parse(DAY.format(last)).getTime() - DAY.parse(DAY.format(first)).getTime()) / 86400000.0) + 1;
		// Each day holds 08:00 to 10:30 every 30 minutes, which is 6 rows, so the count is 6 per
		// day.
		assertEquals("08:00 10:30 " + 6 * days, HOUR.format(first) + " " + HOUR.format(last) + " " + list.getCount());
		// Row i repeats the daily pattern: i = 7 is 7 % 6 = 1 step of 30 minutes, so 08:30 on the
		// second day.
		for (int i = 0; i < list.getCount(); i++)
			assertEquals(HOUR.format(first.getTime() + i % 6 * 1800000L), HOUR.format(list.getItemAtPosition(i)));
	}

	@Test
	public void todaysHoursRunFromTheFirstTimeOfferedRoundedUpToMidnight() throws Exception {
		Activity create = openMenu(signIn("operador1", "Clave2025", false), M + "LoadAgendaDate");
		pickIps(create, "chapinero");
		pickDoctor(create, "ANDREA PAOLA VARGAS LEÓN");
		create.findViewById(R.id.bt_since_date).performClick();
		// The first offered date travels in the calendar's intent as the "list_extra" list.
		Activity since = opened(create, 10);
		// The form offers from 20 minutes on: today, unless that is past midnight or today a holiday.
		Date offered = ((AppointmentDate) since.getIntent().getParcelableArrayListExtra("list_extra").get(0)).getDate();
		GridView grid = since.findViewById(R.id.gridView1);
		// The month grid fills asynchronously, so cells are read only after its adapter is set.
		waitUntil("the calendar", () -> grid.getAdapter() != null);
		Calendar today = Calendar.getInstance();
		today.setTime(offered);
		// The test checks nothing when the offered day is not today or today's cell is not
		// selectable, because then there are no remaining hours for today.
		if (!DAY.format(offered).equals(DAY.format(new Date())) || !"VISIBLE".equals(state(grid, today.get(Calendar.DAY_OF_MONTH))))
			return;
		cell(grid, today.get(Calendar.DAY_OF_MONTH)).performClick();
		// From the next 20-minute mark on (none after 23:40), every 20 minutes to 23:40.
		ListView hours = hours();
		// Late in the evening no 20-minute mark may be left today, and the list comes back empty.
		if (hours.getCount() == 0)
			return;
		Date first = ((AppointmentDate) hours.getItemAtPosition(0)).getDate();
		// The first hour lies on a 20-minute mark, at or after the offered time and at most
		// 1,200,000 ms (20 minutes) later; offered 14:05 gives 14:20.
		assertTrue(HOUR.format(first), HOUR.format(first).matches("..:[024]0") && !first.before(offered) && first.getTime() - offered.getTime() <= 1200000);
		// Row i must be first + i × 20 minutes on the same date, so the list has no gaps and never
		// crosses midnight.
		for (int i = 0; i < hours.getCount(); i++)
			assertEquals(DAY.format(offered) + " " + HOUR.format(first.getTime() + i * 1200000L),
					DAY.format(((AppointmentDate) hours.getItemAtPosition(i)).getDate()) + " " + HOUR.format(((AppointmentDate) hours.getItemAtPosition(i)).getDate()));
		// The last row is 23:40, the last 20-minute mark before midnight.
		assertEquals("23:40", HOUR.format(((AppointmentDate) hours.getItemAtPosition(hours.getCount() - 1)).getDate()));
	}

	@Test
	public void j17anAppointmentIsBookedForAnAffiliate() throws Exception {
		Activity filter = openMenu(signIn("operador1", "Clave2025", false), M + "AssignmentMD");
		// Picking the affiliate loads the affiliate's services and default IPS; the wait below
		// ends when the three services are in.
		pickAffiliate(filter, "10234567");
		waitUntil("the services", () -> spinner(filter, R.id.spn_service).getCount() == 3);
		assertEquals("IPS SALUD CENTRAL CHAPINERO", text(filter, R.id.tv_ips_name));
		// Another IPS of the affiliate: its branch.
		filter.findViewById(R.id.btn_search_ips).performClick();
		// The IPS list offers the affiliate's two IPSs; picking the second switches to its branch.
		Activity ipsList = opened(filter, 12);
		ListView ips = ipsList.findViewById(R.id.result_queries_list);
		assertEquals(2, ips.getCount());
		pick(ips, 1);
		handBack(filter, ipsList);
		// The loading dialog closes once the branch's services are in, and only then is the name
		// on screen updated.
		waitUntil("its services", () -> dialog() == null);
		assertEquals("IPS SALUD CENTRAL SUBA", text(filter, R.id.tv_ips_name));
		Activity assign = search(filter, "MEDICINA GENERAL", "FELIPE ANTONIO HERRERA SOTO");
		// The assignment screen carries the affiliate, doctor, service and address chosen on the
		// filter, one per line here.
		assertEquals("CC 10234567\nGÓMEZ LUIS\nFELIPE ANTONIO HERRERA SOTO\nMEDICINA GENERAL\nAvenida Calle 145 # 91 - 19",
				text(assign, R.id.tv_afiliate_id) + "\n" + text(assign, R.id.tv_afiliate_name) + "\n" + text(assign, R.id.et_doctor) + "\n"
						+ text(assign, R.id.et_service) + "\n" + text(assign, R.id.et_address));

		// The contacts and the address can be changed: another cell phone, an address from its parts.
		spinner(assign, R.id.spn_notifications).setSelection(1);
		// Choosing the second notification entry opens an input dialog for a new phone number.
		waitUntil("the phone", () -> dialog() != null && dialog().findViewById(R.id.et_set_data) != null);
		((EditText) dialog().findViewById(R.id.et_set_data)).setText("3109998877");
		dialog().findViewById(R.id.bt_set_data_ok).performClick();
		// The address form builds the address from way type, main number, secondary number and
		// plate.
		assign.findViewById(R.id.bt_address).performClick();
		Activity address = opened(assign, 11);
		choose(address, R.id.sp_way_type, "Calle");
		type(address, R.id.et_num_main_way, "145");
		type(address, R.id.et_num_secondary_way, "91");
		type(address, R.id.et_plate, "19");
		click(address, "Aceptar");
		handBack(assign, address);
		// The expected text keeps the two spaces before "#" exactly as the form joins the parts.
		assertEquals("Calle 145  # 91 - 19", text(assign, R.id.et_address));

		// The first hour of a day after today: it can't pass while the test runs.
		AppointmentDate slot = slot(assign, 1, 0);
		// The date field shows the picked slot in the display format.
		assertEquals(Parser.IParserConstants.SHOW_DATE_FORMATTER.format(slot.getDate()), text(assign, R.id.et_date));
		Dialog notices = assignAnswer(assign);
		assertTrue(screenText(notices.getWindow().getDecorView()).contains("La cita fue asignada satisfactoriamente"));
		notices.findViewById(R.id.bt_notification_ok).performClick();
		handBack(filter, assign);
		// Handing the screen back clears the filter's affiliate, ready for the next booking.
		assertEquals("", text(filter, R.id.tv_afiliate_id));

		// The booked row is found by the slot id that the calendar returned.
		JSONObject booked = server.data().find("firstLevelSlots", "LoadMedicalDateDetailId", slot.getId());
		// The row holds the new phone, the affiliate's email and the email of the IPS picked on
		// the filter.
		assertEquals("Asignada AF024 3109998877 luis.gomez@correo.com.co suba@saludcentral.com.co",
				booked.getString("State") + " " + booked.getString("AffiliateId") + " " + booked.getString("Phone") + " " + booked.getString("Email")
						+ " " + booked.getString("EmailIps"));
		assertEquals("IPS002 PRO004 1", booked.getString("IpsId") + " " + booked.getString("ProfessionalId") + " " + booked.getString("ServiceId"));
		assertEquals("Calle 145  # 91 - 19", booked.getString("Address"));
		// Exactly three messages name the booked DateHour and end with "fue asignada".
		int sent = 0;
		for (JSONObject m : server.data().rows("messages"))
			if (m.getString("Text").contains(booked.getString("DateHour")) && m.getString("Text").endsWith("fue asignada")) sent++;
		assertEquals(3, sent);
	}

	@Test
	public void theSameDateAndHourOrTheSameServiceTheSameDayIsRefused() throws Exception {
		Activity filter = openMenu(signIn("operador1", "Clave2025", false), M + "AssignmentMD");
		pickAffiliate(filter, "39876543");
		waitUntil("the services", () -> spinner(filter, R.id.spn_service).getCount() == 3);
		Activity first = search(filter, "MEDICINA GENERAL", "LAURA MARCELA CASTRO RUIZ");
		// Both screens are opened before either one books, so both offer the same first free hour.
		Activity second = search(filter, "MEDICINA GENERAL", "LAURA MARCELA CASTRO RUIZ");
		AppointmentDate slot = slot(first, 1, 0);
		assertEquals(slot.getId(), slot(second, 1, 0).getId());
		// The first booking succeeds, and its OK closes that screen.
		assignAnswer(first).findViewById(R.id.bt_notification_ok).performClick();
		assertTrue(first.isFinishing());

		// Booking the same slot from the stale second screen is refused on date and hour.
		assertEquals("El afiliado ya tiene una cita asignada para la misma fecha y hora", refusal(second));
		// The booked hour is no longer offered, so the same day and index now give another slot.
		assertFalse(slot.getId().equals(slot(second, 1, 0).getId()));
		// A different hour for the same service on the same day is refused on the service rule.
		assertEquals("El afiliado ya tiene una cita asignada para el mismo servicio el mismo día", refusal(second));
		// Neither refusal touched the booked slot, which still belongs to the first affiliate.
		assertEquals("AF005", server.data().find("firstLevelSlots", "LoadMedicalDateDetailId", slot.getId()).getString("AffiliateId"));

		// Answer id 21 is the assignment call on this screen.
		sameDay(second, 21, "La cita fue asignada satisfactoriamente");
	}

	@Test
	public void j18anAffiliatesAppointmentsAreListedSeenAndOneCancelledWithAReason() throws Exception {
		Activity filter = openMenu(signIn("operador1", "Clave2025", false), M + "QueryMedicalDate");
		// The search covers one affiliate at one IPS, which has two appointments.
		Activity result = appointments(filter);
		ListView list = result.findViewById(R.id.result_queries_list);
		assertEquals("CARLOS RODRÍGUEZ\nIPS SALUD CENTRAL CHAPINERO\n", text(result, R.id.tv_header1) + "\n" + text(result, R.id.tv_header2) + "\n");
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row's date text is kept so the detail screen can be checked for the same value.
		String when = text(row, R.id.cell_detail);
		assertEquals("LAURA MARCELA CASTRO RUIZ MEDICINA GENERAL", text(row, R.id.cell_title) + " " + text(row, R.id.cell_subtitle));

		option(list, 0, "Ver detalle");
		Activity detail = waitOpened(result, 0);
		String shown = screenText(detail.getWindow().getDecorView());
		// Each value must be followed by a newline in the screen text, so it has to fill a whole
		// field and not just part of a longer one.
		for (String value : new String[] {"Medicina General", when, "3001234567", "carlos.rodriguez@correo.com.co", "Contributivo",
				"Calle 63 # 13 - 24", "IPS SALUD CENTRAL CHAPINERO", "chapinero@saludcentral.com.co"})
			assertTrue(value + " in\n" + shown, shown.contains(value + "\n"));
		handBack(result, detail, Activity.RESULT_CANCELED, null);

		option(list, 0, "Cancelar cita");
		Activity cancel = waitOpened(result, 1);
		// Cancelling with no reason chosen only shows the pending-validations dialog.
		cancel.findViewById(R.id.bt_cancel).performClick();
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Hay validaciones pendientes. Verifique"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		choose(cancel, R.id.spn_cancel, "Solicitud del afiliado");
		type(cancel, R.id.et_observations, "Viaja ese día");
		cancel.findViewById(R.id.bt_cancel).performClick();
		// This OK confirms the cancellation; the notifications dialog follows once the answer
		// arrives.
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		waitUntil("the notifications", () -> dialog() instanceof SVDialog && dialog().findViewById(R.id.bt_notification_ok) != null);
		Dialog notices = dialog();
		assertTrue(screenText(notices.getWindow().getDecorView()).contains("La cita fue cancelada satisfactoriamente"));
		notices.findViewById(R.id.bt_notification_ok).performClick();
		handBack(result, cancel);
		handBack(filter, result);
		assertEquals("", text(filter, R.id.tv_afiliate_id));

		// The cancelled row keeps reason code 001 and the typed observation.
		JSONObject cancelled = server.data().find("firstLevelSlots", "AffiliateId", "AF001", "ProfessionalId", "PRO001");
		assertEquals("Cancelada 001 Viaja ese día", cancelled.getString("State") + " " + cancelled.getString("CancelReason") + " "
				+ cancelled.getString("CancelObservation"));
		// The cancellation leaves a free slot for the same doctor at the same DateHour.
		assertNotNull(server.data().find("firstLevelSlots", "ProfessionalId", "PRO001", "DateHour", cancelled.getString("DateHour"), "State", "Libre"));
		// Searching again lists only the appointment that is left.
		list = appointments(filter).findViewById(R.id.result_queries_list);
		assertEquals(1, list.getCount());
		assertEquals("JORGE ENRIQUE MORALES DÍAZ", text(list.getAdapter().getView(0, null, list), R.id.cell_title));
		// Answer id 23 is the cancellation call on this screen.
		sameDay(cancel, 23, "La cita fue cancelada satisfactoriamente");
	}

	@Test
	public void j19aDoctorsFreeDaysAndHoursAreBrowsed() throws Exception {
		Activity search = openMenu(signIn("operador1", "Clave2025", false), "Mobile.Module.Views.SearchAgendas");
		pickIps(search, "caribe");
		pickDoctor(search, "VALENTINA CHARRIS MERCADO");
		// A doctor with no free slots is answered by a dialog as soon as the doctor is picked.
		waitUntil("the answer", () -> dialog() instanceof SVDialog);
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("En el momento no existen citas para el médico seleccionado"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		// Its agenda asked for all the same says so again and opens nothing.
		Object before = shadowOf(search).peekNextStartedActivityForResult();
		click(search, "Ver agenda");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("En el momento no existen citas para el médico seleccionado"));
		assertTrue(shadowOf(search).peekNextStartedActivityForResult() == before);
		dialog().findViewById(R.id.bt_dialog_ok).performClick();

		pickDoctor(search, "LUIS CARLOS DE LA HOZ PALACIO");
		waitUntil("the free days", () -> dialog() == null);
		// A name typed over the picked one is no doctor until one is picked again.
		type(search, R.id.autv_doctor, "LUIS CARLOS");
		click(search, "Ver agenda");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Hay validaciones pendientes. Verifique"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		pickDoctor(search, "LUIS CARLOS DE LA HOZ PALACIO");
		waitUntil("the free days", () -> dialog() == null);
		click(search, "Ver agenda");
		Activity calendar = opened(search, 10);
		// The calendar starts from today, and the first day it offers is the one clicked.
		Calendar day = clickDay(calendar, Calendar.getInstance());
		ListView hours = hours();
		List<String> free = new ArrayList<String>();
		// The doctor's free slots on the clicked day, in server order, must match the hour list
		// both in count and in its first id.
		for (JSONObject s : server.data().rows("firstLevelSlots"))
			if (s.getString("ProfessionalId").equals("PRO012") && s.getString("State").equals("Libre")
					&& s.getString("DateHour").startsWith(DAY.format(day.getTime())))
				free.add(s.getString("LoadMedicalDateDetailId"));
		assertEquals(free.size(), hours.getCount());
		assertEquals(free.get(0), ((AppointmentDate) hours.getItemAtPosition(0)).getId());
		// Read only: an hour picked closes the list and the calendar stays.
		pick(hours, 0);
		assertFalse(calendar.isFinishing());
	}

	// ---- the forms

	/**
	 * Fills the agenda form for an IPS001 doctor through its "Fecha" buttons: the interval, from the
	 * hour at sinceIndex of the first day offered after today to the hour at toIndex of the first
	 * day offered that many days later (the calendars list the hours at that interval); confirms
	 * and returns the preview.
	 */
	private static Activity agenda(Activity create, String doctor, String interval, int sinceIndex, int toIndex, int days) {
		// The IPS is chosen first, since the doctor drop-down stays disabled until doctors load
		// for it.
		pickIps(create, "chapinero");
		pickDoctor(create, doctor);
		choose(create, R.id.spn_interval, interval);
		create.findViewById(R.id.bt_since_date).performClick();
		Activity since = opened(create, 10);
		// The start day is searched from Utils.getGapSysdate(), the earliest time the form allows,
		// rather than from now.
		Calendar gap = Calendar.getInstance();
		gap.setTimeInMillis(Utils.getGapSysdate());
		Calendar day = clickDay(since, gap);
		// The hour list opens in a dialog once a day is clicked, and sinceIndex counts its rows.
		pick(dialog().findViewById(R.id.result_queries_list), sinceIndex);
		handBack(create, since);
		create.findViewById(R.id.bt_to_date).performClick();
		Activity to = opened(create, 14);
		// The calendar returned by clickDay is changed in place; days 0 moves it one day before
		// the start day.
		day.add(Calendar.DATE, days - 1);
		clickDay(to, day);
		pick(dialog().findViewById(R.id.result_queries_list), toIndex);
		handBack(create, to);
		click(create, "Confirmar agenda");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("¿Confirma la creación de la agenda?"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		// Accepting the confirmation opens the preview, which is returned for its rows and header.
		return opened(create, 0);
	}

	/** Creates the previewed agenda, checks the answer and hands the result back to the form. */
	private static void created(Activity create, Activity confirm, String answer) {
		click(confirm, "Crear agenda");
		// The answer comes back in an SVDialog after the creation call, so the test waits for that
		// type and not for just any dialog.
		waitUntil("the answer", () -> dialog() instanceof SVDialog);
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains(answer));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		// Handing the preview's result back lets the form react to the outcome, such as clearing
		// its IPS.
		handBack(create, confirm);
	}

	/** Chooses service and doctor on the booking filter and searches; returns the assignment screen. */
	private static Activity search(Activity filter, String service, String doctor) {
		choose(filter, R.id.spn_service, service);
		// Doctors load after the service is chosen; the test waits until the spinner holds more
		// than one entry.
		waitUntil("the doctors", () -> spinner(filter, R.id.spn_doctors).getCount() > 1);
		choose(filter, R.id.spn_doctors, doctor);
		click(filter, "Buscar");
		return waitOpened(filter, 15);
	}

	/** Picks on the assignment screen's calendar the hour at that index of the first day offered from today + days on. */
	private static AppointmentDate slot(Activity assign, int days, int index) {
		assign.findViewById(R.id.bt_date).performClick();
		Activity calendar = opened(assign, 10);
		// For days 1 the search starts today, and clickDay takes the first day offered from there.
		Calendar after = Calendar.getInstance();
		after.add(Calendar.DATE, days - 1);
		clickDay(calendar, after);
		ListView hours = hours();
		// The item is read before the pick, because picking closes the list.
		AppointmentDate chosen = (AppointmentDate) hours.getItemAtPosition(index);
		pick(hours, index);
		handBack(assign, calendar);
		return chosen;
	}

	/** Assigns, confirms and returns the dialog of the answer. */
	private static Dialog assignAnswer(Activity assign) {
		click(assign, "Asignar cita");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("¿Desea realizar esta asignación?"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		waitUntil("the answer", () -> dialog() instanceof SVDialog);
		return dialog();
	}

	/** Assigns, confirms, returns the error shown and closes it. */
	private static String refusal(Activity assign) {
		Dialog answer = assignAnswer(assign);
		// The refusal reason is read from the dialog's message view before OK closes it.
		String shown = ((TextView) answer.findViewById(R.id.tv_message_dialog)).getText().toString();
		answer.findViewById(R.id.bt_dialog_ok).performClick();
		return shown;
	}

	/** Searches AF001's appointments at IPS001; returns the result screen. */
	private static Activity appointments(Activity filter) {
		pickAffiliate(filter, "12345678");
		pickIps(filter, "chapinero");
		click(filter, "Buscar");
		return waitOpened(filter, 0);
	}

	/** Taps a row of the list and the option of that text in the menu it opens. */
	private static void option(ListView list, int row, String text) {
		// Tapping a row opens a menu dialog, and its options are matched by their rendered cell
		// title.
		pick(list, row);
		ListView options = dialog().findViewById(R.id.result_queries_list);
		for (int i = 0; i < options.getCount(); i++)
			if (text(options.getAdapter().getView(i, null, options), R.id.cell_title).equals(text)) {
				pick(options, i);
				return;
			}
		// A missing option fails the test and names the option that was sought.
		throw new AssertionError("no option " + text);
	}

	/** A "sameDay" answer (the replacement sends none) shows the outcome and the notifications with their icons; OK closes the screen. */
	private static void sameDay(Activity screen, int answerId, String outcome) throws Exception {
		((StandarActivityController) screen).setServiceResponse("{\"Body\":\"sameDay\"}", answerId);
		Dialog notices = dialog();
		assertTrue(screenText(notices.getWindow().getDecorView()).contains(outcome));
		assertEquals(View.VISIBLE, notices.findViewById(R.id.notification3).getVisibility());
		assertNotNull(((ImageButton) notices.findViewById(R.id.notification1)).getDrawable());
		notices.findViewById(R.id.bt_notification_ok).performClick();
		// OK on the notifications ends the screen with RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	// ---- the pickers

	/** Waits for the doctors, opens the drop-down as a tap does and commits the doctor's row. */
	private static void pickDoctor(Activity form, String name) {
		SVInstantAutoCompleteTextView doctor = form.findViewById(R.id.autv_doctor);
		// The field is enabled only once its doctors have loaded.
		waitUntil("the doctors", () -> doctor.isEnabled());
		// The text is emptied so that the drop-down lists every doctor and not just the matches.
		doctor.setText("");
		doctor.performClick();
		waitUntil("the drop-down", () -> doctor.isPopupShowing() && doctor.getAdapter().getCount() > 0);
		for (int i = 0; i < doctor.getAdapter().getCount(); i++)
			if (doctor.getAdapter().getItem(i).toString().equals(name)) {
				// The position is committed as a keyboard completion would be, which is how the
				// form registers a pick; plain typed text does not count.
				doctor.onCommitCompletion(new CompletionInfo(i, i, name));
				assertEquals(name, doctor.getText().toString());
				return;
			}
		throw new AssertionError("no doctor " + name);
	}

	// ---- helpers

	private static Spinner spinner(Activity screen, int id) {
		// The generic findViewById casts the view to Spinner at the call site.
		return screen.findViewById(id);
	}
}
