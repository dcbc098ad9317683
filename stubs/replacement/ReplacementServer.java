// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The replacement REST server on the loopback address. One handler at "/" routes every request
 * through the Router that the area classes fill; requests run one at a time on the server thread.
 */
public final class ReplacementServer {

	/** The port the app's string resources point at. */
	public static final int PORT = 18080;

	private final HttpServer http;
	private final Router router = new Router();
	private final Data data;

	private ReplacementServer(HttpServer http, Data data) throws JSONException {
		this.http = http;
		this.data = data;
		// One line per area of endpoints.
		Configuration.register(router);
		Accounts.register(router);
		Searches.register(router);
		Ambulatory.register(router);
		FirstLevel.register(router, data);
		AffiliateSelfService.register(router);
		Dashboards.register(router);
	}

	/** Starts a server with a fresh copy of the seed. */
	public static ReplacementServer start(int port) throws IOException, JSONException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final ReplacementServer server = new ReplacementServer(http, Data.seed());
		http.createContext("/", exchange -> server.handle(exchange));
		http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The server's state, for tests that look at or change it. */
	public Data data() {
		return data;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		String text;
		String method = exchange.getRequestMethod();
		String rawPath = exchange.getRequestURI().getRawPath();
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			List<String> path = Call.segments(rawPath);
			Map<String, String> params = new HashMap<String, String>();
			Router.Route route = router.match(method, path, params);
			JSONObject user = data.tokenUser(token(exchange.getRequestHeaders().getFirst("Authorization")));
			if (route == null) {
				status = 404;
				text = message("Servicio no encontrado: " + method + " " + rawPath);
			} else if (route.token && user == null) {
				status = 401;
				text = message("Sesión no válida. Ingrese nuevamente");
			} else {
				Call call = new Call(data, params, body, user);
				Object reply = route.handler.handle(call);
				status = call.status;
				text = reply == null ? "{}" : reply.toString();
			}
		} catch (Exception e) {
			System.err.println("Replacement server: " + method + " " + rawPath + " failed");
			e.printStackTrace();
			status = 500;
			text = message("Error interno del servidor: " + e);
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The token of an "Authorization: <type> <token>" header whose type is the issued one, or null. */
	private static String token(String header) {
		String[] parts = header == null ? new String[0] : header.trim().split("\\s+", 2);
		return parts.length == 2 && parts[0].equalsIgnoreCase(Data.TOKEN_TYPE) ? parts[1].trim() : null;
	}

	private static String message(String text) {
		return "{\"message\":" + JSONObject.quote(text) + "}";
	}
}
