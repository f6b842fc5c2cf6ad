package renroro.guidejet.com;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.ServerSyncTask;

/**
 * Test helper: a JDK HTTP server on 127.0.0.1 that answers each address field of the app's own
 * ServerSyncTask (the path's first segment is the field's name) with reply text the test wrote,
 * and the wiring that points that ServerSyncTask at it instead of its hidden addresses.
 */
final class TestServer {
	static final String[] URL_FIELDS = { "routesUrl", "stopsUrl", "nearbyUrl", "timetableUrl",
			"scheduleUrl", "lineUrl", "fareUrl", "stopInfoUrl", "reportUrl", "radiusUrl",
			"locationUrl", "pairUrl", "routeStopUrl", "searchUrl", "nearestUrl", "pointUrl",
			"syncUrl", "statsUrl", "alertUrl", "newsUrl", "balanceUrl" };

	final List<String> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String> replies = new ConcurrentHashMap<>();
	private final HttpServer server;

	TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getRawPath();
			try (InputStream in = exchange.getRequestBody()) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				requests.add(path + (body.isEmpty() ? "" : "?" + body));
			}
			String reply = replies.getOrDefault(path.split("/")[1], "");
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	/** Sets the reply for every request to the address held in the named field. */
	TestServer reply(String field, String body) {
		replies.put(field, body);
		return this;
	}

	/**
	 * Waits for the start's sync to end at the hidden strings, then points the app's own
	 * ServerSyncTask at this server, as a successful initialize() would.
	 */
	void connect(ServerSyncTask task) throws Exception {
		Field stopped = ServerSyncTask.class.getDeclaredField("stopped");
		stopped.setAccessible(true);
		for (int i = 0; i < 500 && !stopped.getBoolean(task); i++) {
			Thread.sleep(10);
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		for (String name : URL_FIELDS) {
			set(task, name, base + name + "/");
		}
		set(task, "httpClient", new DefaultHttpClient());
		set(task, "stopped", false);
		task.ready = true;
	}

	/**
	 * Runs the main looper until the condition holds (background tasks and timers run on real
	 * threads and post their results there); false after five seconds.
	 */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	void stop() {
		server.stop(0);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
