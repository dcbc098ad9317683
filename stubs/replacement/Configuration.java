// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The three calls the app's start makes: server time, a year's holidays, document types. */
final class Configuration {

	static void register(Router r) {
		// A bare date as a JSON string, in the server's local time.
		r.get("api/v1/firstlevelappointment/SystemTime", call -> JSONObject.quote(LocalDateTime.now().format(Data.DATE_T)));

		// The seed's month-day holidays of that year, those marked "Monday" moved to the next Monday.
		r.get("api/v1/firstlevelappointment/Holidays/{year}", call -> {
			int year = call.pathInt("year");
			JSONArray out = new JSONArray();
			List<LocalDate> days = new ArrayList<LocalDate>();
			for (JSONObject holiday : call.data().rows("holidays")) {
				String[] monthDay = holiday.getString("MonthDay").split("-");
				LocalDate day = LocalDate.of(year, Integer.parseInt(monthDay[0]), Integer.parseInt(monthDay[1]));
				days.add(holiday.optBoolean("Monday") ? day.with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)) : day);
			}
			Collections.sort(days);
			for (LocalDate day : days)
				out.put(String.format("%04d-%02d-%02dT00:00:00", day.getYear(), day.getMonthValue(), day.getDayOfMonth()));
			return out;
		});

		r.get("api/v1/users/GetIdentificationTypes", call -> call.data().table("identificationTypes"));
	}
}
