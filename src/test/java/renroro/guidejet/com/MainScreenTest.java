/*
 * Drives the main screen through Robolectric to check behaviour that spans several screens:
 * language switching, the city choice centring the pick-point maps, server message broadcasts
 * shown on the main, map and diagram screens, settings saved and reloaded, the location-on prompt,
 * daily statistics, and a location fix reaching the tracking map and getting its name from a
 * TestServer. Every screen in a test shares the ApplicationState read through
 * MainActivity.getAppState. TestServer.restartedApp returns another ApplicationState, whose
 * loadSettings or loadStats read back what the earlier screens stored. cityName is static, so
 * tearDown puts it back to almaty for the tests that follow.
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
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.RouteDetails;
import unnamed.SchemeRecord;

/** Language, city, server message, settings, statistics and location, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * A route-detail reply for route 12 with two stops each way: Al is the forward direction, Bl
	 * the reverse one, and La/Lb are the line points. X is the longitude and Y the latitude, so X
	 * 76.90, Y 43.24 becomes LatLng(43.24, 76.90) on a map.
	 */
	static final String ROUTE = "{\"Rid\":12,\"Nm\":\"12\",\"C1\":0,\"C2\":0,"
			+ "\"Al\":[{\"Id\":101,\"Nm\":\"Stop A\",\"Pt\":{\"X\":76.90,\"Y\":43.24}},"
			+ "{\"Id\":102,\"Nm\":\"Stop B\",\"Pt\":{\"X\":76.92,\"Y\":43.245}}],"
			+ "\"Bl\":[{\"Id\":201,\"Nm\":\"Stop C\",\"Pt\":{\"X\":76.95,\"Y\":43.25}},"
			+ "{\"Id\":202,\"Nm\":\"Stop D\",\"Pt\":{\"X\":76.93,\"Y\":43.248}}],"
			+ "\"La\":[{\"X\":76.90,\"Y\":43.24},{\"X\":76.92,\"Y\":43.245}],"
			+ "\"Lb\":[{\"X\":76.95,\"Y\":43.25},{\"X\":76.93,\"Y\":43.248}]}";

	/**
	 * Only the location-fix test creates a server; it stays null elsewhere, which is why tearDown
	 * checks for null.
	 */
	private TestServer server;

	@After
	public void tearDown() {
		// cityName is static and outlives the test, so a test that picks shymkent would otherwise
		// change the city seen by later tests.
		ApplicationState.cityName = "almaty";
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The ru qualifier loads Russian resources, so the screen starts with Russian labels.
	 */
	@Test
	@Config(qualifiers = "ru")
	public void englishReopensTheScreenInEnglishAndIsSaved() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Справочник маршрутов", ((Button) main.findViewById(R.id.routesBtn)).getText().toString());

		// Choosing English finishes the screen instead of relabelling it in place; idle runs the
		// posted work before isFinishing is checked.
		main.findViewById(R.id.langEn).performClick();
		idle();
		assertTrue(main.isFinishing());
		MainActivity reopened = TestServer.open(main, MainActivity.class);
		assertEquals("Route reference", ((Button) reopened.findViewById(R.id.routesBtn)).getText().toString());

		// restartedApp with loadSettings reads back what was stored, and languageIndex 1 stands
		// for English (0 is Russian and 2 is Kazakh, as the later test shows).
		ApplicationState restarted = TestServer.restartedApp();
		restarted.loadSettings();
		assertEquals(1, restarted.languageIndex);
	}

	@Test
	public void secondCityCentresThePickPointMaps() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.cityShymkent).performClick();
		assertEquals("shymkent", ApplicationState.cityName);
		// The expected camera target for shymkent; both the navigation pick-point map and the stop
		// pick map must centre on it.
		LatLng shymkent = new LatLng(42.31667, 69.595807);

		main.findViewById(R.id.navigationBtn).performClick();
		NavigationActivity navigation = TestServer.open(main, NavigationActivity.class);
		TestServer.press(navigation, R.string.map);
		assertEquals(shymkent, TestServer.mapOf(TestServer.open(navigation, PickPointMapActivity.class)).getCameraPosition().target);

		main.findViewById(R.id.scheduleBtn).performClick();
		PickStopActivity pickStop = TestServer.open(main, PickStopActivity.class);
		TestServer.press(pickStop, R.string.from_map);
		assertEquals(shymkent, TestServer.mapOf(TestServer.open(pickStop, PickStopMapActivity.class)).getCameraPosition().target);
	}

	@Test
	public void serverMessageShowsOnMainMapAndDiagram() throws Exception {
		// The controller is kept so that main can be paused and stopped, leaving the map screen in
		// front when the next message is broadcast.
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		ApplicationState appState = MainActivity.getAppState(main);
		broadcastMessage("Service change on main");
		assertEquals("Service change on main", TestServer.dialogText(R.id.message));

		addRoute(appState);
		// trackingView chooses the tracking screen: here 1 makes trackBtn open MapActivity, and
		// below 0 makes it open SchemeActivity.
		appState.refreshInterval = 0;
		appState.trackingView = 1;
		main.findViewById(R.id.trackBtn).performClick();
		mainController.pause().stop();
		// The map is built from the intent main started, so it gets the same extras a real click
		// would pass.
		ActivityController<MapActivity> mapController = Robolectric.buildActivity(MapActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		broadcastMessage("Service change on map");
		assertEquals("Service change on map", TestServer.dialogText(R.id.message));
		mapController.pause().stop();

		appState.trackingView = 0;
		main.findViewById(R.id.trackBtn).performClick();
		TestServer.open(main, SchemeActivity.class);
		broadcastMessage("Service change on diagram");
		assertEquals("Service change on diagram", TestServer.dialogText(R.id.message));
	}

	@Test
	public void settingsChangeTheStateAndAreBackAfterRestart() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ApplicationState appState = MainActivity.getAppState(main);
		main.findViewById(R.id.settingsBtn).performClick();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		SettingsActivity settings = controller.get();

		// Spinner positions map to stored values: update 5 gives VERY_LONG_DELAY_MS, notify 3
		// gives OPTION_TWO, acquire 1 gives LOCATION_MODE_GPS, and screen 1 gives landscape.
		select(settings, R.id.updateModeSpinner, 5);
		select(settings, R.id.notifyModeSpinner, 3);
		select(settings, R.id.acquireModeSpinner, 1);
		select(settings, R.id.screenModeSpinner, 1);
		// After these two clicks both flags read true, as asserted below.
		settings.findViewById(R.id.wifiOnlyCheckBox).performClick();
		settings.findViewById(R.id.searchLocationCheckBox).performClick();
		// The state changes as soon as a choice is made, before the screen is left.
		assertEquals(ApplicationState.VERY_LONG_DELAY_MS, appState.refreshInterval);
		assertEquals(ApplicationState.OPTION_TWO, appState.notifyStopsBefore);
		assertEquals(ApplicationState.LOCATION_MODE_GPS, appState.locationMode);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, appState.screenOrientation);
		assertTrue(appState.wifiOnly);
		assertTrue(appState.useLocation);

		// The screen is paused before the state is reloaded, so the values must be stored by the
		// time pause returns.
		controller.pause();
		ApplicationState restarted = TestServer.restartedApp();
		restarted.loadSettings();
		assertEquals(ApplicationState.VERY_LONG_DELAY_MS, restarted.refreshInterval);
		assertEquals(ApplicationState.OPTION_TWO, restarted.notifyStopsBefore);
		assertEquals(ApplicationState.LOCATION_MODE_GPS, restarted.locationMode);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, restarted.screenOrientation);
		assertTrue(restarted.wifiOnly);
		assertTrue(restarted.useLocation);
	}

	@Test
	public void locationOffAsksToTurnItOn() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, turning on location search must ask the user to enable
		// location.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		main.findViewById(R.id.settingsBtn).performClick();
		SettingsActivity settings = TestServer.open(main, SettingsActivity.class);

		settings.findViewById(R.id.searchLocationCheckBox).performClick();
		assertEquals(settings.getString(R.string.enable_loc_query), TestServer.dialogText(R.id.message));
		// Answering yes opens the system location source settings, identified by the intent
		// action.
		TestServer.answer(R.id.yesBtn);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void trackingSessionIsRecordedInStatsAndReadBack() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ApplicationState appState = MainActivity.getAppState(main);
		addRoute(appState);
		appState.refreshInterval = 0;
		main.findViewById(R.id.trackBtn).performClick();
		// The diagram screen is set up and paused; the session it records appears in the
		// statistics that the restarted state loads.
		Robolectric.buildActivity(SchemeActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause();

		ApplicationState restarted = TestServer.restartedApp();
		restarted.loadStats();
		// dailyStats is keyed by the current date formatted yyyy-MM-dd with Locale.US, so the
		// digits do not depend on the device locale.
		SchemeRecord today = restarted.dailyStats.get(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		assertNotNull(today);
		assertEquals(1, today.stops.size());
		assertTrue(today.names.contains("12"));
	}

	@Test
	public void locationFixReachesTheMapAndGetsItsName() throws Exception {
		// The test server answers the radiusUrl request with a place name, which the app sets on
		// the current location.
		server = new TestServer().reply("radiusUrl", "{\"Nm\":\"Abay Avenue\"}");
		MainActivity main = TestServer.startApp(server);
		ApplicationState appState = MainActivity.getAppState(main);
		addRoute(appState);
		appState.refreshInterval = 0;
		appState.trackingView = 1;
		appState.useLocation = true;
		main.findViewById(R.id.trackBtn).performClick();
		LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is turned on before the map opens, so the simulated fix below can
		// be delivered.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MapActivity map = TestServer.open(main, MapActivity.class);

		Location fix = TestServer.location(43.25, 76.93);
		shadowOf(locationManager).simulateLocation(fix);
		idle();
		// Delta 0 requires the exact coordinates of the simulated fix.
		assertEquals(43.25, appState.currentLocation.latitude, 0);
		assertEquals(76.93, appState.currentLocation.longitude, 0);
		Marker me = null;
		// The current-location marker is found by its title; if several matched, the last one
		// would be kept.
		for (Marker marker : TestServer.mapOf(map).getMarkers()) {
			if (map.getString(R.string.curr_location).equals(marker.getTitle())) {
				me = marker;
			}
		}
		assertNotNull(me);
		assertEquals(new LatLng(43.25, 76.93), me.getPosition());
		// The name arrives from a server reply, after the fix itself, so the test polls with await
		// instead of checking once.
		assertTrue(TestServer.await(() -> "Abay Avenue".equals(appState.currentLocation.name)));
		// The request path begins with the endpoint name and then the city, here almaty.
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/radiusUrl/almaty/")));
	}

	// rules under the jobs

	@Test
	public void eachLanguageHasItsIndexAndOnlyAChangeReopensTheScreen() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ApplicationState appState = MainActivity.getAppState(main);
		// Choosing Kazakh sets index 2 and reopens the screen once the looper is idled.
		main.findViewById(R.id.langKz).performClick();
		idle();
		assertEquals(2, appState.languageIndex);
		MainActivity kazakh = TestServer.open(main, MainActivity.class);
		// No Kazakh strings: the default (Russian) ones.
		assertEquals("Справочник маршрутов", ((Button) kazakh.findViewById(R.id.routesBtn)).getText().toString());

		// Clicking the language already in use does not finish the screen.
		kazakh.findViewById(R.id.langKz).performClick();
		idle();
		assertFalse(kazakh.isFinishing());
		// Each language sets its own index as soon as it is clicked, with no idle needed: Russian
		// 0, English 1.
		kazakh.findViewById(R.id.langRu).performClick();
		assertEquals(0, appState.languageIndex);
		kazakh.findViewById(R.id.langEn).performClick();
		assertEquals(1, appState.languageIndex);
	}

	@Test
	public void settingsShowTheStoredValuesAndAskOnlyWhenTheChosenSourceIsOff() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ApplicationState appState = MainActivity.getAppState(main);
		// Stored values that the settings screen must show on opening: SHORT_DELAY_MS at update
		// position 1, NO_SELECTION at notify position 0, mode 0 at acquire position 0, landscape
		// at screen position 1.
		appState.refreshInterval = ApplicationState.SHORT_DELAY_MS;
		appState.notifyStopsBefore = ApplicationState.NO_SELECTION;
		appState.locationMode = 0;
		appState.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		appState.useLocation = true;
		LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is on, so mode 0 asks nothing on opening, while switching to
		// GPS (position 1) raises the question.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		main.findViewById(R.id.settingsBtn).performClick();
		SettingsActivity settings = TestServer.open(main, SettingsActivity.class);

		assertEquals(1, ((Spinner) settings.findViewById(R.id.updateModeSpinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) settings.findViewById(R.id.notifyModeSpinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) settings.findViewById(R.id.acquireModeSpinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) settings.findViewById(R.id.screenModeSpinner)).getSelectedItemPosition());
		assertTrue(((CheckBox) settings.findViewById(R.id.searchLocationCheckBox)).isChecked());
		// Opening the screen changes nothing.
		assertEquals(ApplicationState.SHORT_DELAY_MS, appState.refreshInterval);
		assertEquals(ApplicationState.NO_SELECTION, appState.notifyStopsBefore);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, appState.screenOrientation);
		// Network is on: no question; GPS is off: the question.
		assertNull(ShadowDialog.getLatestDialog());
		select(settings, R.id.acquireModeSpinner, 1);
		assertEquals(settings.getString(R.string.enable_loc_query), TestServer.dialogText(R.id.message));
	}

	// helpers

	private static void idle() {
		// Runs the tasks queued on the main looper, so work posted by a click takes effect before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the spinner position and then idles, so work posted by the selection runs before the
	 * caller checks the state.
	 */
	private static void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		idle();
	}

	private static void broadcastMessage(String text) {
		// The screens expect this action with the message text in the msg extra; idle lets the
		// receiver show its dialog.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("renroro.guidejet.com.message").putExtra("msg", text));
		idle();
	}

	/** A tracked route as the route-detail reply gives it. */
	private static void addRoute(ApplicationState appState) {
		// Parses ROUTE with ? as the unknown-name text and the app's stopNames; an assert fails if
		// the reply is refused.
		RouteDetails route = new RouteDetails();
		assertTrue(route.loadFromJson(ROUTE, "?", false, appState.stopNames));
		// The route gets the paint the app would give it and is keyed by its routeId, 12, like a
		// route the user chose to track.
		route.paint = appState.createRoutePaint();
		appState.routes.put(route.routeId, route);
	}
}
