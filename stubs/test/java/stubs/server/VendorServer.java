/*
 * Stand-in for the maker's server, which can't be had: the RPC services (com.galmera.rpc over
 * HTTP POST /rpc, serialized objects) and the files the app downloads. It listens on 127.0.0.1;
 * the placeholder hosts of the code (www.vendor.example, www.bgserver.example, ...) reach it
 * because the test or start code points the JVM's http.proxyHost/http.proxyPort at it, so every
 * host is served from the one tree below.
 *
 * - register, checkimei, addpaypalrecord: licence services, always refused (return code 1).
 * - checkversion: answers from stubs/data/update.properties (<app>.latest_version_code,
 *   <app>.apk_download_link, <app>.change_log) against the version code sent.
 * - resetpwd: writes the mail it would send (To: line, blank line, text) as a file into
 *   mailDir().
 * - GET: bytes put() at a path, else the file at that path under stubs/data/www.
 *
 * Start from tests:  int port = VendorServer.start();
 *                    System.setProperty("http.proxyHost", "127.0.0.1");
 *                    System.setProperty("http.proxyPort", String.valueOf(port));
 */
package stubs.server;

import com.galmera.rpc.RpcRequest;
import com.galmera.rpc.RpcResponse;
import com.galmera.rpc.update.CheckVersionData;
import com.galmera.rpc.update.UpdateBase;
import com.galmera.spc.rpc.resetpwd.ResetPwdRpcRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class VendorServer {
	private static final File DATA_DIR = new File("stubs/data");

	private static final File WWW_DIR = new File(DATA_DIR, "www");

	private static final File UPDATE_FILE = new File(DATA_DIR, "update.properties");

	private static final File MAIL_DIR = new File("target/vendor-mail");

	private static final int REFUSED = 1;

	private static final int UNKNOWN = 2;

	private static final Map<String, byte[]> EXTRA_BODIES = new ConcurrentHashMap<String, byte[]>();

	private static final Map<String, String> EXTRA_TYPES = new ConcurrentHashMap<String, String>();

	private static final AtomicInteger MAIL_COUNT = new AtomicInteger();

	private static HttpServer _server;

	/** Starts the server once, on an ephemeral port; returns the port. */
	public static synchronized int start() throws IOException {
		if (_server == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", VendorServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "vendor-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			_server = server;
		}
		return _server.getAddress().getPort();
	}

	/** Serves body at path (the URL's path, e.g. "/mms/1") on GET, before any file. */
	public static void put(String path, byte[] body, String contentType) {
		EXTRA_TYPES.put(path, contentType);
		EXTRA_BODIES.put(path, body);
	}

	/** The folder reset password writes its mails into, one file per mail. */
	public static File mailDir() {
		return MAIL_DIR;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && "/rpc".equals(path)) {
				handleRpc(exchange);
			} else if ("GET".equals(exchange.getRequestMethod())) {
				handleGet(exchange, path);
			} else {
				send(exchange, 405, new byte[0], "text/plain");
			}
		} finally {
			exchange.close();
		}
	}

	private static void handleGet(HttpExchange exchange, String path) throws IOException {
		byte[] body = EXTRA_BODIES.get(path);
		if (body != null) {
			send(exchange, 200, body, EXTRA_TYPES.get(path));
			return;
		}
		File file = new File(WWW_DIR, path).getCanonicalFile();
		if (!file.getPath().startsWith(WWW_DIR.getCanonicalPath() + File.separator)
				|| !file.isFile()) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()), contentType(file.getName()));
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		}
		if (name.endsWith(".txt") || name.endsWith(".config")) {
			return "text/plain; charset=UTF-8";
		}
		return "application/octet-stream";
	}

	private static void handleRpc(HttpExchange exchange) throws IOException {
		RpcRequest request;
		try {
			ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
			request = (RpcRequest) in.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			send(exchange, 400, new byte[0], "text/plain");
			return;
		}
		RpcResponse response = answer(request);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(response);
		out.close();
		send(exchange, 200, bytes.toByteArray(), "application/x-java-serialized-object");
	}

	private static RpcResponse answer(RpcRequest request) throws IOException {
		String service = request.getServiceName();
		if ("register".equals(service) || "checkimei".equals(service)
				|| "addpaypalrecord".equals(service)) {
			return error(new RpcResponse(), REFUSED, "licence refused");
		}
		if ("checkversion".equals(service)) {
			return checkVersion((UpdateBase.CheckVersionRequest) request);
		}
		if ("resetpwd".equals(service)) {
			return resetPassword((ResetPwdRpcRequest) request);
		}
		return error(new RpcResponse(), UNKNOWN, "unknown service " + service);
	}

	private static RpcResponse checkVersion(UpdateBase.CheckVersionRequest request)
			throws IOException {
		Properties versions = new Properties();
		InputStream in = new FileInputStream(UPDATE_FILE);
		try {
			versions.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		String latest = versions.getProperty(request.appName + ".latest_version_code");
		if (latest == null) {
			return error(new CheckVersionData(), UNKNOWN, "unknown app " + request.appName);
		}
		CheckVersionData data = new CheckVersionData();
		data.latestVersionCode = Integer.parseInt(latest.trim());
		if (request.versionCode < data.latestVersionCode) {
			data.checkResult = CheckVersionData.HAS_NEWER_VERSION;
			data.apkDownloadLink = versions.getProperty(request.appName + ".apk_download_link");
			data.changeLog = versions.getProperty(request.appName + ".change_log");
		} else {
			data.checkResult = CheckVersionData.ALREADY_NEWEST_VERSION;
		}
		return data;
	}

	private static RpcResponse resetPassword(ResetPwdRpcRequest request) throws IOException {
		MAIL_DIR.mkdirs();
		File mail = new File(MAIL_DIR, "mail-" + System.currentTimeMillis() + "-"
				+ MAIL_COUNT.incrementAndGet() + ".txt");
		Writer out = new OutputStreamWriter(Files.newOutputStream(mail.toPath()),
				StandardCharsets.UTF_8);
		try {
			out.write("To: " + request.email + "\n\n" + request.message + "\n");
		} finally {
			out.close();
		}
		return new RpcResponse();
	}

	private static RpcResponse error(RpcResponse response, int code, String message) {
		response.setReturnCode(code);
		response.setErrorMsg(message);
		return response;
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type)
			throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
