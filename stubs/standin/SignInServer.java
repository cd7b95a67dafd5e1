/*
 * Stand-in for the Facebook, Google and Twitter sign-in services (sign-in services are not
 * rebuilt): plain, but it lets the app's OAuth dialogs run. Its authorization pages redirect to
 * the app's registered callback with a code (OAuth 2) or a verifier (Twitter's OAuth 1, whose
 * HMAC-SHA1 signatures it checks with the consumer secret); it trades only the codes and tokens
 * it issued, tells the signed-in person's id and name, and keeps the feed posts made with them.
 * Addresses are the providers' as base/host/path (the setting jaldanix.signin.url).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignInServer {

	private final String userId;
	private final String userName;
	private final Map<String, String[]> apps = new HashMap<String, String[]>(); // id -> secret, callback
	private final Map<String, String> codes = new HashMap<String, String>(); // code -> app id
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> app id
	private final Map<String, String> secrets = new HashMap<String, String>(); // Twitter token -> its secret
	private final Map<String, String> verifiers = new HashMap<String, String>(); // Twitter request token -> verifier
	private final List<String> posts = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	/** Signs in this person on every provider. */
	public SignInServer(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	/** An app known to the providers: its id (or consumer key), secret and callback address. */
	public synchronized void registerApp(String id, String secret, String callback) {
		apps.put(id, new String[] { secret, callback });
	}

	/** Starts on a free loopback port and returns the base address for jaldanix.signin.url. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return base();
	}

	public void stop() {
		server.stop(0);
	}

	/** The messages posted to the feed so far. */
	public synchronized List<String> posts() {
		return new ArrayList<String>(posts);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> in = PlatformServer.parse(ex.getRequestURI().getRawQuery());
		in.putAll(PlatformServer.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		switch (path) {
		case "/www.facebook.com/dialog/oauth":
		case "/accounts.google.com/o/oauth2/auth": {
			String[] app = apps.get(in.get("client_id"));
			if (app == null || !app[1].equals(in.get("redirect_uri"))) {
				send(ex, 400, "{\"error\":\"unknown app or redirect\"}");
				return;
			}
			String code = issue();
			codes.put(code, in.get("client_id"));
			String state = in.containsKey("state") ? "&state=" + enc(in.get("state")) : "";
			redirect(ex, app[1] + "?code=" + code + state);
			return;
		}
		case "/graph.facebook.com/oauth/access_token":
		case "/accounts.google.com/o/oauth2/token": {
			String id = codes.remove(String.valueOf(in.get("code")));
			String[] app = apps.get(id);
			if (app == null || !id.equals(in.get("client_id")) || !app[0].equals(in.get("client_secret"))) {
				send(ex, 400, "{\"error\":\"invalid code\"}");
				return;
			}
			String token = issue();
			tokens.put(token, id);
			send(ex, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":\"5183999\",\"id_token\":\""
					+ issue() + "\"}");
			return;
		}
		case "/graph.facebook.com/me":
		case "/www.googleapis.com/oauth2/v1/userinfo":
			if (!tokens.containsKey(String.valueOf(in.get("access_token")))) {
				send(ex, 401, "{\"error\":\"invalid token\"}");
				return;
			}
			send(ex, 200, "{\"id\":\"" + userId + "\",\"name\":\"" + userName + "\"}");
			return;
		case "/graph.facebook.com/me/feed":
			if (!tokens.containsKey(String.valueOf(in.get("access_token")))) {
				send(ex, 200, "{\"error\":{\"message\":\"invalid token\"}}");
				return;
			}
			posts.add(in.get("message"));
			send(ex, 200, "{\"id\":\"" + userId + "_" + posts.size() + "\"}");
			return;
		case "/api.twitter.com/oauth/request_token":
		case "/api.twitter.com/oauth/authorize":
		case "/api.twitter.com/oauth/access_token":
			twitter(ex, path, in);
			return;
		default:
			send(ex, 404, "{\"error\":\"not found\"}");
		}
	}

	private void twitter(HttpExchange ex, String path, Map<String, String> in) throws IOException {
		String[] app = apps.get(in.get("oauth_consumer_key"));
		String token = in.get("oauth_token");
		String tokenSecret = token == null ? "" : secrets.get(token);
		if (app == null || tokenSecret == null || !signed(path, in, app[0] + "&" + tokenSecret)) {
			send(ex, 401, "error=invalid signature");
			return;
		}
		if (path.endsWith("/request_token")) {
			String requestToken = issue();
			secrets.put(requestToken, issue());
			send(ex, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + secrets.get(requestToken)
					+ "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/authorize")) {
			String verifier = issue();
			verifiers.put(token, verifier);
			redirect(ex, app[1] + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
		} else if (verifiers.containsKey(token) && verifiers.remove(token).equals(in.get("oauth_verifier"))) {
			secrets.remove(token);
			String access = issue();
			secrets.put(access, issue());
			send(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + secrets.get(access) + "&user_id=" + userId
					+ "&screen_name=" + userName);
		} else {
			send(ex, 401, "error=invalid verifier");
		}
	}

	/** Whether oauth_signature is the HMAC-SHA1 of the request's OAuth base string under the key. */
	private boolean signed(String path, Map<String, String> in, String key) {
		Map<String, String> sorted = new TreeMap<String, String>(in);
		sorted.remove("oauth_signature");
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			params.append(params.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
		}
		String baseString = "GET&" + enc(base() + path) + "&" + enc(params.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
			return expected.equals(in.get("oauth_signature"));
		} catch (Exception e) {
			return false;
		}
	}

	private String issue() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
