/*
 * Drives the outpatient appointment screens end to end under Robolectric. Each test signs in a
 * staff user, opens the search screen from the main menu, and then searches, views, books or
 * cancels before checking both the screens and the records the replacement server keeps.
 * Robolectric only records the screens an activity starts, so the helpers here start those screens
 * from the recorded intents and hand their results back by hand. The helpers keep no state of
 * their own and build on inherited ones such as signIn, opened, pick and handBack.
 */
package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import evdedor.com.controller.activities.ambulatory.AmbulatoryAssignActivity;
import evdedor.com.controller.activities.ambulatory.AmbulatoryCancelActivity;
import evdedor.com.controller.activities.ambulatory.AmbulatoryDetailActivity;
import evdedor.com.controller.activities.ambulatory.AmbulatoryQueryActivity;
import evdedor.com.controller.activities.ambulatory.AmbulatoryResultQueryActivity;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.ContextMenu;
import evdedor.com.view.SVDialog;

/**
 * J12-J15: outpatient appointments searched, seen, booked and cancelled by a signed-in staff user
 * (operador1, zonal Z01) from the main menu, against the replacement server's seed.
 */
public class AmbulatoryTest extends AppTest {

	/**
	 * These are the status spinner positions. Position 0 is the state before any status is picked,
	 * which aQueryNeedsAStatusAndAFilter tests.
	 */
	private static final int PENDING = 1, BOOKED = 2, CANCELED = 3;

