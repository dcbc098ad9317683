// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The shared searches of the pickers: all IPS, the first-level ("Capita") IPS and affiliates.
 * Filters are ANDed; a "null" segment is no filter. Texts match ignoring case and accents: IPS
 * names anywhere in the name, people's names and numbers from their start. Pages of 20 rows.
 */
final class Searches {

	static void register(Router r) {
		r.get("api/v1/OutpatientAppointment/IPSForMobile/{name}/number/{number}/page/{page}", call -> ips(call, false)).needsToken();
		r.get("api/v1/firstlevelappointment/IPSCapita/{name}/number/{number}/page/{page}", call -> ips(call, true)).needsToken();

		r.get("api/v1/OutpatientAppointment/Affiliate/{lastName}/id/{number}/tid/{type}/sln/{secondLastName}/fn/{firstName}/sn/{secondName}/page/{page}", call -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : call.data().rows("affiliates"))
				if (starts(a, "FatherLastName", call.filter("lastName")) && starts(a, "IdentificationNumber", call.filter("number"))
						&& (call.filter("type") == null || a.getString("Code").equalsIgnoreCase(call.filter("type")))
						&& starts(a, "MotherLastName", call.filter("secondLastName")) && starts(a, "FirstName", call.filter("firstName"))
						&& starts(a, "SecondName", call.filter("secondName")))
					found.add(a);
			return Data.page(found, call.pathInt("page"));
		}).needsToken();
	}

	private static Object ips(Call call, boolean firstLevel) throws Exception {
		String name = Data.fold(call.filter("name"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject ips : call.data().rows("ips"))
			if ((!firstLevel || ips.optBoolean("Capita")) && Data.fold(ips.getString("TradeName")).contains(name)
					&& starts(ips, "IdentificationNumber", call.filter("number")))
				found.add(ips);
		return Data.page(found, call.pathInt("page"));
	}

	/** Whether the record's field starts with the filter (a null filter lets every record through). */
	private static boolean starts(JSONObject record, String field, String filter) {
		return Data.fold(record.optString(field)).startsWith(Data.fold(filter));
	}
}
