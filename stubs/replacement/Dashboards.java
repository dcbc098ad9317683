// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The indicator reports, computed from the outpatient appointments (Ambulatory.appointments) and
 * the first-level slots (FirstLevel.SLOTS). A period is whole days, both ends included (a date's
 * time is ignored). Each answer is one page of PAGE_ROWS rows: {"Page": the number of pages, 0
 * when nothing is found, <array>: the rows}. Rows per group are sorted by the group. Waiting times
 * count from the appointment's authorization; telemedicine appointments have "Telemedicine": true.
 */
final class Dashboards {

	private static final String D = "api/v1/dashboard/", PERIOD = "/StartDate/{from}/EndDate/{to}/Page/{page}", RESULT = "ResultDashboard";

	static void register(Router r) {
		// Per service, the appointments requested in the period by state.
		r.post(D + "Outpatient", call -> {
			JSONObject b = call.json();
			Map<String, JSONObject> rows = new TreeMap<String, JSONObject>();
			for (JSONObject a : Ambulatory.appointments(call.data()))
				if (in(a.optString("RequestDate"), b.getString("StartDate"), b.getString("EndDate")))
					count(count(row(rows, "Service", a.getString("Servicio"), "Pending", "Assigned", "Cancelled", "Total"), state(a), 1), "Total", 1);
			return page("infoDashboardOutpatientDTO", rows.values(), b.optInt("Page"));
		}).needsToken();

		r.get(D + "Outpatient/OutpatientAssignedTime" + PERIOD, call -> attention(call, false)).needsToken();
		r.get(D + "TeleMedicina/TimesAssignedTelemedicina" + PERIOD, call -> attention(call, true)).needsToken();

		// Per service, the pending telemedicine appointments authorized in the period and their average days waiting until today.
		r.get(D + "TeleMedicina/TimesPendingTelemedicina" + PERIOD, call -> {
			Map<String, JSONObject> rows = new TreeMap<String, JSONObject>();
			for (JSONObject a : Ambulatory.appointments(call.data()))
				if (a.getString("State").equals(Ambulatory.PENDING) && a.optBoolean("Telemedicine") && in(a.optString("AuthorizationDate"), call.path("from"), call.path("to")))
					count(count(row(rows, "Service", a.getString("Servicio"), "Pending", "AverageDays"), "Pending", 1), "AverageDays",
							ChronoUnit.DAYS.between(day(a.getString("AuthorizationDate")), LocalDate.now()));
			return page(RESULT, average(rows.values(), "Pending"), call.pathInt("page"));
		}).needsToken();

		// The pending appointments authorized more than 48 hours ago, the oldest first.
		r.get(D + "Outpatient/AttentionTime/Page/{page}", call -> {
			LocalDateTime now = LocalDateTime.now();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : Ambulatory.appointments(call.data())) {
				String authorized = a.optString("AuthorizationDate");
				long minutes = authorized.isEmpty() ? 0 : ChronoUnit.MINUTES.between(LocalDateTime.parse(authorized, Data.DATE_T), now);
				if (a.getString("State").equals(Ambulatory.PENDING) && minutes > 48 * 60)
					rows.add(new JSONObject().put("Request", a.getString("Solicitud")).put("Service", a.getString("Servicio"))
							.put("Ips", call.data().find("ips", "IpsId", a.getString("IpsId")).getString("TradeName")).put("Authorized", authorized)
							.put("Hours", minutes / 60));
			}
			rows.sort((x, y) -> x.optString("Authorized").compareTo(y.optString("Authorized")));
			return page(RESULT, rows, call.pathInt("page"));
		}).needsToken();

		// Per IPS, the service's slots of the period by state.
		r.post(D + "FirstLevel", call -> {
			JSONObject b = call.json();
			Map<String, JSONObject> rows = new TreeMap<String, JSONObject>();
			for (JSONObject s : slots(call.data(), b.optString("ServiceId"), b.getString("StartDate"), b.getString("EndDate")))
				count(row(rows, "Ips", call.data().find("ips", "IpsId", s.getString("IpsId")).getString("TradeName"), "Free", "Assigned", "Cancelled"),
						state(s), 1);
			return page("InfoDashboardFirstLevel", rows.values(), b.optInt("Page"));
		}).needsToken();

