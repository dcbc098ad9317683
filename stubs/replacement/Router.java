// Part of the replacement for the app's REST server (which can't be had), used by tests and the start command.
package replacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of the replacement server. Patterns are slash-separated segments: literal segments match
 * ignoring case, {name} matches any one segment; an optional trailing slash is accepted. When several
 * routes fit, the one with more literal segments wins (ties: the first registered).
 */
public final class Router {

	/** Route code: returns a String (written as is), a JSONObject or a JSONArray. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** A registered route. */
	public static final class Route {
		final String method;
		final String[] segments;
		final Handler handler;
		final int literals;
		boolean token;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.segments = pattern.replaceAll("^/+|/+$", "").split("/", -1);
			this.handler = handler;
			int n = 0;
			for (String s : segments) if (!isPlaceholder(s)) n++;
			this.literals = n;
		}

		/** Marks the route as needing a valid Authorization token; without one it answers 401. */
		public Route needsToken() {
			token = true;
			return this;
		}
	}

	private final List<Route> routes = new ArrayList<Route>();

	public Route get(String pattern, Handler handler) {
		return add(new Route("GET", pattern, handler));
	}

	public Route post(String pattern, Handler handler) {
		return add(new Route("POST", pattern, handler));
	}

	private Route add(Route route) {
		routes.add(route);
		return route;
	}

	/** The most specific route for the method and the decoded path segments, its placeholders put in params; null if none. */
	Route match(String method, List<String> path, Map<String, String> params) {
		Route best = null;
		for (Route r : routes) {
			if (!r.method.equalsIgnoreCase(method) || r.segments.length != path.size()
					|| (best != null && r.literals <= best.literals)) continue;
			boolean fits = true;
			for (int i = 0; fits && i < path.size(); i++)
				fits = isPlaceholder(r.segments[i]) || r.segments[i].equalsIgnoreCase(path.get(i));
			if (fits) best = r;
		}
		if (best != null)
			for (int i = 0; i < path.size(); i++)
				if (isPlaceholder(best.segments[i]))
					params.put(best.segments[i].substring(1, best.segments[i].length() - 1), path.get(i));
		return best;
	}

	private static boolean isPlaceholder(String segment) {
		return segment.startsWith("{") && segment.endsWith("}");
	}
}
