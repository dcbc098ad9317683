// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First-level (primary care) appointments for staff: doctors' agendas, booking, lookup and cancel.
 * Every slot is one record of table "firstLevelSlots": LoadMedicalDateDetailId, IpsId,
 * ProfessionalId, ServiceId, DateHour (as DATE_T), Range (minutes), State ("Libre", "Asignada" or
 * "Cancelada"), the booking's AffiliateId, Phone, Email, EmailIps, Address and the cancel's
 * CancelReason, CancelObservation ("" while not set). A cancelled record stays as it is and a new
 * free slot takes its date-hour. At load, the seed's "firstLevelAgendas" (day offsets from today,
 * hours and interval) make the slots, and "firstLevelBookings" (the slot's day offset and hour,
 * the affiliate, the cancel's reason and observation) book and cancel some. Notices are kept in
 * table "messages".
 */
final class FirstLevel {

	static final String SLOTS = "firstLevelSlots", FREE = "Libre", BOOKED = "Asignada", CANCELLED = "Cancelada";
	private static final String P = "api/v1/firstlevelappointment/";

	static void register(Router r, Data data) throws JSONException {
		LocalDate today = LocalDate.now();
		for (JSONObject a : data.rows("firstLevelAgendas"))
			makeSlots(data, a.getString("IpsId"), a.getString("ProfessionalId"), doctor(data, a.getString("ProfessionalId")).getString("ServiceId"),
					today.plusDays(a.getInt("FromDay")).atTime(LocalTime.parse(a.getString("FromHour"))),
					today.plusDays(a.getInt("ToDay")).atTime(LocalTime.parse(a.getString("ToHour"))), a.getInt("Interval"));
		for (JSONObject b : data.rows("firstLevelBookings")) {
			String when = today.plusDays(b.getInt("Day")).atTime(LocalTime.parse(b.getString("Hour"))).format(Data.DATE_T);
			JSONObject slot = data.find(SLOTS, "IpsId", b.getString("IpsId"), "ProfessionalId", b.getString("ProfessionalId"), "DateHour", when);
			JSONObject affiliate = data.find("affiliates", "AffiliateId", b.getString("AffiliateId")), ips = ips(data, slot.getString("IpsId"));
			book(slot, affiliate.getString("AffiliateId"), affiliate.getString("CellPhone"), affiliate.getString("Email"),
					ips.getString("Email"), ips.getString("Address"));
			if (b.has("CancelReason"))
				cancel(data, slot, b.getString("CancelReason"), b.getString("CancelObservation"));
		}

		// The IPS's general medicine and dentistry professionals.
		r.get(P + "Doctors/{ips}", call -> {
			JSONArray out = new JSONArray();
			for (JSONObject d : call.data().rows("professionals"))
				if (d.getString("IpsId").equalsIgnoreCase(call.path("ips")))
					out.put(new JSONObject().put("ProfessionalId", d.getString("ProfessionalId")).put("DoctorName", d.getString("DoctorName"))
							.put("Service", service(call.data(), d.getString("ServiceId")).getString("Name")).put("ServiceId", d.getString("ServiceId")));
			return out;
		}).needsToken();

		// Code 0 all made, 1 all there already, 2 some there already, 3 nothing to make.
		r.post(P + "CreateAgenda", call -> {
			JSONObject b = call.json();
			int[] made = b.has("IpsId") && b.has("DoctorId") && b.has("ServiceId") && b.has("DateFrom") && b.has("DateTo") && b.optInt("Interval") > 0
					? makeSlots(call.data(), b.getString("IpsId"), b.getString("DoctorId"), b.getString("ServiceId"), LocalDateTime.parse(b.getString("DateFrom"), Data.DATE_T),
							LocalDateTime.parse(b.getString("DateTo"), Data.DATE_T), b.getInt("Interval"))
					: new int[2];
			String code = made[0] > 0 ? made[1] > 0 ? "2" : "0" : made[1] > 0 ? "1" : "3";
			return new JSONObject().put("Parameters", new JSONArray().put(new JSONArray().put("Code").put(code)));
		}).needsToken();

		// The affiliate's IPS and its branches ("SedeDe") that have free slots ahead.
		r.get(P + "SchedulingIPSCapita/number/{ips}", call -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject ips : call.data().rows("ips"))
				if ((ips.getString("IpsId").equalsIgnoreCase(call.path("ips")) || ips.getString("SedeDe").equalsIgnoreCase(call.path("ips")))
						&& !free(call.data(), ips.getString("IpsId"), null, null, null).isEmpty())
					found.add(ips);
			return Data.page(found, 1);
		}).needsToken();

		r.get(P + "SchedulingServiceCapita/number/{ips}", call -> {
			JSONArray out = new JSONArray();
			for (JSONObject s : call.data().rows("services"))
				if (!free(call.data(), call.path("ips"), s.getString("ServiceId"), null, null).isEmpty()) out.put(s);
			return out;
		}).needsToken();

		r.get(P + "SchedulingDoctorCapita/number/{ips}/service/{service}", call -> {
			JSONArray out = new JSONArray();
			for (JSONObject d : call.data().rows("professionals"))
				if (!free(call.data(), call.path("ips"), call.path("service"), d.getString("ProfessionalId"), null).isEmpty())
					out.put(new JSONObject().put("ProfessionalId", d.getString("ProfessionalId")).put("Doctor", d.getString("DoctorName")));
			return out;
		}).needsToken();

		// The affiliate's contacts with the IPS's e-mail, and the days with free slots.
		r.get(P + "SearchFirstLevel/IpsId/{ips}/service/{service}/professional/{doctor}/affiliate/{affiliate}", call -> {
			JSONObject affiliate = call.data().find("affiliates", "AffiliateId", call.path("affiliate")), ips = ips(call.data(), call.path("ips"));
			if (affiliate == null || ips == null) return call.error(404, "El afiliado o la IPS no existen");
			return days(free(call.data(), call.path("ips"), call.path("service"), call.path("doctor"), null)).put("Affiliate", contacts(affiliate, ips));
		}).needsToken();

		r.get(P + "SearchFirstLevel/IpsId/{ips}/service/{service}/professional/{doctor}/date/{day}",
				call -> hours(free(call.data(), call.path("ips"), call.path("service"), call.path("doctor"), call.path("day")))).needsToken();

		// Code 0 booked, 1 the affiliate has an appointment at that date and hour, 2 the affiliate
		// has that service that day, 3 the slot is not free.
		r.post(P + "AssignFirstLevel", call -> {
			JSONObject b = call.json(), slot = call.data().find(SLOTS, "LoadMedicalDateDetailId", b.optString("LoadMedicalDateDetailId"));
			String code = slot == null ? "3" : clash(call.data(), slot, b.optString("AffiliateId"));
			if (code.equals("0"))
				notices(call, book(slot, b.getString("AffiliateId"), b.optString("Phone"), b.optString("Email"),
						b.optString("EmailIps"), b.optString("Address")), "asignada");
			JSONObject out = reply(slot, code.equals("0")).put("Body", code.equals("0") ? "Ok" : "Error");
			out.getJSONArray("Parameters").put(new JSONArray().put("Code").put(code));
			return out;
		}).needsToken();

		// The affiliate's booked appointments ahead at that IPS.
		r.get(P + "SearchAssigned/AffiliateId/{affiliate}/IpsId/{ips}", call -> {
			JSONObject affiliate = call.data().find("affiliates", "AffiliateId", call.path("affiliate")), ips = ips(call.data(), call.path("ips"));
			JSONArray assigned = new JSONArray();
			String now = LocalDateTime.now().format(Data.DATE_T);
			for (JSONObject s : sorted(call.data()))
				if (s.getString("State").equals(BOOKED) && s.getString("AffiliateId").equalsIgnoreCase(call.path("affiliate"))
						&& s.getString("IpsId").equalsIgnoreCase(call.path("ips")) && s.getString("DateHour").compareTo(now) > 0)
					assigned.put(new JSONObject().put("IpsId", ips.getString("IpsId")).put("IpsName", ips.getString("TradeName"))
							.put("ServiceId", s.getString("ServiceId")).put("ServiceName", service(call.data(), s.getString("ServiceId")).getString("Name"))
							.put("ProfessionalId", s.getString("ProfessionalId")).put("DoctorName", doctor(call.data(), s.getString("ProfessionalId")).getString("DoctorName"))
							.put("LoadMedicalDateDetailId", s.getString("LoadMedicalDateDetailId")).put("DateHour", s.getString("DateHour")));
			JSONObject out = new JSONObject().put("Assigned", assigned);
			return affiliate == null || ips == null ? out : out.put("Affiliate", contacts(affiliate, ips));
		}).needsToken();

		r.get(P + "DateDetails/LoadMedicalDateDetailId/{slot}", call -> {
			JSONObject s = call.data().find(SLOTS, "LoadMedicalDateDetailId", call.path("slot"));
			if (s == null || s.getString("AffiliateId").isEmpty()) return call.error(404, "La cita no existe");
			JSONObject affiliate = call.data().find("affiliates", "AffiliateId", s.getString("AffiliateId"));
			return new JSONObject().put("Regimen", affiliate.getString("Regime")).put("DateHour", s.getString("DateHour"))
					.put("PhoneAffiliate", s.getString("Phone")).put("EmailAffiliate", s.getString("Email"))
					.put("City", ips(call.data(), s.getString("IpsId")).getString("City")).put("Address", s.getString("Address")).put("EmailIPS", s.getString("EmailIps"));
		}).needsToken();

		// Cancels the affiliate's booked appointment with a known reason; its date-hour is free again.
		r.post(P + "CancelFirstLevel", call -> {
			JSONObject b = call.json(), slot = call.data().find(SLOTS, "LoadMedicalDateDetailId", b.optString("LoadMedicalDateDetailId"));
			boolean ok = slot != null && slot.getString("State").equals(BOOKED) && slot.getString("AffiliateId").equalsIgnoreCase(b.optString("AffiliateId"))
					&& call.data().find("cancelReasons", "Code", b.optString("motivo")) != null;
			if (ok) {
				for (String contact : new String[] {"Phone", "Email", "EmailIps"}) slot.put(contact, b.optString(contact));
				notices(call, cancel(call.data(), slot, b.getString("motivo"), b.optString("obser")), "cancelada");
			}
			return reply(slot, ok).put("Body", ok ? "Ok" : "Error");
		}).needsToken();

		// A doctor's free days and a day's free hours at an IPS, any service.
		r.get(P + "SearchAgendaDaysFree/DoctorId/{doctor}/IpsId/{ips}", call -> days(free(call.data(), call.path("ips"), null, call.path("doctor"), null))).needsToken();
		r.get(P + "SearchDateAllDayFree/DoctorId/{doctor}/IpsId/{ips}/date/{day}",
				call -> hours(free(call.data(), call.path("ips"), null, call.path("doctor"), call.path("day")))).needsToken();
	}

	/**
	 * Makes the free slots of a doctor at an IPS: every day from the start's day to the end's,
	 * from the start's time to the end's time of day, end included, one every interval minutes.
	 * Slots that exist (free or booked) are skipped. Returns {made, skipped}.
	 */
	static int[] makeSlots(Data data, String ipsId, String doctorId, String serviceId, LocalDateTime from, LocalDateTime to, int interval) throws JSONException {
		int[] made = new int[2];
		Set<String> there = new HashSet<String>();
		for (JSONObject s : data.rows(SLOTS))
			if (!s.getString("State").equals(CANCELLED)) there.add(s.getString("IpsId") + s.getString("ProfessionalId") + s.getString("DateHour"));
		for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1))
			for (LocalDateTime t = day.atTime(from.toLocalTime()); !t.isAfter(day.atTime(to.toLocalTime())) && t.toLocalDate().equals(day); t = t.plusMinutes(interval)) {
				String when = t.format(Data.DATE_T);
				if (!there.add(ipsId + doctorId + when)) made[1]++;
				else {
					made[0]++;
					data.add(SLOTS, slot(data, ipsId, doctorId, serviceId, when, interval));
				}
			}
		return made;
	}

	/** "0" when the affiliate may book the slot, else the refusal code (see AssignFirstLevel). */
	static String clash(Data data, JSONObject slot, String affiliateId) throws JSONException {
		String when = slot.getString("DateHour");
		for (JSONObject s : data.rows(SLOTS))
			if (s.getString("State").equals(BOOKED) && s.getString("AffiliateId").equalsIgnoreCase(affiliateId) && s.getString("DateHour").equals(when))
				return "1";
		for (JSONObject s : data.rows(SLOTS))
			if (s.getString("State").equals(BOOKED) && s.getString("AffiliateId").equalsIgnoreCase(affiliateId)
					&& s.getString("ServiceId").equals(slot.getString("ServiceId")) && s.getString("DateHour").startsWith(when.substring(0, 10)))
				return "2";
		return slot.getString("State").equals(FREE) && when.compareTo(LocalDateTime.now().format(Data.DATE_T)) > 0
				&& data.find("affiliates", "AffiliateId", affiliateId) != null ? "0" : "3";
	}

	/** Books a free slot for the affiliate with the contacts to notify; returns the slot. */
	static JSONObject book(JSONObject slot, String affiliateId, String phone, String email, String emailIps, String address) throws JSONException {
		return slot.put("State", BOOKED).put("AffiliateId", affiliateId).put("Phone", phone).put("Email", email).put("EmailIps", emailIps)
				.put("Address", address);
	}

	/** Cancels a booked slot and frees its date-hour again in a new slot; returns the cancelled one. */
	static JSONObject cancel(Data data, JSONObject slot, String reason, String observation) throws JSONException {
		data.add(SLOTS, slot(data, slot.getString("IpsId"), slot.getString("ProfessionalId"), slot.getString("ServiceId"), slot.getString("DateHour"),
				slot.getInt("Range")));
		return slot.put("State", CANCELLED).put("CancelReason", reason).put("CancelObservation", observation);
	}

	private static JSONObject slot(Data data, String ipsId, String doctorId, String serviceId, String when, int range) throws JSONException {
		JSONObject s = new JSONObject().put("LoadMedicalDateDetailId", data.nextId("SL")).put("IpsId", ipsId).put("ProfessionalId", doctorId)
				.put("ServiceId", serviceId).put("DateHour", when).put("Range", range).put("State", FREE);
		for (String field : new String[] {"AffiliateId", "Phone", "Email", "EmailIps", "Address", "CancelReason", "CancelObservation"})
			s.put(field, "");
		return s;
	}

	/** The free slots ahead, by date-hour, of the IPS and (when not null) service, doctor and day (yyyy-MM-dd). */
	static List<JSONObject> free(Data data, String ipsId, String service, String doctorId, String day) throws JSONException {
		String now = LocalDateTime.now().format(Data.DATE_T);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : sorted(data))
			if (s.getString("State").equals(FREE) && s.getString("DateHour").compareTo(now) > 0 && s.getString("IpsId").equalsIgnoreCase(ipsId)
					&& (service == null || s.getString("ServiceId").equalsIgnoreCase(service))
					&& (doctorId == null || s.getString("ProfessionalId").equalsIgnoreCase(doctorId))
					&& (day == null || s.getString("DateHour").startsWith(day)))
				found.add(s);
		return found;
	}

	private static List<JSONObject> sorted(Data data) throws JSONException {
		List<JSONObject> slots = data.rows(SLOTS);
		slots.sort((a, b) -> a.optString("DateHour").compareTo(b.optString("DateHour")));
		return slots;
	}

	/** {"Dates": [{"Dates": "yyyy/MM/dd"}, ...]} of the slots' days, ascending. */
	private static JSONObject days(List<JSONObject> slots) throws JSONException {
		TreeSet<String> days = new TreeSet<String>();
		for (JSONObject s : slots) days.add(s.getString("DateHour").substring(0, 10).replace('-', '/'));
		JSONArray out = new JSONArray();
		for (String day : days) out.put(new JSONObject().put("Dates", day));
		return new JSONObject().put("Dates", out);
	}

	private static JSONArray hours(List<JSONObject> slots) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject s : slots)
			out.put(new JSONObject().put("DateHour", s.getString("DateHour")).put("Range", s.getInt("Range"))
					.put("LoadMedicalDateDetailId", s.getString("LoadMedicalDateDetailId")));
		return out;
	}

	private static JSONObject contacts(JSONObject affiliate, JSONObject ips) throws JSONException {
		return new JSONObject().put("CellPhone", affiliate.getString("CellPhone")).put("Email", affiliate.getString("Email"))
				.put("EmailIps", ips.getString("Email"));
	}

	/** Keeps in "messages" a notice of the slot to each of its contacts. */
	private static void notices(Call call, JSONObject slot, String what) throws JSONException {
		String text = "Su cita de " + service(call.data(), slot.getString("ServiceId")).getString("Name") + " del " + slot.getString("DateHour")
				+ " con " + doctor(call.data(), slot.getString("ProfessionalId")).getString("DoctorName") + " en "
				+ ips(call.data(), slot.getString("IpsId")).getString("TradeName") + " fue " + what;
		for (String contact : new String[] {"Phone", "Email", "EmailIps"})
			if (!slot.getString(contact).isEmpty())
				call.data().add("messages", new JSONObject().put("UserId", call.user().getString("UserId")).put("To", slot.getString(contact)).put("Text", text));
	}

	/** {"Parameters": [SMS, Email, BD, EmailIps]}: "Ok" for each contact notified, "null" for none. */
	private static JSONObject reply(JSONObject slot, boolean ok) throws JSONException {
		JSONArray p = new JSONArray();
		for (String contact : new String[] {"Phone", "Email", "BD", "EmailIps"})
			p.put(new JSONArray().put(contact.equals("Phone") ? "SMS" : contact)
					.put(contact.equals("BD") ? ok ? "Ok" : "Error" : ok && !slot.getString(contact).isEmpty() ? "Ok" : "null"));
		return new JSONObject().put("Parameters", p);
	}

	private static JSONObject ips(Data data, String id) throws JSONException {
		return data.find("ips", "IpsId", id);
	}

	private static JSONObject doctor(Data data, String id) throws JSONException {
		return data.find("professionals", "ProfessionalId", id);
	}

	private static JSONObject service(Data data, String id) throws JSONException {
		return data.find("services", "ServiceId", id);
	}
}
