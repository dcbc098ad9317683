package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;

import evdedor.com.controller.alarms.AlarmActivity;
import evdedor.com.model.data.DbManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.view.SVDialog;
import replacement.Data;

/**
 * J20-J22: an affiliate books and cancels their own first-level appointments and sends the notices,
 * and the alarm armed at the start reminds them of one, from the affiliate's sign-in through the
 * real screens, the replacement server's calls and the app's alarm receiver.
 */
public class AffiliateTest extends AppTest {

	private static final String M = "Mobile.Module.Views.", SLOTS = "firstLevelSlots";

	@Test
	public void j20anAffiliateBooksTheNoticeGoesToTheContactsAddedAndNoReminderComesDaysAhead() throws Exception {
		server.data().find("affiliates", "AffiliateId", "AF026").put("CellPhone", "3001112233");
		Activity request = openMenu(signIn("CC98765432", "Afiliado123", true), M + "AssignmentMDAffiliate");
		AppointmentDate slot = book(request, R.id.bt_clinics, "UNIDAD DE SALUD LA AMÉRICA", "SANTIAGO RESTREPO OCHOA", Calendar.getInstance(), null);
		assertEquals("UNIDAD DE SALUD LA AMÉRICA|ANTIOQUIA-MEDELLÍN|Carrera 80 # 44 - 15",
				text(request, R.id.tv_header1) + "|" + text(request, R.id.tv_header2) + "|" + text(request, R.id.tv_header3));
		Dialog summary = dialog();
		assertEquals("La cita fue asignada satisfactoriamente \n Servicio: Medicina general \n Médico: SANTIAGO RESTREPO OCHOA \n Fecha Cita: "
				+ Parser.IParserConstants.SHOW_DATE_FORMATTER.format(slot.getDate()) + " \n IPS: UNIDAD DE SALUD LA AMÉRICA\n Carrera 80 # 44 - 15",
				text(summary, R.id.tv_message_dialog));
		summary.findViewById(R.id.bt_dialog_ok).performClick();

		// The phone on file is changed for the notice through the set-data dialog.
		dialog().findViewById(R.id.notification1).performClick();
		((EditText) dialog().findViewById(R.id.et_set_data)).setText("3104445566");
		dialog().findViewById(R.id.bt_set_data_ok).performClick();
		dialog().findViewById(R.id.bt_notification_ok).performClick();
		answer("Notificación enviada satisfactoriamente").findViewById(R.id.bt_dialog_ok).performClick();
		assertTrue(request.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());

		// Booked on the slot the staff's first-level lookup reads, with the contacts on file.
		JSONObject booked = server.data().find(SLOTS, "LoadMedicalDateDetailId", slot.getId());
		assertEquals("Asignada AF026 IPS003 3001112233 julian.martinez@correo.com.co laamerica@unidadsalud.com.co", booked.getString("State") + " "
				+ booked.getString("AffiliateId") + " " + booked.getString("IpsId") + " " + booked.getString("Phone") + " " + booked.getString("Email") + " "
				+ booked.getString("EmailIps"));
		assertEquals("3104445566 julian.martinez@correo.com.co laamerica@unidadsalud.com.co ", sentTo(booked, "asignada"));

		// Stored on the device for the reminder; days ahead, the alarm shows nothing and keeps it.
		assertEquals("Medicina general", DbManager.selectDates(context()).get(0).getService().getName());
		assertNull(fireAlarm());
		assertEquals(1, DbManager.selectDates(context()).size());
	}

