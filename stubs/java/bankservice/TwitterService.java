/*
 * Serves the OAuth 1.0a handshake and status posting under /twitter, in the order request token,
 * authenticate, access token, update, with each step needing the token issued by the one before.
 */
package bankservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's server, which cannot be had here: the OAuth 1.0a request token, the
 * authentication page (which signs the member in at once and sends the browser back to the
 * callback with a verifier), the access token and the status update. It keeps what was posted.
 * twitter4j reaches it through its own settings (src/main/resources/twitter4j.properties).
 * OAuth parameters are read from the Authorization header and the form body. Signatures are not
 * checked; consumer key, tokens and verifiers are.
 */
public class TwitterService implements HttpHandler {
	private final String consumerKey;
	private final SecureRandom random = new SecureRandom();
	/** Request token to its callback, then to its verifier once authenticated. */
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	/** The statuses posted, oldest first. */
	public final List<String> statuses = new ArrayList<String>();

	TwitterService(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/twitter".length());
		Map<String, String> oauth = oauthParameters(exchange.getRequestHeaders().getFirst("Authorization"));
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		oauth.putAll(body);
		if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
			String token = query.get("oauth_token");
			if (!callbacks.containsKey(token)) {
				send(exchange, 401, "text/plain", "Unknown request token");
				return;
			}
			String verifier = token();
			verifiers.put(token, verifier);
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		}
		if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
			send(exchange, 401, "application/json", "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
			return;
		}
		String token = oauth.get("oauth_token");
		if (path.equals("/oauth/request_token")) {
			String requestToken = token();
			callbacks.put(requestToken, oauth.get("oauth_callback"));
			send(exchange, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token") && verifiers.containsKey(token)
				&& verifiers.get(token).equals(oauth.get("oauth_verifier"))) {
			verifiers.remove(token);
			callbacks.remove(token);
			// Every access token stands for the same fixed user, id 42 and screen name member,
			// whoever signs in.
			String accessToken = "42-" + token();
			accessTokens.put(accessToken, "member");
			send(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + token() + "&user_id=42&screen_name=member");
		} else if (path.equals("/1.1/statuses/update.json") && accessTokens.containsKey(token)) {
			String status = body.get("status");
			synchronized (statuses) {
				statuses.add(status);
				String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
				// The status id is the count of statuses kept here (1, 2, 3 and so on), not one of
				// Twitter's large snowflake ids.
				send(exchange, 200, "application/json", "{\"created_at\":\"" + date + "\",\"id\":" + statuses.size() + ",\"id_str\":\""
						+ statuses.size() + "\",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"")
						+ "\",\"user\":{\"id\":42,\"id_str\":\"42\",\"name\":\"member\",\"screen_name\":\"member\",\"created_at\":\"" + date + "\"}}");
			}
		} else {
			send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	private String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private static Map<String, String> oauthParameters(String header) {
		Map<String, String> values = new HashMap<String, String>();
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find())
				values.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		return values;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text != null)
			for (String pair : text.split("&"))
				if (pair.contains("="))
					values.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return values;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