	@Test
	public void j12appointmentsAreFoundByStatusAffiliateAndIpsAndPaged() throws Exception {
		Activity query = queryScreen();
		// The IPS search stays hidden until an affiliate is picked, so its visibility is checked
		// before and after.
		assertEquals(View.INVISIBLE, query.findViewById(R.id.btn_search_ips).getVisibility());
		status(query, PENDING);
		query.findViewById(R.id.btn_search_affiliate).performClick();
		Activity affiliates = opened(query, 13);
		((Spinner) affiliates.findViewById(R.id.spn_identification)).setSelection(1);
		type(affiliates, R.id.et_id_num, "80123456");
		// The picker runs its own search and result screen, and row 0 of those results travels
		// back through the picker into the query screen.
		pickFound(query, affiliates, 13, 0);
		assertEquals("CC 80123456", text(query, R.id.tv_afiliate_id));
		assertEquals(View.VISIBLE, query.findViewById(R.id.btn_search_ips).getVisibility());
		query.findViewById(R.id.btn_search_ips).performClick();
		Activity ips = opened(query, 12);
		type(ips, R.id.et_ips_name, "salud y vida");
		pickFound(query, ips, 12, 0);

		Activity results = search(query);
		assertEquals("Citas pendientes|CC 80123456 RODRÍGUEZ JUAN|860100802 CENTRO MÉDICO SALUD Y VIDA", text(results, R.id.tv_title_query) + "|"
				+ text(results, R.id.tv_header1) + "|" + text(results, R.id.tv_header2));
		ListView list = results.findViewById(R.id.result_queries_list);
		// The first page holds 20 rows. Scrolling to the end loads 2 more, for 22 in all, and 22
		// distinct ids below prove that no first-page row came back a second time.
		assertEquals(20, list.getCount());
		assertEquals("No. Solicitud - 70006\n931000-TERAPIA FÍSICA INTEGRAL\nFISIOTERAPIA\n", screenText(list.getAdapter().getView(0, null, list)));
		// The second page comes on scrolling to the end, once, and without the first again.
		assertEquals(22, scrollToTheEnd(list));
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) ids.add(((AmbulatoryAppoinment) list.getItemAtPosition(i)).getId());
		assertEquals(22, ids.size());
		// Row 21 is on the second page, and as a pending request its options are viewing and
		// booking.
		assertEquals("Ver detalle|Asignar cita", names(menu(results, 21)));
	}

	@Test
	public void j13anAppointmentsDetailShowsItsContactsFromTheNotifications() {
		Activity detail = option(search(queryScreen(), BOOKED, "70030"), 0, "Ver detalle");
		assertEquals(AmbulatoryDetailActivity.class, detail.getClass());
		// day(-19) is the request date 19 days back, and at(6, 9, 40) is the attention 6 days
		// ahead at 09:40, both formatted as the detail screen shows them.
		assertEquals("Asignada|70030|" + day(-19, "dd/MM/yyyy") + "|" + at(6, 9, 40, "dd/MM/yyyy hh:mm a") + "|CARLOS ANDRÉS RODRÍGUEZ PÉREZ|"
				+ "890203-CONSULTA DE PRIMERA VEZ POR ODONTOLOGÍA ESPECIALIZADA|ORTODONCIA|SALUD ORAL ESPECIALIZADA|ANDRÉS MAURICIO PARDO RUEDA|"
				+ "Calle 100 # 19 - 61", values(detail));
		// Rows 1 and 2 of the read-only spinner show the phone and the e-mail on file, each in a
		// dialog that OK closes.
		Dialog phone = notification(detail, 1);
		assertTrue(screenText(phone.getWindow().getDecorView()).contains("3001234567"));
		phone.findViewById(R.id.bt_dialog_ok).performClick();
		assertFalse(phone.isShowing());
		Dialog mail = notification(detail, 2);
		assertTrue(screenText(mail.getWindow().getDecorView()).contains("carlos.rodriguez@correo.com.co"));
		mail.findViewById(R.id.bt_dialog_ok).performClick();
		assertFalse(mail.isShowing());
	}

	@Test
	public void j14aPendingAppointmentIsBookedAndThenListedAsBooked() throws Exception {
		Activity query = queryScreen();
		Activity results = search(query, PENDING, "70003");
		Activity assign = option(results, 0, "Asignar cita");
		assertEquals(AmbulatoryAssignActivity.class, assign.getClass());
		// day(5, ...) gives today plus five days, in the format the screen uses for the preferred
		// date.
		assertEquals(day(5, "dd/MM/yyyy"), text(assign, R.id.tv_favorite_date));

		assign.findViewById(R.id.bt_date).performClick();
		Activity calendar = opened(assign, 10);
		clickDay(calendar, Calendar.getInstance());
		// Hour 0 is the first slot listed for the picked day.
		pick(hours(), 0);
		// handBack returns the calendar's result intent, and the date field must show the
		// appointment it carries.
		Date date = ((AppointmentDate) handBack(assign, calendar).getParcelableExtra("selectedAppointment")).getDate();
		assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(date), text(assign, R.id.et_date));

		type(assign, R.id.et_doctor, "ANDREA MILENA SOTO RUIZ");
		assign.findViewById(R.id.bt_address).performClick();
		Activity address = opened(assign, 11);
		Spinner way = address.findViewById(R.id.sp_way_type);
		// Carrera is picked by its label rather than by position, so the spinner's order does not
		// matter.
		for (int i = 0; i < way.getCount(); i++) if ("Carrera".equals(way.getItemAtPosition(i))) way.setSelection(i);
		type(address, R.id.et_num_main_way, "7");
		type(address, R.id.et_num_secondary_way, "72");
		type(address, R.id.et_plate, "41");
		click(address, "Aceptar");
		handBack(assign, address);
		String ipsAddress = text(assign, R.id.et_address);
		// A pattern is matched instead of a fixed string because spaces may repeat between the
		// address parts and trail at the end.
		assertTrue(ipsAddress, ipsAddress.matches("Carrera 7 +# 72 +- 41 *"));
		// The affiliate has no phone on file: it is typed in.
		setNotification(assign, 1, "3001112233");

		click(assign, "Asignar cita");
		Dialog done = notifications("La cita fue asignada satisfactoriamente");
		// OK in the notifications dialog ends the booking, and the result of the assign screen
		// then closes the results screen with RESULT_OK.
		done.findViewById(R.id.bt_notification_ok).performClick();
		handBack(results, assign);
		assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
		assertTrue(results.isFinishing());

		// Searching the same request under the booked status now finds exactly one row, which
		// shows that its state changed on the server.
		ListView booked = search(query, BOOKED, "70003").findViewById(R.id.result_queries_list);
		assertEquals(1, booked.getCount());
		// The dates are compared only to the minute, so their seconds are left out of the check.
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		assertEquals(minute.format(date), minute.format(((AmbulatoryAppoinment) booked.getItemAtPosition(0)).getAttentionDate()));
		JSONObject stored = server.data().find("outpatientAppointments", "MedicalDateId", "MD003");
		assertEquals("ANDREA MILENA SOTO RUIZ|" + ipsAddress + "|3001112233|gabriela.rm@correo.com.co",
				stored.getString("Doctor") + "|" + stored.getString("IpsAddress") + "|" + stored.getString("AffiliatePhone") + "|"
						+ stored.getString("AffiliateEmail"));
		// One message went to the typed phone and one to the e-mail on file: 1 + 1 = 2.
		assertEquals(2, sentTo("3001112233") + sentTo("gabriela.rm@correo.com.co"));
	}

	@Test
	public void j15aBookedAppointmentIsCancelledAndItsDetailShowsTheReason() throws Exception {
		Activity query = queryScreen();
		Activity results = search(query, BOOKED, "70031");
		ListView menu = menu(results, 0);
		// A booked row offers cancelling where a pending one offers booking.
		assertEquals("Ver detalle|Cancelar cita", names(menu));
		Activity cancel = choose(results, menu, "Cancelar cita");
		assertEquals(AmbulatoryCancelActivity.class, cancel.getClass());
		Spinner reasons = cancel.findViewById(R.id.spn_cancel);
		assertEquals(6, reasons.getCount());
		// Position 3 is the reason that the detail of the cancelled request reports at the end.
		reasons.setSelection(3);
		type(cancel, R.id.et_observations, "La IPS reprogramó la agenda del especialista");
		setNotification(cancel, 1, "3009998877");
		cancel.findViewById(R.id.bt_cancel).performClick();
		notifications("La cita fue cancelada satisfactoriamente").findViewById(R.id.bt_notification_ok).performClick();
		handBack(results, cancel);
		assertTrue(results.isFinishing());

		// No row of the request is still Asignada on the server.
		assertNull(server.data().find("outpatientAppointments", "Solicitud", "70031", "State", "Asignada"));
		Activity detail = option(search(query, CANCELED, "70031"), 0, "Ver detalle");
		assertTrue(values(detail).endsWith("|MÓNICA PATRICIA LEAL GUZMÁN|Cambio de agenda de la IPS|La IPS reprogramó la agenda del especialista"));
		// As in j14, one message went to the typed phone and one to the e-mail on file.
		assertEquals(2, sentTo("3009998877") + sentTo("jl.rodriguez@correo.com.co"));
	}

	@Test
	public void aQueryNeedsAStatusAndAFilter() {
		Activity query = queryScreen();
		// Without a status, asking for the affiliate picker only raises a warning, and no screen
		// is started.
		query.findViewById(R.id.btn_search_affiliate).performClick();
		assertEquals("Debe seleccionar un estado", warning());
		assertNull(shadowOf(query).peekNextStartedActivity());
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		// The request number stays disabled until a status is picked.
		assertFalse(query.findViewById(R.id.et_num_quest).isEnabled());

		status(query, BOOKED);
		assertTrue(query.findViewById(R.id.et_num_quest).isEnabled());
		// A status alone is not enough: an empty filter is refused before any search starts.
		click(query, "Consultar");
		assertEquals("Debe ingresar al menos un filtro", warning());
		assertNull(shadowOf(query).peekNextStartedActivity());
	}

	@Test
	public void anEmptyResultSaysSoAndGoesBack() throws Exception {
		// 70050 is pending in another zonal.
		assertNotNull(server.data().find("outpatientAppointments", "Solicitud", "70050", "State", "Pendiente"));
		Activity results = search(queryScreen(), PENDING, "70050");
		// The warning arrives after the server's answer, so it is waited for.
		waitUntil("the warning", () -> dialog() instanceof SVDialog);
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("No hay resultados para la consulta"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		// Acknowledging the empty result closes the results screen with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(results).getResultCode());
		assertTrue(results.isFinishing());
	}

	@Test
	public void bookingIsRefusedUntilTheFormIsCompleteAndTheDateInRange() throws Exception {
		Activity assign = option(search(queryScreen(), PENDING, "70004"), 0, "Asignar cita");
		// The empty form fails validation before any date rule is checked.
		click(assign, "Asignar cita");
		assertEquals("Hay validaciones pendientes. Verifique", closeWarning());
		type(assign, R.id.et_doctor, "PABLO EMILIO VEGA DUARTE");
		address(assign);
		// Seven months ahead goes past the six-month limit. The next attempt, two hours back from
		// a fresh now, falls in the past.
		attention(assign, Calendar.MONTH, 7);
		click(assign, "Asignar cita");
		assertEquals("Esta cita supera los seis meses no se puede agendar", closeWarning());
		attention(assign, Calendar.HOUR, -2);
		click(assign, "Asignar cita");
		assertEquals("La fecha de esta cita ya pasó. No se puede agendar.", closeWarning());
		assertFalse(assign.isFinishing());
		// After all three refusals the request is still Pendiente on the server.
		assertNotNull(server.data().find("outpatientAppointments", "MedicalDateId", "MD004", "State", "Pendiente"));
	}

	@Test
	public void aDateTheAppCantReadOpensNoBooking() throws Exception {
		// 70005's preference date comes without its hour.
		JSONObject pending = server.data().find("outpatientAppointments", "Solicitud", "70005");
		// Only the first 10 characters are kept, so the value loses its time part.
		pending.put("AffiliatePreferenceDate", pending.getString("AffiliatePreferenceDate").substring(0, 10));
		Activity results = search(queryScreen(), PENDING, "70005");
		// The last recorded request is kept so that the check below can show that picking option
		// 1, booking, started nothing.
		IntentForResult before = shadowOf(results).peekNextStartedActivityForResult();
		ListView menu = menu(results, 0);
		pick(menu, 1);
		// The options dialog also holds a result_queries_list, so the wait is for a dialog without
		// one, which is the error.
		waitUntil("the error", () -> dialog() instanceof SVDialog && dialog().findViewById(R.id.result_queries_list) == null);
		assertEquals("Fecha del servidor inválida. No se puede continuar", closeWarning());
		// The same reference means that no new screen was requested.
		assertTrue(shadowOf(results).peekNextStartedActivityForResult() == before);
		assertTrue(results.isFinishing());
	}

	@Test
	public void cancellingIsRefusedWithoutAReason() throws Exception {
		Activity cancel = option(search(queryScreen(), BOOKED, "70033"), 0, "Cancelar cita");
		// No reason is picked in the spinner; only the observation is typed, which is not enough.
		type(cancel, R.id.et_observations, "Sin causal");
		cancel.findViewById(R.id.bt_cancel).performClick();
		assertEquals("Hay validaciones pendientes. Verifique", closeWarning());
		assertFalse(cancel.isFinishing());
		// The appointment stays Asignada on the server.
		assertNotNull(server.data().find("outpatientAppointments", "MedicalDateId", "MD033", "State", "Asignada"));
	}

	@Test
	public void theDetailRowsAndTheOptionsFollowTheStatus() {
		Activity query = queryScreen();
		Activity results = search(query, PENDING, "70002");
		Activity detail = option(results, 0, "Ver detalle");
		// The screen removes the rows that do not apply, and a pending request lacks rows 4 and 9
		// to 12.
		assertEquals("1 2 3 5 6 7 8", rows(detail));
		assertTrue(values(detail).startsWith("Pendiente|70002|" + day(-3, "dd/MM/yyyy") + "|LUIS FERNANDO GÓMEZ PÉREZ|"));
		// A pending request has no contacts to show, so the notifications spinner is hidden.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.spn_notifications).getVisibility());

		detail = option(search(query, BOOKED, "70033"), 0, "Ver detalle");
		// A booked request adds rows 4, 9 and 10 and shows its notifications.
		assertEquals("1 2 3 4 5 6 7 8 9 10", rows(detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.spn_notifications).getVisibility());

		results = search(query, CANCELED, "70040");
		ListView menu = menu(results, 0);
		// A cancelled row offers only the detail.
		assertEquals("Ver detalle", names(menu));
		detail = choose(results, menu, "Ver detalle");
		// A cancelled request shows rows 11 and 12, its reason and observation, in place of row
		// 10.
		assertEquals("1 2 3 4 5 6 7 8 9 11 12", rows(detail));
		assertTrue(values(detail).endsWith("|SERGIO IVÁN QUINTERO MESA|Solicitud del afiliado|El afiliado viaja fuera de la ciudad"));
	}

	@Test
	public void aSameDayAnswerStillShowsTheNotifications() throws Exception {
		// The affiliate of 70001 has another appointment booked for that day; 70032 is today.
		Activity query = queryScreen();
		Activity results = search(query, PENDING, "70001");
		Activity assign = option(results, 0, "Asignar cita");
		type(assign, R.id.et_doctor, "PABLO EMILIO VEGA DUARTE");
		address(assign);
		Calendar day = Calendar.getInstance();
		// The attention is put one hour after the affiliate's other booked appointment, on that
		// same day.
		day.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.parse(server.data().find("outpatientAppointments", "MedicalDateId", "MD030").getString("AttentionDate")));
		attention(assign, Calendar.HOUR_OF_DAY, 1, day);
		click(assign, "Asignar cita");
		notifications("La cita fue asignada satisfactoriamente").findViewById(R.id.bt_notification_ok).performClick();
		assertTrue(assign.isFinishing());

		Activity cancel = option(search(query, BOOKED, "70032"), 0, "Cancelar cita");
		((Spinner) cancel.findViewById(R.id.spn_cancel)).setSelection(1);
		cancel.findViewById(R.id.bt_cancel).performClick();
		notifications("La cita fue cancelada satisfactoriamente").findViewById(R.id.bt_notification_ok).performClick();
		assertTrue(cancel.isFinishing());
		// Both state changes reached the server even though each answer came on a day that already
		// had an appointment.
		assertEquals("Asignada Cancelada", server.data().find("outpatientAppointments", "MedicalDateId", "MD001").getString("State") + " "
				+ server.data().find("outpatientAppointments", "MedicalDateId", "MD032").getString("State"));
	}

	// ---- helpers

	/** The search screen, opened from the main menu of a signed-in staff user. */
	private static Activity queryScreen() {
		// Every call signs in again and opens the search screen through the menu entry's view
		// name, so a wrong menu route fails here.
		Activity query = openMenu(signIn("operador1", "Clave2025", false), "Mobile.Module.Views.AmbulatoryManagement");
		assertEquals(AmbulatoryQueryActivity.class, query.getClass());
		return query;
	}

	/** Picks the status (1 Pendiente, 2 Asignada, 3 Cancelada), which enables the request number. */
	private static void status(Activity query, int status) {
		((Spinner) query.findViewById(R.id.spn_status)).setSelection(status);
		// Idling the main looper runs the selection callback posted by the spinner, so the form
		// has reacted before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Searches the status and the request number; returns the result screen. */
	private static Activity search(Activity query, int status, String number) {
		status(query, status);
		type(query, R.id.et_num_quest, number);
		return search(query);
	}

	private static Activity search(Activity query) {
		click(query, "Consultar");
		// next returns the result screen that the search started from query.
		return next(query, AmbulatoryResultQueryActivity.class);
	}

	/** Taps the row; returns the list of options it opens. */
	private static ListView menu(Activity results, int row) {
		// Tapping a row opens a dialog whose option list reuses the result_queries_list id.
		pick((ListView) results.findViewById(R.id.result_queries_list), row);
		return dialog().findViewById(R.id.result_queries_list);
	}

	private static String names(ListView menu) {
		StringBuilder names = new StringBuilder();
		// The option names are joined by "|", with no separator before the first.
		for (int i = 0; i < menu.getCount(); i++) names.append(i == 0 ? "" : "|").append(((ContextMenu) menu.getItemAtPosition(i)).getName());
		return names.toString();
	}

	/** Taps the option and starts the screen that the answer opens. */
	private static Activity choose(Activity results, ListView menu, String option) {
		int i = 0;
		while (!((ContextMenu) menu.getItemAtPosition(i)).getName().equals(option)) i++;
		// The previous last request is saved so that waitUntil can tell when the option's answer
		// has started a new one, and that intent is then started by hand.
		IntentForResult before = shadowOf(results).peekNextStartedActivityForResult();
		pick(menu, i);
		waitUntil(option, () -> shadowOf(results).peekNextStartedActivityForResult() != before);
		return start(shadowOf(results).getNextStartedActivityForResult().intent);
	}

	private static Activity option(Activity results, int row, String option) {
		return choose(results, menu(results, row), option);
	}

	/** The detail's rows still shown, by number. */
	private static String rows(Activity detail) {
		StringBuilder shown = new StringBuilder();
		// Rows 1 to 12 are looked up by resource name, and a row the screen removed from its
		// layout is not found.
		for (int n = 1; n <= 12; n++)
			if (detail.findViewById(detail.getResources().getIdentifier("row_detail" + n, "id", detail.getPackageName())) != null)
				shown.append(n == 1 ? "" : " ").append(n);
		return shown.toString();
	}

	/** The values of the detail's rows still shown, joined by "|". */
	private static String values(Activity detail) {
		StringBuilder values = new StringBuilder();
		for (int n = 1; n <= 12; n++) {
			View row = detail.findViewById(detail.getResources().getIdentifier("row_detail" + n, "id", detail.getPackageName()));
			// The second child of each row holds its value text.
			if (row != null) values.append(n == 1 ? "" : "|").append(((TextView) ((ViewGroup) row).getChildAt(1)).getText());
		}
		return values.toString();
	}

	/** Picks a row of the read-only notifications spinner; returns the dialog showing its value. */
	private static Dialog notification(Activity screen, int row) {
		((Spinner) screen.findViewById(R.id.spn_notifications)).setSelection(row);
		// Selecting a row opens its dialog after the selection event, so the test waits for it.
		waitUntil("the contact", () -> dialog() instanceof SVDialog);
		return dialog();
	}

	/** Types a value for a row of the editable notifications spinner. */
	private static void setNotification(Activity screen, int row, String value) {
		Dialog dialog = notification(screen, row);
		((EditText) dialog.findViewById(R.id.et_set_data)).setText(value);
		dialog.findViewById(R.id.bt_set_data_ok).performClick();
		// OK must close the dialog once a value is entered.
		assertFalse(dialog.isShowing());
	}

	/** Waits for the notifications dialog that follows a booking or cancelling and checks its text. */
	private static Dialog notifications(String text) {
		waitUntil(text, () -> dialog() instanceof SVDialog);
		Dialog dialog = dialog();
		// The dialog text also serves as the assertion message, so a failure shows what the dialog
		// said.
		assertTrue(screenText(dialog.getWindow().getDecorView()), screenText(dialog.getWindow().getDecorView()).contains(text));
		// notification1 shows that this is the notifications dialog and not a plain message.
		assertNotNull(dialog.findViewById(R.id.notification1));
		return dialog;
	}

	/** The message of the warning showing. */
	private static String warning() {
		return ((TextView) dialog().findViewById(R.id.tv_message_dialog)).getText().toString();
	}

	private static String closeWarning() {
		String text = warning();
		// OK is pressed after the text is read, so the warning is gone before the test goes on.
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		return text;
	}

	/** Answers the address picker that the booking screen opens, as Android hands a result back. */
	private static void address(Activity assign) {
		assign.findViewById(R.id.bt_address).performClick();
		// answer requires request code 11 for the last request, so the button must have started
		// the address picker.
		answer(assign, 11, new Intent().putExtra("wayType", "Calle").putExtra("mainNum", "45").putExtra("mainLetter", "A/B/C...")
				.putExtra("mainQuadrant", "Norte/Sur...").putExtra("secondaryNum", "22").putExtra("secondaryLetter", "A/B/C...")
				.putExtra("plate", "10").putExtra("secondaryQuadrant", "Norte/Sur..."));
	}

	/** Hands the calendar's answer back to the booking screen: now moved by the amount of the field. */
	private static void attention(Activity assign, int field, int amount) {
		attention(assign, field, amount, Calendar.getInstance());
	}

	private static void attention(Activity assign, int field, int amount, Calendar from) {
		// from is changed in place, so a Calendar passed in by the caller is moved as well.
		from.add(field, amount);
		assign.findViewById(R.id.bt_date).performClick();
		answer(assign, 10, new Intent().putExtra("selectedAppointment", new AppointmentDate(from.getTime(), 20, null)));
	}

	/** Hands a result back for the screen's last request, as the screen it opened would. */
	private static void answer(Activity from, int requestCode, Intent result) {
		// getNextStartedActivityForResult consumes the recorded request, so each answer matches
		// exactly one button press.
		IntentForResult sent = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, sent.requestCode);
		shadowOf(from).receiveResult(sent.intent, Activity.RESULT_OK, result);
	}

	/** The number of texts the server "sent" to that phone or e-mail. */
	private static int sentTo(String to) throws Exception {
		int sent = 0;
		// Exact matches of To are counted across all stored messages, so messages sent earlier in
		// the same test count too.
		for (JSONObject message : server.data().rows("messages")) if (message.getString("To").equals(to)) sent++;
		return sent;
	}

	/** Today moved by days, in the pattern. */
	private static String day(int days, String pattern) {
		// Hour and minute are set to 0, which the dd/MM/yyyy pattern does not show anyway.
		return at(days, 0, 0, pattern);
	}

	/** That day's time, in the pattern. */
	private static String at(int days, int hour, int minute, String pattern) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		// Seconds and milliseconds keep their current values, since none of the patterns used here
		// show them.
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		return new SimpleDateFormat(pattern).format(day.getTime());
	}

	/** Finds with the picker's query screen as typed and picks the row, back into the query screen. */
	private static void pickFound(Activity query, Activity picker, int requestCode, int row) {
		// The saved request lets the wait tell when Buscar has started the result screen. The two
		// handBacks then go innermost first: from the results to the picker, then from the picker
		// to the query screen.
		IntentForResult before = shadowOf(picker).peekNextStartedActivityForResult();
		click(picker, "Buscar");
		waitUntil("the results", () -> shadowOf(picker).peekNextStartedActivityForResult() != before);
		Activity found = opened(picker, requestCode);
		pick((ListView) found.findViewById(R.id.result_queries_list), row);
		handBack(picker, found);
		handBack(query, picker);
	}
}