		// Per day, the service's assigned and cancelled appointments of the period.
		r.get(D + "FirstLevel/AssignedVSCancelled/ServiceId/{service}" + PERIOD, call -> {
			Map<String, JSONObject> rows = new TreeMap<String, JSONObject>();
			for (JSONObject s : slots(call.data(), call.path("service"), call.path("from"), call.path("to")))
				if (!s.getString("State").equals(FirstLevel.FREE))
					count(row(rows, "Date", s.getString("DateHour").substring(0, 10), "Assigned", "Cancelled"), state(s), 1);
			return page(RESULT, rows.values(), call.pathInt("page"));
		}).needsToken();
	}

	/** Per service, the (telemedicine) appointments assigned in the period and still so, with their average days from authorization to attention. */
	private static JSONObject attention(Call call, boolean telemedicine) throws Exception {
		Map<String, JSONObject> rows = new TreeMap<String, JSONObject>();
		for (JSONObject a : Ambulatory.appointments(call.data()))
			if (a.getString("State").equals(Ambulatory.BOOKED) && (!telemedicine || a.optBoolean("Telemedicine"))
					&& in(a.optString("AssignmentDate"), call.path("from"), call.path("to")))
				count(count(row(rows, "Service", a.getString("Servicio"), "Assigned", "AverageDays"), "Assigned", 1), "AverageDays",
						ChronoUnit.DAYS.between(day(a.getString("AuthorizationDate")), day(a.getString("AttentionDate"))));
		return page(RESULT, average(rows.values(), "Assigned"), call.pathInt("page"));
	}

	/** The slots of the service whose date-hour falls in the period. */
	private static List<JSONObject> slots(Data data, String service, String from, String to) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : data.rows(FirstLevel.SLOTS))
			if (s.getString("ServiceId").equals(service) && in(s.getString("DateHour"), from, to)) found.add(s);
		return found;
	}

	/** The report field of an appointment's or a slot's state. */
	private static String state(JSONObject record) throws JSONException {
		String state = record.getString("State");
		return state.equals(Ambulatory.PENDING) ? "Pending" : state.equals(FirstLevel.FREE) ? "Free" : state.equals(Ambulatory.BOOKED) ? "Assigned" : "Cancelled";
	}

	private static LocalDate day(String date) {
		return LocalDate.parse(date.substring(0, 10));
	}

	/** Whether the date (empty: none) falls on the days from..to, given as dates with or without time. */
	private static boolean in(String date, String from, String to) {
		return !date.isEmpty() && !day(date).isBefore(day(from)) && !day(date).isAfter(day(to));
	}

	/** The row of the group, made with the fields at 0 the first time. */
	private static JSONObject row(Map<String, JSONObject> rows, String key, String group, String... fields) throws JSONException {
		JSONObject row = rows.get(group);
		if (row == null) {
			rows.put(group, row = new JSONObject().put(key, group));
			for (String field : fields) row.put(field, 0);
		}
		return row;
	}

	private static JSONObject count(JSONObject row, String field, long n) throws JSONException {
		return row.put(field, row.getLong(field) + n);
	}

	/** Turns each row's "AverageDays" from a sum into the average over the count field, to one decimal. */
	private static Collection<JSONObject> average(Collection<JSONObject> rows, String count) throws JSONException {
		for (JSONObject row : rows) row.put("AverageDays", Math.round(row.getDouble("AverageDays") * 10 / row.getLong(count)) / 10.0);
		return rows;
	}

	/** {"Page": the number of pages, key: page p (1-based) of the rows}. */
	private static JSONObject page(String key, Collection<JSONObject> all, int p) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>(all);
		int from = Math.min((Math.max(p, 1) - 1) * Data.PAGE_ROWS, rows.size());
		return new JSONObject().put("Page", (rows.size() + Data.PAGE_ROWS - 1) / Data.PAGE_ROWS)
				.put(key, new JSONArray(rows.subList(from, Math.min(from + Data.PAGE_ROWS, rows.size()))));
	}
}
