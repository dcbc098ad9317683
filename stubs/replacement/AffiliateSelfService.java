// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First-level appointments an affiliate books and cancels for themself, on FirstLevel's slots: the
 * IPS (the affiliate's IPS and its branches) and doctors with free slots for a service (the
 * service's code is its ServiceId), booking, the affiliate's appointments ahead, cancel, and the
 * notice of either, kept in table "messages". Booking and cancel carry the contacts as "Phone",
 * "Email" and "EmailIps" (cancel without "EmailIps"); the notice carries "motivo" only when it
 * tells of a cancellation.
 */
final class AffiliateSelfService {

	private static final String P = "api/v1/firstlevelappointment/";

	static void register(Router r) {
		// The affiliate's IPS and its branches ("SedeDe") with free slots ahead for the service.
		r.get(P + "AffiliateId/{affiliate}/service/{code}", call -> {
			JSONObject affiliate = call.data().find("affiliates", "AffiliateId", call.path("affiliate"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			if (affiliate != null)
				for (JSONObject ips : call.data().rows("ips"))
					if ((ips.getString("IpsId").equalsIgnoreCase(affiliate.getString("IpsId")) || ips.getString("SedeDe").equalsIgnoreCase(affiliate.getString("IpsId")))
							&& !FirstLevel.free(call.data(), ips.getString("IpsId"), call.path("code"), null, null).isEmpty())
						found.add(ips);
			return Data.page(found, 1);
		}).needsToken();

		// The IPS's doctors with free slots ahead for the service.
		r.get(P + "IpsId/{ips}/service/{code}", call -> {
			JSONArray out = new JSONArray();
			for (JSONObject d : call.data().rows("professionals"))
				if (!FirstLevel.free(call.data(), call.path("ips"), call.path("code"), d.getString("ProfessionalId"), null).isEmpty())
					out.put(new JSONObject().put("ProfessionalId", d.getString("ProfessionalId")).put("DoctorName", d.getString("DoctorName"))
							.put("Service", name(call.data(), "services", "ServiceId", d.getString("ServiceId"), "Name")).put("ServiceId", d.getString("ServiceId")));
			return out;
		}).needsToken();

		// Code as AssignFirstLevel's: 0 booked, 1 the affiliate has an appointment at that date and
		// hour, 2 the affiliate has that service that day, 3 the slot is not free.
		r.post(P + "AssignFirstLevelAffiliate", call -> {
			JSONObject b = call.json(), slot = slot(call.data(), b);
			String code = slot == null ? "3" : FirstLevel.clash(call.data(), slot, b.optString("AffiliateId"));
			if (code.equals("0"))
				FirstLevel.book(slot, b.getString("AffiliateId"), b.optString("Phone"), b.optString("Email"),
						b.optString("EmailIps"), b.optString("Address"));
			return parameters("null", "null", code.equals("0") ? "Ok" : "Error", "null", code);
		}).needsToken();

		// The affiliate's booked appointments ahead at any IPS, with the contacts of the affiliate and their IPS.
		r.get(P + "SearchAssignedAffiliate/AffiliateId/{affiliate}", call -> {
			Data data = call.data();
			JSONObject affiliate = data.find("affiliates", "AffiliateId", call.path("affiliate"));
			List<JSONObject> slots = data.rows(FirstLevel.SLOTS);
			slots.sort((x, y) -> x.optString("DateHour").compareTo(y.optString("DateHour")));
			String now = LocalDateTime.now().format(Data.DATE_T);
			JSONArray assigned = new JSONArray();
			for (JSONObject s : slots)
				if (s.getString("State").equals(FirstLevel.BOOKED) && s.getString("AffiliateId").equalsIgnoreCase(call.path("affiliate"))
						&& s.getString("DateHour").compareTo(now) > 0)
					assigned.put(new JSONObject().put("IpsId", s.getString("IpsId")).put("IpsName", name(data, "ips", "IpsId", s.getString("IpsId"), "TradeName"))
							.put("ServiceId", s.getString("ServiceId")).put("ServiceName", name(data, "services", "ServiceId", s.getString("ServiceId"), "Name"))
							.put("ProfessionalId", s.getString("ProfessionalId"))
							.put("DoctorName", name(data, "professionals", "ProfessionalId", s.getString("ProfessionalId"), "DoctorName"))
							.put("LoadMedicalDateDetailId", s.getString("LoadMedicalDateDetailId")).put("DateHour", s.getString("DateHour")));
			JSONObject out = new JSONObject().put("Assigned", assigned);
			return affiliate == null ? out : out.put("Affiliate", new JSONObject().put("CellPhone", affiliate.getString("CellPhone"))
					.put("Email", affiliate.getString("Email")).put("EmailIps", name(data, "ips", "IpsId", affiliate.getString("IpsId"), "Email")));
		}).needsToken();

		// Cancels the affiliate's booked appointment with a known reason; its date-hour is free again.
		r.post(P + "CancelFirstLevelAffiliate", call -> {
			JSONObject b = call.json(), slot = slot(call.data(), b);
			boolean ok = slot != null && slot.getString("State").equals(FirstLevel.BOOKED) && slot.getString("AffiliateId").equalsIgnoreCase(b.optString("AffiliateId"))
					&& call.data().find("cancelReasons", "Code", b.optString("motivo")) != null;
			if (ok) {
				for (String contact : new String[] {"Phone", "Email"}) slot.put(contact, b.optString(contact));
				FirstLevel.cancel(call.data(), slot, b.getString("motivo"), b.optString("obser"));
			}
			return parameters("null", "null", ok ? "Ok" : "Error", "null", ok ? "0" : "3");
		}).needsToken();

		// Sends the notice of the slot's booking (or cancellation) to each contact given: code 0, or
		// 1 (nothing sent) when neither a phone nor the affiliate's e-mail comes or the slot is unknown.
		r.post(P + "NotificationAffiliate", call -> {
			JSONObject b = call.json(), slot = slot(call.data(), b);
			boolean ok = slot != null && !(b.optString("Phone") + b.optString("Email")).isEmpty();
			String[] sent = {"null", "null", "null"}, contacts = {"Phone", "Email", "EmailIps"};
			for (int i = 0; ok && i < contacts.length; i++)
				if (!b.optString(contacts[i]).isEmpty()) {
					call.data().add("messages", new JSONObject().put("UserId", call.user().getString("UserId")).put("To", b.getString(contacts[i]))
							.put("Text", "Su cita de " + name(call.data(), "services", "ServiceId", slot.getString("ServiceId"), "Name") + " del "
									+ slot.getString("DateHour") + " con " + name(call.data(), "professionals", "ProfessionalId", slot.getString("ProfessionalId"), "DoctorName")
									+ " en " + name(call.data(), "ips", "IpsId", slot.getString("IpsId"), "TradeName") + " fue " + (b.has("motivo") ? "cancelada" : "asignada")));
					sent[i] = "Ok";
				}
			return parameters(sent[0], sent[1], "Ok", sent[2], ok ? "0" : "1");
		}).needsToken();
	}

	private static JSONObject slot(Data data, JSONObject body) throws JSONException {
		return data.find(FirstLevel.SLOTS, "LoadMedicalDateDetailId", body.optString("LoadMedicalDateDetailId"));
	}

	/** The field of the first record of the table whose key has that value. */
	private static String name(Data data, String table, String key, String value, String field) throws JSONException {
		return data.find(table, key, value).getString(field);
	}

	/** {"Parameters": [SMS, Email, BD, EmailIps, Code]}: a channel is "Ok" when a notice went to it, "null" when none. */
	private static JSONObject parameters(String... values) throws JSONException {
		String[] names = {"SMS", "Email", "BD", "EmailIps", "Code"};
		JSONArray p = new JSONArray();
		for (int i = 0; i < names.length; i++) p.put(new JSONArray().put(names[i]).put(values[i]));
		return new JSONObject().put("Parameters", p);
	}
}
