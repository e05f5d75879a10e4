/*
 * Binds three loopback ports in the constructor: plain http, https and the CONNECT tunnel. It
 * loads one PKCS12 key store both to serve https and to build the trusting SSL context, and
 * start() must run before anything is answered. Each https call rereads the catalogue file, merges
 * query and POST form parameters, and answers JSON with status 0, or status 1 and a msg. Plain
 * http and unknown paths are served from the files folder, or get a 404. Each tunnel connection
 * gets its own daemon thread, which copies bytes both ways until either side closes. stop() closes
 * all three ports.
 */
package com.belnonex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the promotion server (https://strategy.example), which can't be had: it answers
 * the app's calls over https from a catalogue file and serves the pictures and APKs of a files
 * folder, over http too. The app reaches it through the JVM's proxy settings, which proxyThrough()
 * sets: plain http comes to this server, https through a CONNECT tunnel to its https side, whose
 * certificate for strategy.example (a key store the build makes) the JVM is told to trust.
 * Settings: promotion.catalogue, promotion.files (defaults under stubs/server) and
 * promotion.keystore (default target/promotion.p12, password "promotion").
 */
public class PromotionServer {
	private static final char[] PASSWORD = "promotion".toCharArray();
	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnel;
	private final SSLContext trusting;
	private final File catalogueFile;
	private final File files;

	/** Binds a free port on 127.0.0.1; nothing is answered until start(). */
	public PromotionServer() throws IOException {
		this(new File(System.getProperty("promotion.catalogue", "stubs/server/catalogue.json")),
				new File(System.getProperty("promotion.files", "stubs/server/files")));
	}

	public PromotionServer(File catalogueFile, File files) throws IOException {
		this.catalogueFile = catalogueFile;
		this.files = files;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.createContext("/", this::handle);
		tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("promotion.keystore", "target/promotion.p12"))) {
				keys.load(in, PASSWORD);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, PASSWORD);
			SSLContext serving = SSLContext.getInstance("TLS");
			serving.init(keyManagers.getKeyManagers(), null, null);
			secure.setHttpsConfigurator(new HttpsConfigurator(serving));
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			trusting = SSLContext.getInstance("TLS");
			trusting.init(null, trustManagers.getTrustManagers(), null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public void start() {
		server.start();
		secure.start();
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = tunnel.accept();
					Thread join = new Thread(() -> join(client));
					join.setDaemon(true);
					join.start();
				}
			} catch (IOException closed) {
				// stop() closed the tunnel
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		server.stop(0);
		secure.stop(0);
		tunnel.close();
	}

	/**
	 * Sends the JVM's plain-http requests, whatever their host, to this server, and its https
	 * requests through the tunnel to the https side, whose certificate they then trust.
	 */
	public void proxyThrough() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
	}

	/** A proxy's CONNECT: once its header is read and answered, bytes go both ways to the https side. */
	private void join(Socket client) {
		try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
			InputStream in = from.getInputStream();
			// the header ends with an empty line
			for (int b, last = 0; (b = in.read()) >= 0 && !(b == '\n' && last == '\n');) {
				if (b != '\r') {
					last = b;
				}
			}
			from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(to.getOutputStream());
				} catch (IOException closed) {
					// the other way ended first
				}
			});
			up.setDaemon(true);
			up.start();
			to.getInputStream().transferTo(from.getOutputStream());
		} catch (IOException closed) {
			// either side went away
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		if (!(exchange instanceof HttpsExchange)) {
			// the calls are answered over https only; plain http serves files
			serveFile(exchange, uri.getPath());
			return;
		}
		Map<String, String> params = parse(uri.getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		JsonObject catalogue;
		try (Reader reader = new InputStreamReader(new FileInputStream(catalogueFile), StandardCharsets.UTF_8)) {
			catalogue = JsonParser.parseReader(reader).getAsJsonObject();
		}
		JsonArray games = catalogue.getAsJsonArray("games");
		JsonObject reply = new JsonObject();
		switch (uri.getPath()) {
		case "/getgoodgames":
			int size = catalogue.get("pagesize").getAsInt();
			int page;
			try {
				page = Integer.parseInt(params.get("pageid"));
			} catch (NumberFormatException e) {
				reply(exchange, error("pageid 不是页码"));
				return;
			}
			JsonArray list = new JsonArray();
			for (int i = page * size; i >= 0 && i < Math.min(games.size(), (page + 1) * size); i++) {
				list.add(games.get(i));
			}
			reply.add("games", list);
			reply.addProperty("hasnext", (page + 1) * size < games.size() ? "1" : "0");
			break;
		case "/checkupdate":
			JsonArray installed = JsonParser.parseString(params.get("gameinfo")).getAsJsonArray();
			for (JsonElement element : installed) {
				JsonObject app = element.getAsJsonObject();
				JsonObject game = find(games, "packageName", app.get("packagename").getAsString());
				boolean newer = game != null && game.get("versioncode").getAsInt() > app.get("versioncode").getAsInt();
				app.addProperty("isupdate", newer ? 1 : 0);
			}
			reply.add("gameinfo", installed);
			break;
		case "/strategy/getgameinfo":
			JsonObject game = find(games, "gid", params.get("gid"));
			if (game == null) {
				reply(exchange, error("没有这个游戏"));
				return;
			}
			reply.add("adv", game);
			break;
		case "/strategy/isgameshow":
			reply.add("isshow", catalogue.get("isshow"));
			break;
		case "/strategy/getsingleadv":
			JsonObject adv = new JsonObject();
			adv.add("picurl", catalogue.get("splash"));
			reply.add("adv", adv);
			break;
		default:
			serveFile(exchange, uri.getPath());
			return;
		}
		reply.addProperty("status", 0);
		reply(exchange, reply);
	}

	private static JsonObject find(JsonArray games, String key, String value) {
		for (JsonElement game : games) {
			if (game.getAsJsonObject().get(key).getAsString().equals(value)) {
				return game.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject error(String msg) {
		JsonObject error = new JsonObject();
		error.addProperty("status", 1);
		error.addProperty("msg", msg);
		return error;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private void reply(HttpExchange exchange, JsonObject reply) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		File file = new File(files, path);
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", ("404 Not Found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
