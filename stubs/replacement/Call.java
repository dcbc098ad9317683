// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** One request as the route code sees it. */
public final class Call {

	private final Data data;
	private final Map<String, String> params;
	private final byte[] body;
	private final JSONObject user;
	int status = 200;

	Call(Data data, Map<String, String> params, byte[] body, JSONObject user) {
		this.data = data;
		this.params = params;
		this.body = body;
		this.user = user;
	}

	/** The percent-decoded path segment of placeholder {name}, as sent (may be "null"). */
	public String path(String name) {
		return params.get(name);
	}

	/** The segment {name} trimmed, or null when it is empty or "null" (any case): "no filter". */
	public String filter(String name) {
		String value = params.get(name);
		value = value == null ? "" : value.trim();
		return value.isEmpty() || value.equalsIgnoreCase("null") ? null : value;
	}

	/** The segment {name} as an int, 0 when it is not a number. */
	public int pathInt(String name) {
		try {
			return Integer.parseInt(filter(name));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The body as UTF-8 text, whatever the Content-Type says. */
	public String body() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body as a JSON object ({} when empty). */
	public JSONObject json() throws JSONException {
		String text = body().trim();
		return text.isEmpty() ? new JSONObject() : new JSONObject(text);
	}

	/** The body read as form-urlencoded fields, whatever the Content-Type says. */
	public Map<String, String> form() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			fields.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
		}
		return fields;
	}

	/** The signed-in user record (a row of the users table), or null without a valid token. */
	public JSONObject user() {
		return user;
	}

	public Data data() {
		return data;
	}

	/** Sets the HTTP status (the app reads only the body) and returns {"message": text}. */
	public JSONObject error(int status, String text) throws JSONException {
		this.status = status;
		return new JSONObject().put("message", text);
	}

	/** Sets the HTTP status of the reply (200 by default). */
	public Call status(int status) {
		this.status = status;
		return this;
	}

	/** The decoded segments of a raw path: no leading slash, one trailing slash dropped. */
	static List<String> segments(String rawPath) {
		List<String> out = new ArrayList<String>();
		for (String s : (rawPath == null ? "" : rawPath).split("/", -1)) out.add(decode(s, false));
		if (!out.isEmpty() && out.get(0).isEmpty()) out.remove(0);
		if (!out.isEmpty() && out.get(out.size() - 1).isEmpty()) out.remove(out.size() - 1);
		return out;
	}

	/** Percent-decodes leniently: UTF-8 when the bytes are valid UTF-8, ISO-8859-1 otherwise; bad escapes stay as text. */
	static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				bytes.write(' ');
			} else if (c < 256) {
				bytes.write(c);
			} else {
				int cp = s.codePointAt(i);
				byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
				i += Character.charCount(cp) - 1;
			}
		}
		byte[] raw = bytes.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString();
		} catch (CharacterCodingException e) {
			return new String(raw, StandardCharsets.ISO_8859_1);
		}
	}
}