	@Test
	public void j21anAffiliateCancelsWithTheNoticeThenWithoutItAndTheEmptyListCloses() throws Exception {
		Activity mine = openMenu(signIn("CC12345678", "Afiliado123", true), M + "MedicalDatesAffiliate");
		ListView list = rows(mine, 2);
		String first = Parser.IParserConstants.SHOW_DATE_FORMATTER.format(((FirstLevelAppointment) list.getAdapter().getItem(0)).getStartDate());
		assertEquals("Mis citas asignadas\nMEDICINA GENERAL\nLAURA MARCELA CASTRO RUIZ\n" + first + "\nIPS SALUD CENTRAL CHAPINERO\n\nODONTOLOGÍA\n",
				screenText(mine.findViewById(android.R.id.content)).split("JORGE")[0]);
		// Its rows drawn anew, as a scroll does, row 0 still cancels its own appointment.
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		String id = cancel(list, 0);
		dialog().findViewById(R.id.bt_notification_ok).performClick();
		answer("Notificación enviada satisfactoriamente").findViewById(R.id.bt_dialog_ok).performClick();
		assertFalse(mine.isFinishing());
		list = rows(mine, 1);
		assertEquals("ODONTOLOGÍA", ((FirstLevelAppointment) list.getAdapter().getItem(0)).getService().getName());
		JSONObject cancelled = server.data().find(SLOTS, "LoadMedicalDateDetailId", id);
		assertEquals("Cancelada 001 3001234567 carlos.rodriguez@correo.com.co", cancelled.getString("State") + " " + cancelled.getString("CancelReason") + " "
				+ cancelled.getString("Phone") + " " + cancelled.getString("Email"));
		assertNotNull(server.data().find(SLOTS, "ProfessionalId", "PRO001", "DateHour", cancelled.getString("DateHour"), "State", "Libre"));
		assertEquals("3001234567 carlos.rodriguez@correo.com.co chapinero@saludcentral.com.co ", sentTo(cancelled, "cancelada"));

		// The last one, the notice declined: the list reloads empty, says so and OK closes the screen.
		id = cancel(list, 0);
		dialog().findViewById(R.id.bt_notification_cancel).performClick();
		answer("No tiene citas asignadas").findViewById(R.id.bt_dialog_ok).performClick();
		assertTrue(mine.isFinishing());
		assertEquals("", sentTo(server.data().find(SLOTS, "LoadMedicalDateDetailId", id), "cancelada"));
	}

