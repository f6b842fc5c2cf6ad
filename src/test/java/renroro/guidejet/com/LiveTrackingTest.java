/*
 * Exercises live bus tracking under Robolectric: the route list, the route diagram
 * (`SchemeActivity`), the map (`MapActivity`), vehicle positions, the control-stop alert, stop
 * renaming, and routes stored across restarts. `setUp` primes TestServer with six routes and one
 * route-detail reply, and tests swap replies with `server.reply` before the request they affect.
 * `startApp` clears the shared `ApplicationState` so each start reads only saved files, and `next`
 * opens whichever screen the previous one started. `track` and `trackTwo` chain these steps to
 * reach a live screen with one or two routes. `tearDown` stops the app's polling timer and the
 * server.
 */
package renroro.guidejet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.RouteDetails;
import unnamed.TwoButtonDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {
	/** The route list reply: six bus routes. */
	private static final String ROUTE_LIST = "[" + summary(12) + "," + summary(34) + "," + summary(56) + ","
			+ summary(78) + "," + summary(90) + "," + summary(91) + "]";

	private TestServer server;
	private ApplicationState app;

	private static String summary(int id) {
		// Each route runs from Alpha to Gamma; Id and Nm carry the same number.
		return "{\"Id\":" + id + ",\"Nm\":\"" + id + "\",\"Sa\":\"Alpha\",\"Sb\":\"Gamma\",\"Tp\":0}";
	}

	private static String stop(int id, String name, double x, double y) {
		// Pt holds X as longitude and Y as latitude, as the LatLng checks on the map show.
		return "{\"Id\":" + id + ",\"Nm\":\"" + name + "\",\"Pt\":{\"X\":" + x + ",\"Y\":" + y + "}}";
	}

	/** The route details reply: forward stops 101, midId, 103 going north-east, return stops 201..203 beside them. */
	private static String routeDetail(int midId, String midName) {
		// Forward stops lie 0.01 apart; return stops sit 0.005 further north. La and Lb are the
		// lines drawn for each direction.
		return "{\"Rid\":12,\"Nm\":\"12\",\"C1\":0,\"C2\":0,\"Al\":[" + stop(101, "Alpha", 76.90, 43.20) + ","
				+ stop(midId, midName, 76.91, 43.21) + "," + stop(103, "Gamma", 76.92, 43.22) + "],\"Bl\":["
				+ stop(201, "Gamma", 76.92, 43.225) + "," + stop(202, "Beta 2", 76.91, 43.215) + ","
				+ stop(203, "Alpha", 76.90, 43.205) + "],"
				+ "\"La\":[{\"X\":76.90,\"Y\":43.20},{\"X\":76.91,\"Y\":43.21},{\"X\":76.92,\"Y\":43.22}],"
				+ "\"Lb\":[{\"X\":76.92,\"Y\":43.225},{\"X\":76.90,\"Y\":43.205}]}";
	}

	private static String vehicle(String id, double x, double y, int es, int speed, int azimuth) {
		// Es is a stop id: the tests use 101 for a bus on the forward trip and 201 for one on the
		// return trip. Az is a heading in degrees.
		return "{\"Id\":\"" + id + "\",\"X\":" + x + ",\"Y\":" + y + ",\"Es\":" + es + ",\"Sp\":" + speed
				+ ",\"Az\":" + azimuth + "}";
	}

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		// Every route tapped gets this detail unless a test replies otherwise.
		server.reply("stopsUrl", ROUTE_LIST).reply("nearestUrl", routeDetail(102, "Beta"));
		app = (ApplicationState) RuntimeEnvironment.getApplication();
		// Tests that rely on the polling timer set their own interval.
		app.refreshInterval = 0;
	}

	@After
	public void tearDown() {
		// The timer is stopped before the server, so polling set up by a test does not run on past
		// it.
		app.stopTimer();
		server.stop();
	}

	/** Starts the app, or restarts it: MainActivity loads the saved files and starts its sync. */
	private MainActivity startApp() throws Exception {
		// Clears what a previous start left in memory, so MainActivity can only show what it loads
		// from the saved files.
		app.serverSync = null;
		app.routes.clear();
		app.selectedRoute = null;
		app.selectedRouteId = 0;
		app.selectedStop = null;
		app.busyFlag = false;
		// Forgets earlier dialogs, so checks of the latest dialog only see ones from this start.
		ShadowDialog.reset();
		return TestServer.startApp(server);
	}

	/** Opens the screen the activity started last, with its caller when started for a result. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Robolectric lists each start in two lists: take it from both.
		shadowOf(from).getNextStartedActivity();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, started.intent);
		// A non-negative request code marks a start for a result, so the new screen is given its
		// caller.
		if (started.requestCode >= 0) {
			shadowOf(controller.get()).setCallingActivity(from.getComponentName());
		}
		return controller.setup();
	}

	/** Main → trackBtn → the route list, loaded. */
	private ActivityController<RoutesActivity> openRouteList(MainActivity main) throws Exception {
		main.findViewById(R.id.trackBtn).performClick();
		ActivityController<RoutesActivity> routes = next(main, RoutesActivity.class);
		ListView list = routes.get().findViewById(R.id.busesListView);
		// The adapter is set only once the route list reply has arrived.
		assertTrue(TestServer.await(() -> list.getAdapter() != null));
		return routes;
	}

	/** Main → track → route list → route 12 → the live screen (trackingView chooses which). */
	private <T extends Activity> ActivityController<T> track(Class<T> screen) throws Exception {
		ActivityController<RoutesActivity> routes = openRouteList(startApp());
		tapRoute(routes.get(), 0);
		return next(routes.get(), screen);
	}

	/** As track, but route 34 (its middle stop 104 Delta) is added and stored first. */
	private <T extends Activity> T trackTwo(Class<T> screen) throws Exception {
		// Route 34 is tapped first and gets the detail with middle stop 104 Delta.
		server.reply("nearestUrl", routeDetail(104, "Delta"));
		ActivityController<RoutesActivity> routes = openRouteList(startApp());
		tapRoute(routes.get(), 1);
		T first = next(routes.get(), screen).get();
		menu(first, R.id.store_route);
		menu(first, R.id.add_route);
		// Pausing and resuming returns to the list, as after going back.
		routes.pause().resume();
		// Route 12 then gets the usual detail with Beta.
		server.reply("nearestUrl", routeDetail(102, "Beta"));
		tapRoute(routes.get(), 0);
		return next(routes.get(), screen).get();
	}

	private static void tapRoute(RoutesActivity routes, int position) throws Exception {
		ListView list = routes.findViewById(R.id.busesListView);
		// The row view comes from the adapter, so the click carries a real view, its position and
		// its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The tap ends in one of three ways: a new screen, the list finishing (when it was opened
		// for a result) or a dialog (for a refused route).
		TestServer.await(() -> shadowOf(routes).peekNextStartedActivity() != null || routes.isFinishing()
				|| ShadowDialog.getLatestDialog() instanceof TwoButtonDialog);
	}

	/** Chooses a menu item the screen shows. */
	private static void menu(Activity activity, int id) {
		// Fails on a hidden item instead of calling a handler the user could not reach.
		assertTrue("menu item shown", TestServer.menuShows(activity, id));
		activity.onOptionsItemSelected(new RoboMenuItem(id));
	}

	private boolean asked(String prefix) {
		return server.requests.stream().anyMatch(r -> r.startsWith(prefix));
	}

	/** Vehicle markers have no title. */
	private static List<Marker> vehicleMarkers(GoogleMap map) {
		// Only vehicle markers are drawn without a title.
		return map.getMarkers().stream().filter(m -> m.getTitle() == null).collect(Collectors.toList());
	}

	private static Marker stopMarker(GoogleMap map, String title) {
		// Returns null when no marker has the title.
		return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
	}

	@Test
	public void upToFiveRoutesAreAddedEachInItsColourStoredAndBackAfterARestart() throws Exception {
		ActivityController<RoutesActivity> routes = openRouteList(startApp());
		// The route list is requested for the city, ending in 0.
		assertTrue(server.requests.contains("/stopsUrl/almaty/0"));
		SchemeActivity scheme = null;
		for (int i = 0; i < 5; i++) {
			tapRoute(routes.get(), i);
			scheme = next(routes.get(), SchemeActivity.class).get();
			// The radio group gains one button per route.
			assertEquals(i + 1, ((RadioGroup) scheme.findViewById(R.id.radiogroup)).getChildCount());
			// The fifth route is left unstored so that Back asks about it.
			if (i < 4) {
				// store it, then back to the list for the next one
				menu(scheme, R.id.store_route);
				menu(scheme, R.id.add_route);
				routes.pause().resume();
			}
		}
		// With five routes the add item is hidden.
		assertFalse(TestServer.menuShows(scheme, R.id.add_route));
		assertEquals(5, colours());

		// Back offers to store the route just added; Yes stores it and goes to the main screen.
		scheme.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Route 90 is the fifth route and the one not stored yet.
		assertEquals(scheme.getString(R.string.store_route_query, "90"), TestServer.dialogText(R.id.message));
		TestServer.answer(R.id.yesBtn);
		assertEquals(5, app.routes.size());
		assertEquals(MainActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());

		// A sixth route is refused.
		routes.pause().resume();
		tapRoute(routes.get(), 5);
		assertEquals(scheme.getString(R.string.routes_restr_error), TestServer.dialogText(R.id.message));
		assertEquals(5, app.routes.size());

		// The restart opens straight onto the diagram, with the five stored routes read back.
		MainActivity main = startApp();
		main.findViewById(R.id.trackBtn).performClick();
		scheme = next(main, SchemeActivity.class).get();
		RadioGroup radios = scheme.findViewById(R.id.radiogroup);
		assertEquals(5, radios.getChildCount());
		assertEquals("12  ", ((RadioButton) radios.getChildAt(0)).getText().toString());
		assertEquals(5, colours());
	}

	private long colours() {
		// Counts distinct paint colours over the stored routes.
		return IntStream.range(0, app.routes.size()).map(i -> app.routes.valueAt(i).paint.getColor()).distinct().count();
	}

	@Test
	public void diagramShowsTheRouteLightsTheVehiclesAndManagesTheRoutes() throws Exception {
		SchemeActivity scheme = trackTwo(SchemeActivity.class);
		assertEquals("Alpha", TestServer.textOf(scheme, R.id.endStopName2));
		assertEquals("Gamma", TestServer.textOf(scheme, R.id.endStopName1));
		// The test reads ids 1000000 plus a stop id as that stop's label and 2000000 plus a stop
		// id as the part after it; Beta is dark before any vehicle report.
		assertFalse(lit(scheme.findViewById(1000102)));

		// The vehicles reply: one bus at Beta, one between Alpha and Beta.
		server.reply("lineUrl", "[{\"Rid\":12,\"Ast\":[" + vehicle("A1", 76.91, 43.21, 101, 25, 45) + ","
				+ vehicle("A2", 76.905, 43.205, 101, 25, 45) + "]}]");
		menu(scheme, R.id.refresh);
		assertTrue(TestServer.await(() -> lit(scheme.findViewById(1000102))));
		// The vehicle request joins both route ids with an underscore.
		assertTrue(asked("/lineUrl/almaty/12_34"));
		// A2, between Alpha and Beta, lights the part after Alpha, while A1 lights Beta itself.
		assertTrue(lit(scheme.findViewById(2000101)));
		assertFalse(lit(scheme.findViewById(1000101)) || lit(scheme.findViewById(2000102)));
		// Both buses have left the route: its stops go dark.
		server.reply("lineUrl", "[{\"Rid\":12,\"Ast\":[]}]");
		menu(scheme, R.id.refresh);
		assertTrue(TestServer.await(() -> !lit(scheme.findViewById(1000102)) && !lit(scheme.findViewById(2000101))));

		// Two routes: the change of direction asks whether to change both.
		scheme.findViewById(R.id.arrImg).performClick();
		assertEquals(scheme.getString(R.string.chg_all_query), TestServer.dialogText(R.id.message));
		TestServer.answer(R.id.yesBtn);
		// Yes reverses both routes.
		assertFalse(app.routes.get(12).forward || app.routes.get(34).forward);
		// Stop 202 of the return trip is now on the diagram.
		assertNotNull(scheme.findViewById(1000202));
		scheme.findViewById(R.id.arrImg).performClick();
		// No reverses only route 12, back to forward, and leaves route 34 as it was.
		TestServer.answer(R.id.noBtn);
		assertTrue(app.routes.get(12).forward && !app.routes.get(34).forward);

		// Deleting the stored route 34 after a confirmation.
		((RadioGroup) scheme.findViewById(R.id.radiogroup)).findViewById(234).performClick();
		menu(scheme, R.id.del_route);
		assertEquals(scheme.getString(R.string.confirm_del, "34"), TestServer.dialogText(R.id.message));
		TestServer.answer(R.id.yesBtn);
		assertEquals(1, ((RadioGroup) scheme.findViewById(R.id.radiogroup)).getChildCount());
		assertNull(app.routes.get(34));

		// To the map, which opens at the stop chosen on the diagram.
		scheme.findViewById(1000102).requestFocus();
		menu(scheme, R.id.view_map);
		// Switching to the map sets `trackingView` to 1; the map test later sees `view_scheme` set
		// it back to 0.
		assertEquals(1, app.trackingView);
		MapActivity map = next(scheme, MapActivity.class).get();
		assertTrue(stopMarker(MapActivity.getGoogleMap(map), "Beta").isInfoWindowShown());
	}

	/** Whether a stop label or segment of the diagram is lit. */
	private static boolean lit(View view) {
		// Bit 0 of the view's private `flags` marks it as lit.
		return ((Integer) field(view, "flags") & 1) == 1;
	}

	/** Private state: what a diagram view draws, or whether the sync task was handed a report. */
	private static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test rather than throwing a reflection error.
			throw new AssertionError(e);
		}
	}

	@Test
	public void approachAlertSoundsOnceWhenAVehicleIsTheSetNumberOfStopsBeforeTheControlStop() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every player gets a 1000 ms medium with no preparation delay, and each one created is
		// recorded.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Polls every 200 ms; with 1 stop before, a bus at Beta triggers the alert for control
		// stop Gamma.
		app.refreshInterval = 200;
		app.notifyStopsBefore = 1;
		SchemeActivity scheme = track(SchemeActivity.class).get();

		// Gamma becomes the control stop.
		scheme.findViewById(1000103).requestFocus();
		menu(scheme, R.id.ctl_stop);
		// The forward control stop of route 12 is now Gamma, 103.
		assertEquals(103, app.routes.get(12).forwardControlStopId);

		server.reply("lineUrl", "[{\"Rid\":12,\"Ast\":[" + vehicle("A1", 76.91, 43.21, 101, 25, 45) + "]}]");
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog));
		assertEquals(scheme.getString(R.string.ctl_stop), TestServer.dialogText(R.id.title));
		assertEquals(String.format(scheme.getString(R.string.ctl_stop_notification),
				scheme.getString(R.string.bus_number), "12", "Beta"), TestServer.dialogText(R.id.message));
		assertEquals(1, players.size());
		assertEquals(R.raw.vwhorn, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		polls(3);
		// Three more polls with the bus still at Beta add no second alert.
		assertEquals(1L, alerts());
		TestServer.answer(R.id.yesBtn);

		// Cleared, the control stop gives no alert when a bus comes again.
		scheme.findViewById(1000103).requestFocus();
		menu(scheme, R.id.ctl_stop);
		// Choosing the same stop again clears it to 0.
		assertEquals(0, app.routes.get(12).forwardControlStopId);
		server.reply("lineUrl", "[{\"Rid\":12,\"Ast\":[" + vehicle("A1", 76.92, 43.22, 101, 25, 45) + "]}]");
		// A bus at Gamma, then one at Beta, gives no new alert and creates no new player.
		polls(3);
		server.reply("lineUrl", "[{\"Rid\":12,\"Ast\":[" + vehicle("A2", 76.91, 43.21, 101, 25, 45) + "]}]");
		polls(3);
		assertEquals(1L, alerts());
		assertEquals(1, players.size());
	}

	/** Waits until the vehicle timer has asked the server n more times. */
	private void polls(int n) throws InterruptedException {
		// The target counts from the requests already made.
		int target = server.requests.size() + n;
		assertTrue(TestServer.await(() -> server.requests.size() >= target));
		// Runs what the polls posted to the main thread before the test checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long alerts() {
		// Only message dialogs titled with the control-stop text count as alerts.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TwoButtonDialog && ((TextView) d
				.findViewById(R.id.title)).getText().toString().equals(d.getContext().getString(R.string.ctl_stop))).count();
	}

	@Test
	public void changedStoredRoutesAreReloadedWhenTheMapOrTheDiagramOpens() throws Exception {
		SchemeActivity scheme = track(SchemeActivity.class).get();
		// The stamp of this first check is saved at once, so the check runs after a restart.
		ApplicationState restarted = TestServer.restartedApp();
		// Polls until the saved settings load and hold a non-empty stamp.
		assertTrue(TestServer.await(() -> restarted.loadSettings() && restarted.lastUpdateStamp.length() > 0));
		menu(scheme, R.id.store_route);
		menu(scheme, R.id.view_map);

		// Next start, on the map: route 12 is listed as changed, and its new stops are loaded.
		server.reply("searchUrl", "[12]").reply("nearestUrl", routeDetail(104, "Delta"));
		MainActivity main = startApp();
		// The stamp saved at the last start is sent in the change request.
		String stamp = app.lastUpdateStamp;
		main.findViewById(R.id.trackBtn).performClick();
		MapActivity map = next(main, MapActivity.class).get();
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog));
		assertEquals(map.getString(R.string.scheme_changed, "12"), TestServer.dialogText(R.id.message));
		assertTrue(server.requests.contains("/searchUrl/almaty/12/" + stamp));
		assertNotNull(stopMarker(MapActivity.getGoogleMap(map), "Delta"));
		menu(map, R.id.view_scheme);

		// And on the diagram.
		server.reply("nearestUrl", routeDetail(105, "Epsilon"));
		main = startApp();
		main.findViewById(R.id.trackBtn).performClick();
		scheme = next(main, SchemeActivity.class).get();
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog));
		assertEquals(scheme.getString(R.string.scheme_changed, "12"), TestServer.dialogText(R.id.message));
		assertNotNull(scheme.findViewById(1000105));
		// Route 12's detail was fetched three times: at the first tracking, on the map start and
		// on the diagram start.
		assertEquals(3, server.requests.stream().filter(r -> r.equals("/nearestUrl/almaty/12/0")).count());
	}

	@Test
	public void unknownStopsAreRenamedOnTheMapAndTheDiagram() throws Exception {
		// Both Beta stops lose their names, so stops 102 and 202 are unknown.
		server.reply("nearestUrl", routeDetail(102, "").replace("Beta 2", ""));
		app.trackingView = 1;
		ActivityController<MapActivity> map = track(MapActivity.class);
		GoogleMap gm = MapActivity.getGoogleMap(map.get());
		String unknown = map.get().getString(R.string.unknown_stop);
		gm.clickMarker(stopMarker(gm, unknown));
		menu(map.get(), R.id.write_name);
		TestServer.enter("Baker St");
		assertNotNull(stopMarker(gm, "Baker St"));
		assertEquals("Baker St", app.stopNames.get(102));
		// A rename leaves the sync object with `syncState` 1.
		assertEquals(1, field(app.serverSync, "syncState"));
		ApplicationState restarted = TestServer.restartedApp();
		restarted.loadSettings();
		assertEquals("Baker St", restarted.stopNames.get(102));
		menu(map.get(), R.id.store_route);
		menu(map.get(), R.id.view_scheme);
		map.pause();

		ActivityController<SchemeActivity> scheme = next(map.get(), SchemeActivity.class);
		scheme.get().findViewById(R.id.arrImg).performClick();
		// After reversing, stop 202 is on the diagram with the unknown-stop text.
		assertEquals(unknown, field(scheme.get().findViewById(1000202), "label"));
		scheme.get().findViewById(1000202).requestFocus();
		menu(scheme.get(), R.id.write_name);
		TestServer.enter("Cook St");
		assertEquals("Cook St", field(scheme.get().findViewById(1000202), "label"));
		assertEquals("Cook St", app.stopNames.get(202));
		restarted.loadSettings();
		assertEquals("Cook St", restarted.stopNames.get(202));
		scheme.pause();
		// The reports (syncState 1) go to an emptied address: nothing reaches the server.
		Thread.sleep(200);
		assertFalse(asked("/reportUrl"));

		startApp();
		// Index 1 is stop 102 going forward and stop 202 on the way back, so the names were
		// applied to the loaded stops.
		assertEquals("Baker St", app.routes.get(12).forwardStops.get(1).name);
		assertEquals("Cook St", app.routes.get(12).reverseStops.get(1).name);
	}

	@Test
	public void controlStopTogglesAndAStopSharedWithAnotherRouteAsksAboutAll() throws Exception {
		app.trackingView = 1;
		// A minute between polls.
		app.refreshInterval = 60000;
		MapActivity map = trackTwo(MapActivity.class);
		GoogleMap gm = MapActivity.getGoogleMap(map);
		RouteDetails r12 = app.routes.get(12);
		RouteDetails r34 = app.routes.get(34);

		// Beta is on route 12 only: set and cleared at once.
		gm.clickMarker(stopMarker(gm, "Beta"));
		menu(map, R.id.ctl_stop);
		assertEquals(102, r12.forwardControlStopId);
		menu(map, R.id.ctl_stop);
		assertEquals(0, r12.forwardControlStopId);

		// Alpha is on both: Yes sets it on both; on clearing, No clears it on this route only.
		gm.clickMarker(stopMarker(gm, "Alpha"));
		menu(map, R.id.ctl_stop);
		assertEquals(map.getString(R.string.ctl_add_all_query), TestServer.dialogText(R.id.message));
		TestServer.answer(R.id.yesBtn);
		// Yes sets Alpha, 101, on both routes.
		assertTrue(r12.forwardControlStopId == 101 && r34.forwardControlStopId == 101);
		menu(map, R.id.ctl_stop);
		assertEquals(map.getString(R.string.ctl_rem_all_query), TestServer.dialogText(R.id.message));
		TestServer.answer(R.id.noBtn);
		// No clears it on route 12, the route in use, and keeps it on route 34.
		assertTrue(r12.forwardControlStopId == 0 && r34.forwardControlStopId == 101);
	}

	@Test
	public void aRouteAddedFromTheMapJoinsItAndOneThatFailsToLoadIsReported() throws Exception {
		app.trackingView = 1;
		MapActivity first = track(MapActivity.class).get();
		// The return direction is stored, so the restarted map starts on the way back.
		TestServer.press(first, R.string.reverse);
		menu(first, R.id.store_route);
		MainActivity main = startApp();
		main.findViewById(R.id.trackBtn).performClick();
		MapActivity map = next(main, MapActivity.class).get();
		// After the restart a bus waiting at the return trip's first stop is still drawn.
		server.reply("pointUrl", "[{\"Rid\":12,\"Ast\":[" + vehicle("A3", 76.92, 43.225, 201, 0, 0) + "]}]");
		menu(map, R.id.refresh);
		// A3 stands at the first stop of the return trip with speed 0 and is still drawn.
		assertTrue(TestServer.await(() -> vehicleMarkers(MapActivity.getGoogleMap(map)).size() == 1));

		menu(map, R.id.add_route);
		// Peeked, not taken, so `next` can still open it and the same intent is sent back with the
		// result.
		Intent request = shadowOf(map).peekNextStartedActivity();
		RoutesActivity routes = next(map, RoutesActivity.class).get();
		tapRoute(routes, 1);
		// The result is sent back with no data intent.
		shadowOf(map).receiveResult(request, shadowOf(routes).getResultCode(), null);
		assertEquals(2, ((RadioGroup) map.findViewById(R.id.radiogroup)).getChildCount());

		menu(map, R.id.store_route);
		// An empty detail reply makes the next route fail to load.
		server.reply("nearestUrl", "");
		menu(map, R.id.add_route);
		request = shadowOf(map).peekNextStartedActivity();
		routes = next(map, RoutesActivity.class).get();
		tapRoute(routes, 2);
		shadowOf(map).receiveResult(request, shadowOf(routes).getResultCode(), null);
		assertEquals(map.getString(R.string.route_info_load_error), TestServer.dialogText(R.id.message));
		// The failed route is not added.
		assertEquals(2, app.routes.size());
	}

	@Test
	public void aStopWithoutAPlaceKeepsTheMapsStopSelectionInStep() throws Exception {
		// Stop 203 gets 0, 0 as its place.
		server.reply("nearestUrl", routeDetail(102, "Beta").replace(stop(203, "Alpha", 76.90, 43.205), stop(203, "Alpha", 0, 0)));
		app.trackingView = 1;
		MapActivity map = track(MapActivity.class).get();
		GoogleMap gm = MapActivity.getGoogleMap(map);
		TestServer.press(map, R.string.reverse);
		// After reversing, Gamma, the first return stop, is selected.
		assertTrue(stopMarker(gm, "Gamma").isInfoWindowShown());
		gm.clickMarker(stopMarker(gm, "Beta 2"));
		// Clicking Beta 2 selects it even though 203 has no place.
		assertEquals("Beta 2", app.selectedStop.name);
	}

	@Test
	public void mapShowsTheRouteMovesAlongItAndDrawsTheVehicles() throws Exception {
		app.trackingView = 1;
		app.useLocation = true;
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Location needs both the app setting and an enabled provider.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MapActivity map = track(MapActivity.class).get();
		GoogleMap gm = MapActivity.getGoogleMap(map);

		assertEquals(app.routes.get(12).paint.getColor(), gm.getPolylines().get(0).getColor());
		// The second polyline point is the middle point of La, given as latitude, longitude.
		assertEquals(new LatLng(43.21, 76.91), gm.getPolylines().get(0).getPoints().get(1));
		assertEquals("Alpha - Gamma", TestServer.textOf(map, R.id.direction));
		assertTrue(stopMarker(gm, "Alpha").isInfoWindowShown());

		TestServer.press(map, R.string.next_stop);
		assertTrue(stopMarker(gm, "Beta").isInfoWindowShown());
		TestServer.press(map, R.string.prev_stop);
		assertTrue(stopMarker(gm, "Alpha").isInfoWindowShown());
		float zoom = gm.getCameraPosition().zoom;
		TestServer.press(map, R.string.zoom_in);
		// Each press changes the zoom by exactly 1.
		assertEquals(zoom + 1, gm.getCameraPosition().zoom, 0.01);
		TestServer.press(map, R.string.zoom_out);
		assertEquals(zoom, gm.getCameraPosition().zoom, 0.01);

		// Vehicle names, then positions: A1 forward at Beta; A2 on the way back (left out); A3 at the terminal.
		server.reply("fareUrl", "[{\"Id\":\"A1\",\"Nm\":\"101\"}]");
		server.reply("pointUrl", "[{\"Rid\":12,\"Ast\":[" + vehicle("A1", 76.91, 43.21, 101, 25, 90) + ","
				+ vehicle("A2", 76.91, 43.215, 201, 25, 270) + "," + vehicle("A3", 76.92, 43.225, 201, 0, 0) + "]}]");
		menu(map, R.id.refresh);
		// A1 and A3 are drawn and A2 is left out, so two markers.
		assertTrue(TestServer.await(() -> vehicleMarkers(gm).size() == 2));
		assertTrue(server.requests.contains("/fareUrl/almaty/12") && server.requests.contains("/pointUrl/almaty/12"));
		String icon = shadowOf(vehicleMarkers(gm).get(0).getIcon().getBitmap()).getDescription();
		assertEquals(new LatLng(43.21, 76.91), vehicleMarkers(gm).get(0).getPosition());
		// A moving bus gets the bus_s picture with an arrow for its heading; 90 degrees gives
		// arr_e.
		assertTrue(icon, icon.contains("drawable/bus_s") && icon.contains("drawable/arr_e"));
		assertEquals(new LatLng(43.225, 76.92), vehicleMarkers(gm).get(1).getPosition());

		// Later: A1 moves on to Gamma heading north-east; A3 sets off back, so it leaves the map.
		server.reply("pointUrl", "[{\"Rid\":12,\"Ast\":[" + vehicle("A1", 76.92, 43.22, 101, 25, 45) + ","
				+ vehicle("A3", 76.91, 43.215, 201, 25, 270) + "]}]");
		menu(map, R.id.refresh);
		assertTrue(TestServer.await(() -> vehicleMarkers(gm).size() == 1
				&& vehicleMarkers(gm).get(0).getPosition().equals(new LatLng(43.22, 76.92))));
		icon = shadowOf(vehicleMarkers(gm).get(0).getIcon().getBitmap()).getDescription();
		// Heading 45 gives arr_ne.
		assertTrue(icon, icon.contains("drawable/arr_ne"));

		shadowOf(locations).simulateLocation(TestServer.location(43.25, 76.93));
		// Lets the fix reach the map before the direction changes.
		shadowOf(Looper.getMainLooper()).idle();
		TestServer.press(map, R.string.reverse);
		assertEquals("Gamma - Alpha", TestServer.textOf(map, R.id.direction));
		assertNotNull(stopMarker(gm, "Beta 2"));
		// Reversing removes the vehicle markers.
		assertEquals(0, vehicleMarkers(gm).size());
		// The location shown before the change of direction is shown again at the next fix.
		shadowOf(locations).simulateLocation(TestServer.location(43.25, 76.93));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(stopMarker(gm, map.getString(R.string.curr_location)));

		menu(map, R.id.store_route);
		// Storing writes routes.txt.
		assertTrue(map.getFileStreamPath("routes.txt").exists());
		menu(map, R.id.view_scheme);
		assertEquals(0, app.trackingView);
		assertEquals(SchemeActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		menu(map, R.id.del_route);
		assertEquals(map.getString(R.string.confirm_del, "12"), TestServer.dialogText(R.id.message));
		TestServer.answer(R.id.yesBtn);
		assertEquals(0, app.routes.size());
		// Deleting the only route leaves nothing to show, so the map closes.
		assertTrue(map.isFinishing());
	}
}
