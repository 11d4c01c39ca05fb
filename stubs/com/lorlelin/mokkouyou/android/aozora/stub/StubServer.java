/*
 * Stand-in for the web servers the app talks to, which can't be had here:
 *  - the online library site that WebViewActivity browses (http://www.aozora.gr.jp/),
 *  - the font page host of FontDlActivity (https://app-host.example/),
 *  - the wallpaper host of WallDlActivity (https://wallpaper-host.example/),
 *  - the version file host of VersionCheckTask (http://app-updates.example/aoisora/ver.html),
 *  - the crash report receiver of ReportSendThread (http://crashreport.example/report/accept).
 * A hosts file (-Djdk.net.hosts.file) points those names at 127.0.0.1, where a test starts this
 * server on ports 80 and 443; the URLs in the code stay as they are.
 * GET serves the files of a folder (a missing file is 404). POST takes a url-encoded form and keeps
 * its fields. One path can be held: its answer waits for release(), so a download is still running
 * while a test cancels it. Only the JDK is used.
 */
package com.lorlelin.mokkouyou.android.aozora.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements HttpHandler {
	private final File root;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, List<Map<String, String>>> posts =
			Collections.synchronizedMap(new LinkedHashMap<String, List<Map<String, String>>>());
	private volatile String heldPath;
	private volatile CountDownLatch arrived = new CountDownLatch(1);
	private volatile CountDownLatch released = new CountDownLatch(0);

	public StubServer(File root) {
		this.root = root;
	}

	/** Plain http on 127.0.0.1:port. */
	public void listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		start(server);
	}

	/** https on 127.0.0.1:port, with the key pair in a PKCS12 key store. */
	public void listenTls(int port, File keyStore, char[] password) throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		start(server);
	}

	private void start(HttpServer server) {
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
		servers.add(server);
	}

	public void stop() {
		release();
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
		executor.shutdownNow();
	}

	/** The forms posted to a path, oldest first. */
	public List<Map<String, String>> posts(String path) {
		List<Map<String, String>> list = posts.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** The answer for this path waits until release() (at most 10 s). */
	public void hold(String path) {
		arrived = new CountDownLatch(1);
		released = new CountDownLatch(1);
		heldPath = path;
	}

	/** Waits until the held path has been asked for. */
	public boolean awaitHeld(long seconds) throws InterruptedException {
		return arrived.await(seconds, TimeUnit.SECONDS);
	}

	public void release() {
		heldPath = null;
		released.countDown();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod())) {
				Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				synchronized (posts) {
					if (!posts.containsKey(path)) {
						posts.put(path, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
					}
					posts.get(path).add(form);
				}
				send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = new File(root, path);
			String base = root.getCanonicalPath() + File.separator;
			// A folder, even the site root /, gets 404 here with no index page, unlike the real
			// library site, whose top address serves a page.
			if (!file.getCanonicalPath().startsWith(base) || !file.isFile()) {
				send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			// A real host has no way to hold an answer until release(). After 10 s the file is
			// sent anyway, since the result of the await is not checked.
			if (path.equals(heldPath)) {
				arrived.countDown();
				released.await(10, TimeUnit.SECONDS);
			}
			send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String contentType(String path) {
		String name = path.toLowerCase();
		if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html; charset=UTF-8";
		if (name.endsWith(".txt")) return "text/plain";
		if (name.endsWith(".zip")) return "application/zip";
		if (name.endsWith(".ttf")) return "font/ttf";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".png")) return "image/png";
		return "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** java StubServer FOLDER [PORT]: serves FOLDER over http until stopped. */
	public static void main(String[] args) throws IOException {
		new StubServer(new File(args[0])).listen(args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}
}