	@Test
	public void j22theAlarmRemindsOnceOfAnAppointmentWithinTwoHours() throws Exception {
		// A free slot in an hour, beside the dentist's agenda at the affiliate's IPS.
		Data data = server.data();
		JSONObject soon = data.add(SLOTS, new JSONObject(data.find(SLOTS, "ProfessionalId", "PRO002", "State", "Libre").toString())
				.put("LoadMedicalDateDetailId", data.nextId("SL")).put("DateHour", LocalDateTime.now().plusHours(1).truncatedTo(ChronoUnit.MINUTES).format(Data.DATE_T)));
		Calendar before = Calendar.getInstance();
		before.setTime(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(soon.getString("DateHour")));
		before.add(Calendar.DATE, -1);
		Activity request = openMenu(signIn("CE456789", "Afiliado123", true), M + "AssignmentMDAffiliate");
		AppointmentDate slot = book(request, R.id.bt_general_dentistry, "IPS SALUD CENTRAL CHAPINERO", "JORGE ENRIQUE MORALES DÍAZ", before,
				soon.getString("LoadMedicalDateDetailId"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		dialog().findViewById(R.id.bt_notification_cancel).performClick();
		assertTrue(request.isFinishing());

		Intent reminder = fireAlarm();
		assertEquals(AlarmActivity.class.getName(), reminder.getComponent().getClassName());
		Activity alarm = start(reminder);
		assertEquals("Gabriela Rodríguez recuerde su cita el día de hoy a las "
				+ Parser.IParserConstants.SHOW_ONLY_HOUR_FORMATTER.format(slot.getDate()).toLowerCase()
				+ " en Ips Salud Central Chapinero, con el doctor Jorge Enrique Morales Díaz - Odontología general", text(alarm, R.id.tv_message_dialog));
		alarm.findViewById(R.id.bt_dialog_ok).performClick();
		assertTrue(alarm.isFinishing());
		assertNull(fireAlarm());
		assertTrue(DbManager.selectDates(context()).isEmpty());
	}

	@Test
	public void noFreeSlotForAServiceIsToldAndANoticeWithoutAContactIsNotSent() throws Exception {
		// The affiliate's IPS has no dentist's agenda.
		server.data().find("affiliates", "AffiliateId", "AF004").put("IpsId", "IPS006");
		Activity request = openMenu(signIn("TI100200300", "Afiliado123", true), M + "AssignmentMDAffiliate");
		request.findViewById(R.id.bt_general_dentistry).performClick();
		answer("En el momento no existen citas disponibles para el servicio seleccionado").findViewById(R.id.bt_dialog_ok).performClick();

		AppointmentDate slot = book(request, R.id.bt_clinics, "IPS SALUD CARIBE EL PRADO", "LUIS CARLOS DE LA HOZ PALACIO", Calendar.getInstance(), null);
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		Dialog notices = dialog();
		notices.findViewById(R.id.bt_notification_ok).performClick();
		assertEquals("Debe ingresar un medio de notificación del afiliado.", text(dialog(), R.id.tv_message_dialog));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		assertTrue(notices.isShowing());
		notices.findViewById(R.id.bt_notification_cancel).performClick();
		assertTrue(request.isFinishing());
		assertEquals("", sentTo(server.data().find(SLOTS, "LoadMedicalDateDetailId", slot.getId()), "asignada"));
	}

	@Test
	public void aCancellationTheServerRefusesIsToldSo() throws Exception {
		Activity mine = openMenu(signIn("CE456789", "Afiliado123", true), M + "MedicalDatesAffiliate");
		View button = rows(mine, 0).getChildAt(0).findViewById(R.id.cancel_button);
		// Meanwhile the IPS cancelled it.
		server.data().find(SLOTS, "LoadMedicalDateDetailId", ((FirstLevelAppointment) button.getTag()).getDateId()).put("State", "Cancelada");
		button.performClick();
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		answer("La cita no pudo ser cancelada. Intente de nuevo.").findViewById(R.id.bt_dialog_ok).performClick();
		assertFalse(mine.isFinishing());
	}

	// ---- the screens

	/**
	 * On the request screen: the service button, the rows of that IPS and doctor, on the calendar
	 * the first free day after the given one and there the hour of that slot (null: the first);
	 * confirms and returns the hour picked once the answer shows.
	 */
	private static AppointmentDate book(Activity request, int service, String ips, String doctor, Calendar after, String slotId) {
		request.findViewById(service).performClick();
		ListView list = request.findViewById(R.id.lv_ips_result);
		row(list, ips);
		row(list, doctor);
		Activity calendar = waitOpened(request, 10);
		clickDay(calendar, after);
		ListView hours = hours();
		int index = 0;
		while (slotId != null && !((AppointmentDate) hours.getItemAtPosition(index)).getId().equals(slotId)) index++;
		AppointmentDate chosen = (AppointmentDate) hours.getItemAtPosition(index);
		pick(hours, index);
		handBack(request, calendar);
		assertEquals("¿Confirma la solicitud de la cita seleccionada?", text(dialog(), R.id.tv_message_dialog));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		waitUntil("the answer", () -> dialog() instanceof SVDialog);
		return chosen;
	}

	/** The appointments list once it shows that many rows (0: any). */
	private static ListView rows(Activity mine, int count) {
		ListView list = mine.findViewById(R.id.lv_affiliate_date_result);
		waitUntil(count + " appointments", () -> list.getAdapter() != null && list.getChildCount() == list.getCount()
				&& (count == 0 ? list.getCount() > 0 : list.getCount() == count));
		return list;
	}

	/** Cancels the row's appointment (confirmed); returns its slot id when the notice is offered. */
	private static String cancel(ListView list, int row) {
		View button = list.getChildAt(row).findViewById(R.id.cancel_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(text(dialog(), R.id.tv_message_dialog).startsWith("¿Está seguro de cancelar la cita?"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		answer("La cita fue cancelada satisfactoriamente").findViewById(R.id.bt_dialog_ok).performClick();
		assertEquals("¿Desea enviar Notificación?", text(dialog(), R.id.tv_message_dialog));
		return ((FirstLevelAppointment) button.getTag()).getDateId();
	}

	/** Waits for the dialog of that message. */
	private static Dialog answer(String message) {
		waitUntil(message, () -> dialog() instanceof SVDialog && text(dialog(), R.id.tv_message_dialog).equals(message));
		return dialog();
	}

	/** The contacts the server sent the slot's notice to ("to to ... "). */
	private static String sentTo(JSONObject slot, String what) throws Exception {
		String to = "";
		for (JSONObject m : server.data().rows("messages"))
			if (m.getString("Text").contains(slot.getString("DateHour")) && m.getString("Text").endsWith(what)) to += m.getString("To") + " ";
		return to;
	}

	/** Delivers the alarm armed at the start as AlarmManager does; returns the screen it starts, or null. */
	private static Intent fireAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf((Application) context()).getNextStartedActivity();
		return started != null && started.getComponent().getClassName().equals(AlarmActivity.class.getName()) ? started : null;
	}

	// ---- helpers

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
