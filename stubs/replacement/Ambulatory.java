// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Outpatient ("ambulatory") appointments, table "outpatientAppointments": the zonal's list by state
 * and filters, an appointment's scheduling data and detail, booking, the cancel reasons and
 * cancelling. States go Pendiente, then Asignada, then Cancelada. An appointment belongs to the
 * zonal of its provider IPS; names and the affiliate's contacts on file come from their tables.
 * Dates (see DATES) are absent until they happen. Other areas read the table through
 * appointments(data). Notifications are not delivered but kept in the table "messages" ({"UserId",
 * "To", "Text"}).
 */
final class Ambulatory {

	static final String PENDING = "Pendiente", BOOKED = "Asignada", CANCELED = "Cancelada";
	/** An appointment's dates: the request, its authorization, the affiliate's preferred day, booking, attention. */
	static final String[] DATES = {"RequestDate", "AuthorizationDate", "AffiliatePreferenceDate", "AssignmentDate", "AttentionDate"};
	/** The app's "no date". */
	private static final String NO_DATE = "0001-01-01T00:00:00";

	static void register(Router r) {
		r.get("api/v1/OutpatientAppointment/OutpatientAppointment/{zonal}/state/{state}/number/{number}/ips/{ips}/aff/{aff}/page/{page}", call -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : appointments(call.data()))
				if (ips(call.data(), a).getString("ZonalId").equals(call.filter("zonal")) && a.getString("State").equalsIgnoreCase(call.path("state"))
						&& fits(a, "Solicitud", call.filter("number")) && fits(a, "IpsId", call.filter("ips")) && fits(a, "AffiliateId", call.filter("aff")))
					found.add(new JSONObject().put("MedicalDateId", a.getString("MedicalDateId")).put("AffiliateName", name(call.data(), a))
							.put("IPSPrestadora", ips(call.data(), a).getString("TradeName")).put("Solicitud", a.getString("Solicitud"))
							.put("CUP", a.getString("CUP")).put("Servicio", a.getString("Servicio")).put("State", a.getString("State"))
							.put("FechaCita", a.optString("AttentionDate", NO_DATE)));
			return Data.page(found, call.pathInt("page"));
		}).needsToken();

		// What booking and cancelling start from; the status must be the appointment's.
		r.get("api/v1/outpatientappointment/InfoDateAmbulatory/number/{id}/status/{status}", call -> {
			JSONObject a = appointment(call.data(), call.path("id"), call.path("status"));
			return a == null ? notFound(call) : contacts(call.data(), a).put("AffiliatePreferenceDate", a.optString("AffiliatePreferenceDate", NO_DATE))
					.put("AttentionDate", a.optString("AttentionDate", NO_DATE)).put("Code", a.getString("CUP").split("-")[0]);
		}).needsToken();

		r.get("api/v1/outpatientappointment/DetailDateAmbulatory/number/{id}/CupCode/{cup}/status/{status}", call -> {
			JSONObject a = appointment(call.data(), call.path("id"), call.path("status"));
			return a == null ? notFound(call) : contacts(call.data(), a).put("AuthorizationDate", a.optString("AuthorizationDate", NO_DATE))
					.put("AffiliateName", name(call.data(), a)).put("CUP", a.getString("CUP")).put("Service", a.getString("Servicio"))
					.put("IPS", ips(call.data(), a).getString("TradeName")).put("AttentionDate", a.optString("AttentionDate", NO_DATE))
					.put("CancelationReason", a.optString("CancelationReason")).put("CancelationObservation", a.optString("CancelationObservation"));
		}).needsToken();

		// The reasons both cancel screens offer (outpatient and first level).
		r.get("api/v1/outpatientappointment/MedicalDateObservationTypes/code", call -> call.data().table("cancelReasons")).needsToken();

		// "sameDay" (which the app takes as done) when the affiliate already has a booked appointment that day.
		r.post("api/v1/outpatientappointment/AssignDateAmbulatory", call -> {
			JSONObject body = call.json(), a = appointment(call.data(), body.optString("MedicalDateId"), PENDING);
			if (a == null) return notFound(call);
			String date = LocalDateTime.parse(body.getString("date"), Data.DATE_T).format(Data.DATE_T);
			boolean sameDay = false;
			for (JSONObject other : appointments(call.data()))
				sameDay |= other.getString("AffiliateId").equals(a.getString("AffiliateId")) && other.getString("State").equals(BOOKED)
						&& other.getString("AttentionDate").startsWith(date.substring(0, 10));
			a.put("State", BOOKED).put("AssignmentDate", now()).put("AttentionDate", date).put("Doctor", body.optString("Doctor"))
					.put("IpsAddress", body.optString("Address"));
			return done(call, a, body, sameDay, "Su cita de " + a.getString("Servicio") + " es el " + shown(date) + " con " + a.getString("Doctor")
					+ " en " + ips(call.data(), a).getString("TradeName") + ", " + a.getString("IpsAddress") + ".");
		}).needsToken();

		// The reason is kept as its description, as the detail shows it; "sameDay" when cancelled on the day of attention.
		r.post("api/v1/outpatientappointment/CancelDateAmbulatory", call -> {
			JSONObject body = call.json(), a = appointment(call.data(), body.optString("MedicalDateId"), BOOKED);
			JSONObject reason = call.data().find("cancelReasons", "Code", body.optString("motivo"));
			if (a == null) return notFound(call);
			if (reason == null) return call.error(400, "Debe indicar la causal de cancelación");
			a.put("State", CANCELED).put("CancelationReason", reason.getString("Description"))
					.put("CancelationObservation", body.optString("obser"));
			return done(call, a, body, a.getString("AttentionDate").startsWith(LocalDate.now().toString()), "Su cita de "
					+ a.getString("Servicio") + " del " + shown(a.getString("AttentionDate")) + " fue cancelada: " + reason.getString("Description") + ".");
		}).needsToken();
	}

	/**
	 * The appointments. The seed writes dates as days from the server's today and a time ("-5T10:15",
	 * "+3T00:00"); they are made dates here the first time, so the data never goes stale.
	 */
	static List<JSONObject> appointments(Data data) throws Exception {
		List<JSONObject> rows = data.rows("outpatientAppointments");
		for (JSONObject a : rows)
			for (String key : DATES) {
				String[] day = a.optString(key).split("T");
				if (day.length == 2 && day[0].matches("[+-]\\d+"))
					a.put(key, LocalDate.now().plusDays(Integer.parseInt(day[0])) + "T" + day[1] + ":00");
			}
		return rows;
	}

	private static JSONObject appointment(Data data, String id, String state) throws Exception {
		for (JSONObject a : appointments(data))
			if (a.getString("MedicalDateId").equals(id) && a.getString("State").equalsIgnoreCase(state)) return a;
		return null;
	}

	private static JSONObject notFound(Call call) throws Exception {
		return call.error(404, "La cita no existe o cambió de estado. Consulte de nuevo");
	}

	private static boolean fits(JSONObject a, String field, String filter) throws Exception {
		return filter == null || a.getString(field).equalsIgnoreCase(filter);
	}

	private static JSONObject ips(Data data, JSONObject a) throws Exception {
		return data.find("ips", "IpsId", a.getString("IpsId"));
	}

	private static JSONObject affiliate(Data data, JSONObject a) throws Exception {
		return data.find("affiliates", "AffiliateId", a.getString("AffiliateId"));
	}

	private static String name(Data data, JSONObject a) throws Exception {
		JSONObject p = affiliate(data, a);
		return String.join(" ", p.getString("FirstName"), p.getString("SecondName"), p.getString("FatherLastName"), p.getString("MotherLastName"))
				.replaceAll(" +", " ").trim();
	}

	/** Doctor, address and the notification data: the affiliate's contacts on file until a booking or cancelling sets them. */
	private static JSONObject contacts(Data data, JSONObject a) throws Exception {
		JSONObject p = affiliate(data, a);
		return new JSONObject().put("Doctor", a.optString("Doctor")).put("IpsAddress", a.optString("IpsAddress"))
				.put("IsNotifiedByEMail", a.optBoolean("IsNotifiedByEMail")).put("IsNotifiedByCellPhoneMessage", a.optBoolean("IsNotifiedByCellPhoneMessage"))
				.put("AffiliateEmail", a.optString("AffiliateEmail", p.getString("Email"))).put("AffiliatePhone", a.optString("AffiliatePhone", p.getString("CellPhone")));
	}

	/** Keeps the contacts given, "sends" the text to each and reports: SMS, e-mail ("Ok", or "null" when not asked), data base. */
	private static JSONObject done(Call call, JSONObject a, JSONObject body, boolean sameDay, String text) throws Exception {
		String phone = body.optString("phone"), mail = body.optString("email");
		a.put("AffiliatePhone", phone).put("AffiliateEmail", mail).put("IsNotifiedByCellPhoneMessage", !phone.isEmpty()).put("IsNotifiedByEMail", !mail.isEmpty());
		JSONArray parameters = new JSONArray();
		for (String[] to : new String[][] {{"SMS", phone}, {"Email", mail}}) {
			if (!to[1].isEmpty()) call.data().add("messages", new JSONObject().put("UserId", call.user().getString("UserId")).put("To", to[1]).put("Text", text));
			parameters.put(new JSONArray().put(to[0]).put(to[1].isEmpty() ? "null" : "Ok"));
		}
		return new JSONObject().put("Body", sameDay ? "sameDay" : "Ok").put("Parameters", parameters.put(new JSONArray().put("BD").put("Ok")));
	}

	private static String now() {
		return LocalDateTime.now().withNano(0).format(Data.DATE_T);
	}

	/** A wire date as the app shows it: dd/MM/yyyy HH:mm. */
	private static String shown(String date) {
		return date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4) + " " + date.substring(11, 16);
	}
}
