// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in and user accounts: the token, the signed-in user with the menu of its profile, an
 * affiliate's registration and its password sent by SMS or e-mail. Sent texts are not delivered but
 * kept in the table "messages" ({"UserId", "To", "Text"}).
 */
final class Accounts {

	/** The role of affiliate users, the one the app checks. */
	static final String AFFILIATE_ROLE = "71bfad8b-f800-4485-b809-a26d009fc364";

	static void register(Router r) {
		// Form fields whatever the Content-Type says. Both scopes ("local,Android" for staff,
		// "afiliado,Android" for affiliates) are granted to any valid pair: the app checks the role.
		r.post("oauth2/token", call -> {
			Map<String, String> form = call.form();
			JSONObject user = call.data().find("users", "Login", form.get("username"));
			if (user == null || !user.getString("Password").equals(form.get("password"))) {
				call.status(400);
				return new JSONObject().put("error", "invalid_grant").put("error_description", "The user name or password is incorrect.");
			}
			return new JSONObject().put("access_token", call.data().issueToken(user)).put("token_type", Data.TOKEN_TYPE)
					.put("expires_in", 30 * 24 * 3600);
		});

		r.get("api/v1/users/me", call -> {
			JSONObject user = call.user(), out = new JSONObject().put("UserData", new JSONObject(user.toString()));
			JSONObject affiliate = affiliate(call.data(), user);
			if (AFFILIATE_ROLE.equals(user.optString("RoleId")) && affiliate != null)
				out.put("Affiliate", new JSONObject(affiliate.toString()).put("rownum", "1"));
			JSONObject menu = call.data().find("menus", "RoleId", user.optString("RoleId"));
			return out.put("Menu", menu == null ? new JSONArray() : menu.getJSONArray("Menu"));
		}).needsToken();

		// Resends the password to every contact the affiliate has.
		r.post("api/v1/users/ForgotPassword", call -> {
			JSONObject body = call.json();
			JSONObject user = call.data().find("users", "Login", body.optString("IdentificationTypeId") + body.optString("IdentificationNumber"));
			JSONObject affiliate = user == null ? null : affiliate(call.data(), user);
			String phone = affiliate == null ? "" : affiliate.optString("CellPhone"), mail = affiliate == null ? "" : affiliate.optString("Email");
			String status = user == null ? "User not exist" : phone.isEmpty() && mail.isEmpty() ? "Without Information Contact" : "Send";
			if (status.equals("Send")) {
				send(call.data(), user, phone);
				send(call.data(), user, mail);
			}
			return new JSONObject().put("Parameters", new JSONArray().put(new JSONArray().put("Message").put(status))
					.put(new JSONArray().put("SMS").put(status.equals("Send") && !phone.isEmpty() ? "OK" : "null"))
					.put(new JSONArray().put("Email").put(status.equals("Send") && !mail.isEmpty() ? "OK" : "null")));
		});

		// Creates the user of an existing affiliate with a generated password; the contact data
		// given replace those on file (an empty one keeps it).
		r.post("api/v1/users/InsertUserAffiliate", call -> {
			JSONObject body = call.json();
			String code = body.optString("IdentificationTypeId"), number = body.optString("IdentificationNumber");
			JSONObject affiliate = call.data().find("affiliates", "Code", code, "IdentificationNumber", number);
			if (affiliate == null) return new JSONObject().put("Message", "The affiliate does not exist");
			if (call.data().find("users", "Login", code + number) != null) return new JSONObject().put("Message", "The user exist");
			for (String contact : new String[] {"Email", "CellPhone"})
				if (!body.optString(contact).isEmpty()) affiliate.put(contact, body.getString(contact));
			JSONObject user = call.data().add("users", new JSONObject().put("UserId", call.data().nextId("U")).put("Login", code + number)
					.put("Password", UUID.randomUUID().toString().substring(0, 8)).put("ZonalId", JSONObject.NULL)
					.put("RoleId", AFFILIATE_ROLE).put("AffiliateId", affiliate.getString("AffiliateId")));
			return new JSONObject().put("Message", "The user create").put("RegisterUser", new JSONObject().put("UserId", user.getString("UserId")));
		});

		// Sends the password of a registered user to the one channel in the body.
		r.post("api/v1/users/MessageInformation", call -> {
			JSONObject body = call.json();
			JSONObject user = call.data().find("users", "UserId", body.optString("UserId"));
			String to = body.has("CellPhone") ? body.optString("CellPhone") : body.optString("Email");
			if (user == null) return call.error(404, "El usuario no existe");
			if (to.isEmpty()) return call.error(400, "No hay un celular o correo electrónico para el envío");
			send(call.data(), user, to);
			return new JSONObject().put("Message", "Send");
		});
	}

	/** The affiliate record of a user, or null. */
	private static JSONObject affiliate(Data data, JSONObject user) throws Exception {
		return user.has("AffiliateId") ? data.find("affiliates", "AffiliateId", user.getString("AffiliateId")) : null;
	}

	private static void send(Data data, JSONObject user, String to) throws Exception {
		if (!to.isEmpty())
			data.add("messages", new JSONObject().put("UserId", user.getString("UserId")).put("To", to)
					.put("Text", "Su contraseña es " + user.getString("Password")));
	}
}
