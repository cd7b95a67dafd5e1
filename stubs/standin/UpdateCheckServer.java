/*
 * Stand-in for the game's update-check server, run on this machine: POST /check answers obbMd5,
 * obbPath, obbSize and updatable, computed from the data file it serves at /obb (with Range).
 * Without a data file it answers no MD5, which lets the game in at once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class UpdateCheckServer {

	private volatile File data;
	private volatile boolean updatable;
	private HttpServer server;

	public UpdateCheckServer(File data, boolean updatable) {
		serve(data, updatable);
	}

	/** What the server answers from now on: the data file (null for none) and whether it may update. */
	public void serve(File data, boolean updatable) {
		this.data = data;
		this.updatable = updatable;
	}

	/** Starts on a free loopback port and returns the address of /check. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/check", this::check);
		server.createContext("/obb", this::serve);
		server.start();
		return base() + "/check";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void check(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String md5 = "";
		long size = 0;
		if (data != null) {
			md5 = md5(data);
			size = data.length();
		}
		String body = "{\"obbMd5\":\"" + md5 + "\",\"obbPath\":\"" + (data == null ? "" : base() + "/obb")
				+ "\",\"obbSize\":" + size + ",\"updatable\":" + updatable + "}";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		long length = data.length();
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			ex.sendResponseHeaders(206, length - from);
		} else {
			ex.sendResponseHeaders(200, length);
		}
		try (RandomAccessFile in = new RandomAccessFile(data, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[64 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				Thread.sleep(5); // about 12 MB/s, as a fast network would give
			}
		} catch (IOException | InterruptedException e) {
			// the client stopped reading
		}
	}

	private static String md5(File file) throws IOException {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
