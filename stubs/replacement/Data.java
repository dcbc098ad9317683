// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement server's state: named tables (JSONArrays of records) loaded fresh from
 * replacement/seed.json, changed in place by the routes, plus the issued tokens.
 * Seed ids use 3 digits (U001, AF001, ...); nextId gives 4 or more, so they never clash.
 */
public final class Data {

	/** The date-time format of the wire (no zone). */
	public static final DateTimeFormatter DATE_T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/** Rows per page of the paged searches. */
	public static final int PAGE_ROWS = 20;
	/** The token_type handed out with tokens; the Authorization scheme is compared with it ignoring case. */
	public static final String TOKEN_TYPE = "bearer";

	private final JSONObject tables;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private int lastId = 999;

	private Data(JSONObject tables) {
		this.tables = tables;
	}

	/** A fresh copy of the seed. */
	public static Data seed() throws IOException, JSONException {
		try (InputStream in = Data.class.getResourceAsStream("seed.json")) {
			if (in == null) throw new IOException("replacement/seed.json is not on the class path");
			return new Data(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	/** The table of that name, created empty when the seed has none. */
	public JSONArray table(String name) throws JSONException {
		JSONArray table = tables.optJSONArray(name);
		if (table == null) tables.put(name, table = new JSONArray());
		return table;
	}

	/** The records of a table, as a list (the records themselves, not copies). */
	public List<JSONObject> rows(String name) throws JSONException {
		JSONArray table = table(name);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < table.length(); i++) rows.add(table.getJSONObject(i));
		return rows;
	}

	/** The first record whose fields equal the values as text ignoring case (key, value, key, value...); null if none. */
	public JSONObject find(String name, String... keyValues) throws JSONException {
		for (JSONObject row : rows(name)) {
			boolean fits = true;
			for (int i = 0; fits && i + 1 < keyValues.length; i += 2)
				fits = row.has(keyValues[i]) && row.getString(keyValues[i]).equalsIgnoreCase(keyValues[i + 1]);
			if (fits) return row;
		}
		return null;
	}

	/** Appends a record to a table and returns it. */
	public JSONObject add(String name, JSONObject record) throws JSONException {
		table(name).put(record);
		return record;
	}

	/** A new id: the prefix and a number of 4 or more digits, unique in this run. */
	public String nextId(String prefix) {
		return prefix + (++lastId);
	}

	/** A new access token for the user record. */
	public String issueToken(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	/** The user record of an issued token, or null. */
	public JSONObject tokenUser(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** Text for matching: lower case, accents and surrounding blanks removed ("" for null). */
	public static String fold(String text) {
		if (text == null) return "";
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	/** Page p (1-based; below 1 counts as 1) of the rows: copies with "rownum" = absolute 1-based row; [] past the end. */
	public static JSONArray page(List<JSONObject> rows, int page) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * PAGE_ROWS; i < rows.size() && out.length() < PAGE_ROWS; i++)
			out.put(new JSONObject(rows.get(i).toString()).put("rownum", i + 1));
		return out;
	}
}
