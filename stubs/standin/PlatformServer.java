/*
 * Stand-in for the game platform's server (a game's server is not rebuilt): plain, but it lets
 * the SDK run. It answers for the hosts of JaldaNixURLMessage over HTTPS, reached through a proxy
 * tunnel (the JVM's https.proxyHost/https.proxyPort pointed at it) with a certificate for those hosts
 * that it makes with the JDK's keytool (javax.net.ssl.trustStore pointed at its keystore), speaks
 * the ticket protocol with the app's key and
 * secret, decrypts RSA passwords with the platform's private key, and keeps accounts in memory.
 * The SMS codes it sends are printed, as a gateway would deliver them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAJa9ByGpJUB8fq9/OU3dh+LO/aZnvl9pFe4SQGOIqinGn3LrQ79Md4F2T5qxbF4rgs0xyZDvOD3VxOQ7j2QxWgcO3zacrs+Igac6ZJvGd6SPQAc880a1vk3xIUsYUTtNbryeNZ68DYAFnDambrHlVySw5xreRBYpy27EsFXowLarAgMBAAECgYAHVkENtUcJmf9Fxh2a01cRxf0+1CesfjFukPd1JzBDia+2IleXhpgxT+BoPHP0kdqZtG9ffUoeaS34GLwOGbOl6g75TnYwQSaM+ThNUuI3uBVRHHkjkEdP/mBintdwgieTBayIRMsXUO4IcfC8DLquwR/kWRedFeVmHkE7D19HCQJBAJu7QvFceddrfd37DShxg3xdPLEGBhPTZKWNYgkYxCH1ma0Jo9XWv7Zye8+p4nDqVyze26r/Un+7mZm4PlO2j8MCQQD3ysTnHFjXsi4ZKXq3MjIxFRQPNYieSLi8HmEyTXCQwRXfescBZA+792vKpOcHMIzIaY5jMOEbxBamdX6muXb5AkAFuW9vgc+0vG3HABhuuSV1J9Q4SZlllyqm7ziATxm+idGZS7ZrANbRNQoaCwuYzPRhYNvAQFxe951gyiX4W8iTAkEA0N/wExDmIwxjp3o7o2mAvbcS7a8mtqZ+crT5Ibn9hUf99CA+2IFMchoilvNie8EFK3svN5Xga9NjdHXeiRQVoQJABNUCzHTILW4fOvAMmnZN3pkDBh+gLjmmoG1sNhFU6nRZxtshuJBg0Eqo0hWr5y4HgmOidE+4eqUEMa0egR5YWw==";

	/** An account: its id, name, password, type and the token of its last login. */
	public static class Account {
		public final String uid;
		public String name;
		public String password;
		public String type;
		String token;

		Account(String uid, String name, String password, String type) {
			this.uid = uid;
			this.name = name;
			this.password = password;
			this.type = type;
		}
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>(); // by uid
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> SMS code
	private final List<String> requests = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private final File uploads;
	private HttpServer server;
	private int nextUid = 10001;
	private JSONObject config = new JSONObject();
	private JSONObject notice;
	private int payCode = 0;

	/** Uploaded purchase logs go to the folder given. */
	public PlatformServer(File uploads) {
		this.uploads = uploads;
	}

	/** The keystore of the hosts' certificate, made on the first start; clients trust it. */
	public static File keyStore() throws IOException, InterruptedException {
		File store = new File("target/standin-platform.p12");
		if (!store.exists()) {
			store.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "platform",
					"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=p.gamesdk.example",
					"-ext", "SAN=dns:p.gamesdk.example,dns:mobpay.gamesdk.example").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		return store;
	}

	/** Starts on free loopback ports and returns the tunnel's: CONNECT leads to the HTTPS server. */
	public int start() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore().toPath())) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "standin".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		server = https;
		server.createContext("/", this::handle);
		server.start();
		ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = tunnel.accept();
					new Thread(() -> tunnel(client)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return tunnel.getLocalPort();
	}

	/** Answers the CONNECT request (read up to its empty line), then carries bytes both ways. */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket target = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
				head.append((char) b);
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(target.getOutputStream());
					target.shutdownOutput();
				} catch (IOException ignored) {
					// the other side closed
				}
			});
			up.start();
			target.getInputStream().transferTo(c.getOutputStream());
			c.shutdownOutput();
			up.join();
		} catch (Exception ignored) {
			// the client went away
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** The configuration unionConfig answers. */
	public synchronized void setConfig(JSONObject config) {
		this.config = config;
	}

	/** The notice shown after a login; null for none. */
	public synchronized void setNotice(String title, String content) throws JSONException {
		notice = title == null ? null : new JSONObject().put("title", title).put("content", content);
	}

	/** The code pay answers for a purchase (0 delivered; 104 or 105 when the receipt is refused). */
	public synchronized void setPayCode(int code) {
		payCode = code;
	}

	/** A registered account with this name and password. */
	public synchronized Account addAccount(String name, String password) {
		return add(name, password, "lemon");
	}

	public synchronized Account account(String name) {
		for (Account a : accounts.values()) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	/** The paths asked so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The last SMS code sent to this phone number. */
	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	private Account add(String name, String password, String type) {
		Account a = new Account(String.valueOf(nextUid++), name, password, type);
		accounts.put(a.uid, a);
		return a;
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		byte[] body = readAll(ex.getRequestBody());
		Map<String, String> form = parse(uri.getRawQuery());
		form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
		synchronized (this) {
			requests.add(path);
		}
		try {
			if (path.startsWith("/user/") || path.startsWith("/pay/")) {
				page(ex, path, form);
			} else if (path.equals("/apimob/upload")) {
				upload(ex, body);
			} else if (form.containsKey("ticket")) {
				ticket(ex, path, new JSONObject(form.get("ticket")), form.get("ticket"));
			} else {
				// pay mark and Google verify, sent without a ticket: taken note of
				send(ex, 200, "{\"code\":0,\"msg\":\"success\",\"message\":\"success\",\"data\":\"\"}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e));
		}
	}

	private void ticket(HttpExchange ex, String path, JSONObject ticket, String raw) throws Exception {
		String uid = ticket.optString("uid");
		String cert = md5(APP_KEY + APP_SECRET + uid);
		String sdata = raw.substring(raw.indexOf("\"ticket_sdata\":") + "\"ticket_sdata\":".length(), raw.lastIndexOf('}'));
		int code;
		String msg;
		Object data = null;
		if (!APP_KEY.equals(ticket.optString("app_key")) || !md5(cert + sdata).equals(ticket.optString("ticket_sign"))) {
			code = 130;
			msg = "ticket sign error";
		} else {
			JSONObject in = new JSONObject(sdata).getJSONObject("data");
			Object[] answer;
			synchronized (this) {
				answer = answer(path, in);
			}
			code = (Integer) answer[0];
			msg = (String) answer[1];
			data = answer[2];
		}
		String out = "{\"data\":" + (data == null ? "[]" : data.toString()) + "}";
		String sign = md5(cert + out + code + msg);
		send(ex, 200, "{\"ticket\":{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + ",\"ticket_sdata\":" + out
				+ ",\"ticket_sign\":\"" + sign + "\"}}");
	}

	/** {code, message, data} for a ticket request. */
	private Object[] answer(String path, JSONObject in) throws Exception {
		switch (path) {
		case "/apimob/unionConfig":
			return ok(config);
		case "/apimob/getNocice":
			return ok(notice);
		case "/apimob/fplay": {
			String mark = in.optString("expand_mark");
			String key = mark.isEmpty() ? in.optString("mob_id") : in.optString("mob_id") + "@" + mark;
			Account a = byKey(key);
			if (a == null) {
				a = add(mark.isEmpty() ? "guest" : key, key, mark.isEmpty() ? "guest" : mark);
			}
			return login(a);
		}
		case "/apimob/login": {
			Account a = account(in.optString("username"));
			if (a == null || !a.password.equals(decrypt(in.optString("password")))) {
				return fail(101, "帳號或密碼錯誤");
			}
			return login(a);
		}
		case "/apimob/sendcode": {
			String phone = in.optString("area_code") + in.optString("mobile");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return ok(null);
		}
		case "/apimob/regist": {
			String name = in.optString("username");
			if (account(name) != null) {
				return fail(102, "帳號已存在");
			}
			if ("mobile".equals(in.optString("type")) && !codeMatches(in)) {
				return fail(103, "驗證碼錯誤");
			}
			return login(add(name, decrypt(in.optString("password")), "lemon"));
		}
		case "/apimob/account": {
			Account a = byToken(in.optString("access_token", in.optString("sign")));
			String name = in.optString("username");
			if (a == null) {
				return fail(104, "請重新登入");
			}
			if (account(name) != null) {
				return fail(102, "帳號已存在");
			}
			if ("mobile".equals(in.optString("type")) && !codeMatches(in)) {
				return fail(103, "驗證碼錯誤");
			}
			a.name = name;
			a.password = decrypt(in.optString("password"));
			a.type = "lemon";
			return login(a);
		}
		case "/apimob/pay": {
			Account a = accounts.get(in.optString("uid"));
			if (a == null || !in.optString("sign").equals(a.token)) {
				return fail(101, "請重新登入");
			}
			return payCode == 0 ? ok(null) : fail(payCode, "收據驗證失敗");
		}
		default:
			return ok(null);
		}
	}

	/** Whether the request carries the SMS code last sent to its area code and number. */
	private boolean codeMatches(JSONObject in) {
		String code = codes.get(in.optString("area_code") + in.optString("username"));
		return code != null && code.equals(in.optString("m_code"));
	}

	private Account byKey(String key) {
		for (Account a : accounts.values()) {
			if (a.password.equals(key) && !"lemon".equals(a.type)) {
				return a;
			}
		}
		return null;
	}

	private Account byToken(String token) {
		for (Account a : accounts.values()) {
			if (token.equals(a.token)) {
				return a;
			}
		}
		return null;
	}

	private Object[] login(Account a) throws JSONException {
		a.token = md5(a.uid + System.nanoTime() + random.nextLong());
		return ok(new JSONObject().put("user_id", a.uid).put("sign", a.token).put("user_name", a.name)
				.put("need_bind", "guest".equals(a.type) ? "1" : "0"));
	}

	private static Object[] ok(Object data) {
		return new Object[] { 0, "success", data };
	}

	private static Object[] fail(int code, String msg) {
		return new Object[] { code, msg, null };
	}

	private void page(HttpExchange ex, String path, Map<String, String> form) throws IOException {
		String title;
		String buttons;
		if (path.equals("/user/tokenLogin")) {
			Account a;
			synchronized (this) {
				a = accounts.get(form.get("uid"));
			}
			if (a == null || !String.valueOf(form.get("token")).equals(a.token)) {
				send(ex, 403, "<html><body>請重新登入</body></html>");
				return;
			}
			path = form.getOrDefault("jumpto", "/user/email");
		}
		if (path.equals("/pay/mpay")) {
			title = "儲值 " + form.getOrDefault("item", "");
			buttons = button("Google Play", "doGoogle('" + form.getOrDefault("item", "") + "','"
					+ form.getOrDefault("sid", "") + "','" + form.getOrDefault("pay_ext", "") + "')")
					+ button("BluePay", "doBluePay('" + form.getOrDefault("pay_ext", "") + "','30','" + form.getOrDefault("item", "") + "')")
					+ button("完成", "doFinish('ok')") + button("關閉", "doClose()");
		} else if (path.equals("/user/findpwd")) {
			title = "找回密碼";
			buttons = "<a href=\"tel:0800000000\">客服電話</a>" + button("手機找回", "doPhoneFindPwdAlert('0800000000')")
					+ button("關閉", "doClose()");
		} else {
			title = "會員中心";
			buttons = button("完成", "doFinish()") + button("關閉", "doClose()");
		}
		send(ex, 200, "<html><head><meta charset=\"utf-8\"></head><body><h1>" + title + "</h1>" + buttons + "</body></html>");
	}

	private static String button(String text, String call) {
		return "<button onclick=\"window._script_2_java_." + call + "\">" + text + "</button>";
	}

	/** Keeps the file of a multipart upload under its own name. */
	private void upload(HttpExchange ex, byte[] body) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("filename=\"") + "filename=\"".length();
		int start = text.indexOf("\r\n\r\n", name) + 4;
		int end = text.lastIndexOf("\r\n--");
		uploads.mkdirs();
		Files.write(new File(uploads, new File(text.substring(name, text.indexOf('"', name))).getName()).toPath(),
				text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		send(ex, 200, "{\"code\":0,\"msg\":\"success\",\"data\":\"\"}");
	}

	private static String decrypt(String base64) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return values;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=utf-8" : "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
