package renroro.guidejet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import unnamed.EditTextDialog;
import unnamed.ServerSyncTask;
import unnamed.TwoButtonDialog;

/**
 * Test helper: a JDK HTTP server on 127.0.0.1 that answers each address field of the app's own
 * ServerSyncTask (the path's first segment is the field's name) with reply text the test wrote,
 * and the wiring that points that ServerSyncTask at it instead of its hidden addresses; also the
 * small steps the test classes share (starting the app, opening screens, pressing, dialogs).
 */
final class TestServer {
	/**
	 * Each name must be a declared field of ServerSyncTask, or set() throws NoSuchFieldException.
	 */
	static final String[] URL_FIELDS = { "routesUrl", "stopsUrl", "nearbyUrl", "timetableUrl",
			"scheduleUrl", "lineUrl", "fareUrl", "stopInfoUrl", "reportUrl", "radiusUrl",
			"locationUrl", "pairUrl", "routeStopUrl", "searchUrl", "nearestUrl", "pointUrl",
			"syncUrl", "statsUrl", "alertUrl", "newsUrl", "balanceUrl" };

	/**
	 * Written from the server's handler threads while the test reads it.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String> replies = new ConcurrentHashMap<>();
	private final HttpServer server;

	TestServer() throws IOException {
		// Port 0 takes any free port; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getRawPath();
			try (InputStream in = exchange.getRequestBody()) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// A request body is appended after "?" so that tests can match posted parameters
				// like query ones.
				requests.add(path + (body.isEmpty() ? "" : "?" + body));
			}
			// A path such as "/stopsUrl/almaty/12/0" splits into "", "stopsUrl", …, so element 1
			// is the field name. A field without a set reply gets an empty body.
			String reply = replies.getOrDefault(path.split("/")[1], "");
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			// With HttpServer, -1 sends no body, while 0 would mean a chunked reply of unknown
			// length.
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
		// Waits up to 500 times 10 ms, five seconds, and carries on even if the sync has not
		// stopped.
		for (int i = 0; i < 500 && !stopped.getBoolean(task); i++) {
			Thread.sleep(10);
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		for (String name : URL_FIELDS) {
			set(task, name, base + name + "/");
		}
		// Thread-safe, as the app's own client: the vehicle poll and the route-change check overlap.
		set(task, "httpClient", new DefaultHttpClient(new ThreadSafeClientConnManager()));
		set(task, "stopped", false);
		task.ready = true;
	}

	/**
	 * Runs the main looper until the condition holds (background tasks and timers run on real
	 * threads and post their results there); false after five seconds.
	 */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 10 ms give the five seconds, plus the time spent idling the looper.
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

	/** Starts the app (MainActivity) with its ServerSyncTask pointed at the server. */
	static MainActivity startApp(TestServer server) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		server.connect(MainActivity.getAppState(main).serverSync);
		return main;
	}

	/** The intent of the screen the activity started last, which must be the given screen. */
	static Intent nextIntent(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds and sets up the screen the activity started last, which must be the given screen. */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, nextIntent(from, screen)).setup().get();
	}

	/** The map stand-in behind the screen's map fragment. */
	static GoogleMap mapOf(Activity activity) {
		return ((SupportMapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The shown button of the screen that reads exactly the string; fails when there is none. */
	static View button(Activity activity, int textId) {
		String text = activity.getString(textId);
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view containing the text, ignoring case, hence the
		// exact comparison below.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("no button reads " + text);
	}

	/** Presses the shown button of the screen that reads exactly the string. */
	static void press(Activity activity, int textId) {
		button(activity, textId).performClick();
	}

	/** The text a TextView of the screen shows. */
	static String textOf(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	/** Whether the screen's options menu, created and prepared, shows the item. */
	static boolean menuShows(Activity activity, int itemId) {
		// A new menu on each call, so items hidden by an earlier call do not carry over.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(itemId).isVisible();
	}

	/** The text a TextView of the latest dialog shows. */
	static String dialogText(int viewId) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(viewId)).getText().toString();
	}

	/** Clicks a button of the latest dialog. */
	static void answer(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** Types the text into the latest dialog, which must be an EditTextDialog, and presses Yes. */
	static void enter(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof EditTextDialog);
		((EditText) dialog.findViewById(R.id.editText)).setText(text);
		dialog.findViewById(R.id.yesBtn).performClick();
	}

	/** Waits for a message dialog other than the previous one (null: any) and returns its message. */
	static String awaitMessageDialog(Dialog previous) throws InterruptedException {
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog
				&& ShadowDialog.getLatestDialog() != previous));
		return dialogText(R.id.message);
	}

	/** A network fix at the place, taken now. */
	static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The app after a restart: a new ApplicationState over the same files. */
	static ApplicationState restartedApp() throws Exception {
		ApplicationState restarted = new ApplicationState();
		// attachBaseContext is protected; calling it by reflection gives the new state the app's
		// base context, and with it the same files.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
		return restarted;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Looks only at fields declared on the target's own class, not on its superclasses.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
