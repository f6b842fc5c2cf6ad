/*
 * Drives the bookmark, arrival board and trip planner flows end to end under Robolectric, with
 * TestServer answering the app's server requests by URL key and recording their paths. Each test
 * calls start(), which also captures the shared ApplicationState, then walks from screen to
 * screen. open() clicks a view, takes the intent the current screen started and builds that
 * screen, keeping the intent in lastIntent so a result can later be handed back with
 * receiveResult. Outcomes are checked through map markers, dialog messages, request paths and a
 * restarted state that reloads the saved bookmarks. Board screens are kept in a list so tearDown
 * can stop them before the server.
 */
package renroro.guidejet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import unnamed.MapPoint;
import unnamed.TripOption;

@RunWith(RobolectricTestRunner.class)
public class BoardPlannerBookmarksTest {
	/**
	 * Two nearby stops as the stop map's reply: Id, name (Nm), route numbers (Rn, shown as the
	 * marker snippet) and coordinates. X is the longitude and Y the latitude, so the saved
	 * bookmark of stop 101 has longitude 76.92.
	 */
	private static final String STOPS_NEAR = "[{\"Id\":101,\"Nm\":\"Abay\",\"Rn\":\"12, 34\",\"X\":76.92,\"Y\":43.24},"
			+ "{\"Id\":102,\"Nm\":\"Dostyk\",\"Rn\":\"92\",\"X\":76.95,\"Y\":43.25}]";
	/**
	 * Route 12 with stops 101 and 102 in Al, stop 201 in Bl, and a line for each in La and Lb; the
	 * scheme and map tests build their stops from it.
	 */
	private static final String ROUTE = "{\"Rid\":12,\"Nm\":\"12\",\"C1\":0,\"C2\":0,"
			+ "\"Al\":[{\"Id\":101,\"Nm\":\"Abay\",\"Pt\":{\"X\":76.92,\"Y\":43.24}},{\"Id\":102,\"Nm\":\"Dostyk\",\"Pt\":{\"X\":76.95,\"Y\":43.25}}],"
			+ "\"Bl\":[{\"Id\":201,\"Nm\":\"Satpaev\",\"Pt\":{\"X\":76.96,\"Y\":43.23}}],"
			+ "\"La\":[{\"X\":76.92,\"Y\":43.24},{\"X\":76.95,\"Y\":43.25}],\"Lb\":[{\"X\":76.96,\"Y\":43.23}]}";

	private final TestServer server = new TestServer();
	/**
	 * Arrival board controllers collected by openBoard, so tearDown can pause and stop each one.
	 */
	private final List<ActivityController<?>> boards = new ArrayList<>();
	private ApplicationState appState;
	/**
	 * Intent of the screen most recently opened by open(), kept so the test can later hand that
	 * screen's result back to its caller.
	 */
	private Intent lastIntent;

	public BoardPlannerBookmarksTest() throws Exception {
	}

	@After
	public void tearDown() {
		// Each board is paused, then stopped, before the server goes away.
		for (ActivityController<?> board : boards) {
			board.pause().stop();
		}
		server.stop();
	}

	@Test
	public void arrivalBoardFromMapPicksNearbyStopAndShowsItsBoard() throws Exception {
		// The stop map asks locationUrl for the stops around a tap; routeStopUrl and nearbyUrl
		// feed the board for the chosen stop.
		server.reply("locationUrl", STOPS_NEAR)
				.reply("routeStopUrl", "{\"Ri\":[{\"Id\":12,\"Nm\":\"12\",\"Es\":\"to Airport\"}],\"Si\":[100]}")
				.reply("nearbyUrl", "[{\"Rid\":12,\"Sid\":100,\"Tm\":7}]");
		PickStopActivity pick = open(start(), R.id.scheduleBtn, PickStopActivity.class);
		PickStopMapActivity stopMap = open(pick, TestServer.button(pick, R.string.from_map), PickStopMapActivity.class);
		Intent mapIntent = lastIntent;
		GoogleMap map = TestServer.mapOf(stopMap);
		map.clickMap(new LatLng(43.245, 76.935));
		// Three markers once the reply is in, with Dostyk at index 2 and its route number "92" as
		// the snippet.
		assertTrue(TestServer.await(() -> map.getMarkers().size() == 3));
		Marker dostyk = map.getMarkers().get(2);
		assertEquals("Dostyk", dostyk.getTitle());
		assertEquals("92", dostyk.getSnippet());
		String city = ApplicationState.cityName;
		// Only a prefix of the stop request path is checked, and it includes the current city.
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/locationUrl/" + city + "/7693")));

		map.clickMarker(dostyk);
		// A tap elsewhere loads the stops around it and drops the choice.
		map.clickMap(new LatLng(43.245, 76.935));
		assertTrue(TestServer.await(() -> map.getMarkers().size() == 3));
		// Picking with no stop chosen, after the second tap dropped the choice, shows the
		// pick_stop message instead of returning.
		TestServer.button(stopMap, R.string.pick).performClick();
		assertEquals(stopMap.getString(R.string.pick_stop), message());
		map.clickMarker(map.getMarkers().get(2));
		TestServer.button(stopMap, R.string.pick).performClick();
		// Once a marker is chosen again, pick returns RESULT_OK and closes the stop map.
		assertEquals(Activity.RESULT_OK, shadowOf(stopMap).getResultCode());
		assertTrue(stopMap.isFinishing());
		// The result is handed back with no data, so the stop name the board shows cannot come
		// from the result intent.
		shadowOf(pick).receiveResult(mapIntent, Activity.RESULT_OK, null);

		ScheduleActivity board = openBoard(pick);
		assertEquals("Dostyk", TestServer.textOf(board, R.id.stopName));
		// The hour is read here to build the expected nearbyUrl path: the city, stop 102, then the
		// hour of day.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertTrue(TestServer.await(() -> server.requests.contains("/nearbyUrl/" + city + "/102/" + hour)));
		assertTrue(server.requests.contains("/routeStopUrl/" + city + "/102/0"));
		// The rows come only from the vehicles reply, which this build always gets as "".
		assertTrue(TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(0, ((LinearLayout) board.findViewById(R.id.schedule)).getChildCount());
	}

	@Test
	public void arrivalBoardFromSchemePicksStopOnDiagramAndBookmarksIt() throws Exception {
		server.reply("stopsUrl", "[{\"Id\":12,\"Nm\":\"12\",\"Sa\":\"Abay\",\"Sb\":\"Satpaev\",\"Tp\":0}]")
				.reply("nearestUrl", ROUTE);
		PickStopActivity pick = open(start(), R.id.scheduleBtn, PickStopActivity.class);
		RoutesActivity routes = open(pick, TestServer.button(pick, R.string.from_scheme), RoutesActivity.class);
		Intent routesIntent = lastIntent;
		// The routes list opens in pick-stop mode, so choosing a route leads to the stop diagram
		// and then back to the pick screen.
		assertEquals(ApplicationState.MODE_PICK_STOP, routesIntent.getIntExtra("mode", -1));
		ListView list = (ListView) routes.findViewById(R.id.busesListView);
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The test waits until the routes screen has started the next screen, then open() takes
		// that intent without another click.
		assertTrue(TestServer.await(() -> shadowOf(routes).peekNextStartedActivity() != null));

		StaticSchemeActivity scheme = open(routes, null, StaticSchemeActivity.class);
		Intent schemeIntent = lastIntent;
		// Focus selects the Dostyk stop, whose view id is 10000 plus its stop id 102.
		scheme.findViewById(10000 + 102).requestFocus();
		scheme.onOptionsItemSelected(new RoboMenuItem(R.id.add_bkm));
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		// The name dialog is filled in with the stop's name; TestServer.enter then types a new
		// name and confirms.
		assertEquals("Dostyk", ((EditText) nameDialog.findViewById(R.id.editText)).getText().toString());
		TestServer.enter("Dostyk stop");
		// Reading from a restarted state proves the bookmark was written, with the stop id and the
		// stop's Y value as its latitude.
		MapPoint saved = restarted().bookmarks.get(0);
		assertEquals("Dostyk stop", saved.name);
		assertEquals(102, saved.id);
		assertEquals(43.25, saved.latitude, 0);

		// Next returns RESULT_OK from the diagram; that result is passed back through routes,
		// which also finishes with RESULT_OK, to the pick screen.
		scheme.findViewById(R.id.nextBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(scheme).getResultCode());
		shadowOf(routes).receiveResult(schemeIntent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(routes).getResultCode());
		assertTrue(routes.isFinishing());
		shadowOf(pick).receiveResult(routesIntent, Activity.RESULT_OK, null);

		// No stop-info reply: the board stays empty and the screen lives on.
		ScheduleActivity board = openBoard(pick);
		assertEquals("Dostyk", TestServer.textOf(board, R.id.stopName));
		assertTrue(TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(0, ((LinearLayout) board.findViewById(R.id.schedule)).getChildCount());
		assertFalse(board.isFinishing());
	}

	@Test
	public void tripPlannerByNameAndMapPointReachesRoutesScreenWithNoTrips() throws Exception {
		// routesUrl answers the place name search, and radiusUrl names a tapped map point.
		server.reply("routesUrl", "[{\"Nm\":\"Abay avenue\",\"X\":76.92,\"Y\":43.24}]")
				.reply("radiusUrl", "{\"Nm\":\"Dostyk 5\"}");
		NavigationActivity origin = open(start(), R.id.navigationBtn, NavigationActivity.class);
		((EditText) origin.findViewById(R.id.srchEdit)).setText("Aba");
		// Typing "Aba" starts a search whose results show in a dialog; the request path holds the
		// city, the text and 0.
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(server.requests.contains("/routesUrl/" + ApplicationState.cityName + "/Aba/0"));
		ListView results = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.resultsListView);
		assertTrue(TestServer.await(() -> results.getAdapter().getCount() == 1));
		// Choosing the result fills in the origin's name and startPoint, with the latitude taken
		// from Y.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertEquals("Abay avenue", TestServer.textOf(origin, R.id.ptName));
		assertEquals(43.24, appState.startPoint.latitude, 0);

		// Next opens a second NavigationActivity, this time for the destination.
		NavigationActivity dest = open(origin, origin.findViewById(R.id.nextBtn), NavigationActivity.class);
		PickPointMapActivity pointMap = open(dest, TestServer.button(dest, R.string.map), PickPointMapActivity.class);
		Intent mapIntent = lastIntent;
		GoogleMap map = TestServer.mapOf(pointMap);
		map.clickMap(new LatLng(43.20, 76.80));
		map.clickMap(new LatLng(43.26, 76.96));
		Marker marker = map.getMarkers().get(map.getMarkers().size() - 1);
		// The title appears only after the radiusUrl reply arrives, so the test waits for it.
		assertTrue(TestServer.await(() -> "Dostyk 5".equals(marker.getTitle())));
		// One marker per picked point (origin drawn too), and the second tap moved it.
		assertEquals(2, map.getMarkers().size());
		assertEquals(43.26, marker.getPosition().latitude, 0);
		TestServer.button(pointMap, R.string.pick).performClick();
		// The result intent carries the point's name and is handed to the destination screen as
		// its result data.
		Intent picked = shadowOf(pointMap).getResultIntent();
		assertEquals("Dostyk 5", picked.getStringExtra("name"));
		shadowOf(dest).receiveResult(mapIntent, Activity.RESULT_OK, picked);
		assertEquals("Dostyk 5", TestServer.textOf(dest, R.id.ptName));

		NavigationRoutesActivity trips = open(dest, dest.findViewById(R.id.nextBtn), NavigationRoutesActivity.class);
		// The trip search URL is emptied in this build: no request, an empty list, no crash.
		assertTrue(TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(0, ((ListView) trips.findViewById(R.id.rtsList)).getAdapter().getCount());
		assertFalse(trips.isFinishing());

		// A direct trip chosen after a transfer trip keeps none of its transfer stops.
		TripOption transfer = new TripOption();
		transfer.transferRouteId = 34;
		transfer.transferStopIds = new int[] { 101, 102 };
		// getRoutes exposes the trip list so two options can be added by hand: index 0 with route
		// 34 and two transfer stops, and index 1 a bare TripOption with an empty transferStopIds.
		NavigationRoutesActivity.getRoutes(trips).add(transfer);
		NavigationRoutesActivity.getRoutes(trips).add(new TripOption());
		trips.onItemClick(null, null, 0, 0);
		assertEquals(2, appState.transferStopIds.size());
		trips.onItemClick(null, null, 1, 0);
		assertTrue(appState.transferStopIds.isEmpty());

		// The trip's map shows the location again after a return, and closes when no trip is chosen.
		appState.useLocation = true;
		LocationManager locations = (LocationManager) trips.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The test waits for the trips screen to start the trip map, then builds that screen
		// straight from its intent, outside open(), so lastIntent is left unchanged.
		assertTrue(TestServer.await(() -> shadowOf(trips).peekNextStartedActivity() != null));
		ActivityController<NavigationMapActivity> tripMap = Robolectric
				.buildActivity(NavigationMapActivity.class, TestServer.nextIntent(trips, NavigationMapActivity.class)).setup();
		shadowOf(locations).simulateLocation(TestServer.location(43.25, 76.93));
		// Idling the main looper delivers the simulated fix to the screen.
		shadowOf(Looper.getMainLooper()).idle();
		tripMap.pause().resume();
		// A second fix is sent after pause and resume, and only then is the marker looked for.
		shadowOf(locations).simulateLocation(TestServer.location(43.25, 76.93));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestServer.mapOf(tripMap.get()).getMarkers().stream()
				.anyMatch(m -> trips.getString(R.string.curr_location).equals(m.getTitle())));
		appState.selectedRoute = null;
		tripMap.pause().resume();
		assertTrue(tripMap.get().isFinishing());
	}

	@Test
	public void tripPlannerRefusesSamePlaceFromCurrentLocationAndBookmark() throws Exception {
		MainActivity main = start();
		// The bookmark sits at the same coordinates as the fix sent below, 43.25 and 76.95.
		appState.bookmarks.add(new MapPoint("Home", 43.25, 76.95, 0));
		NavigationActivity origin = open(main, R.id.navigationBtn, NavigationActivity.class);
		LocationManager locations = (LocationManager) origin.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(43.25);
		fix.setLongitude(76.95);
		shadowOf(locations).simulateLocation(fix);
		assertTrue(TestServer.await(() -> appState.currentLocation != null));
		// nrstBtn takes the current location as the origin, labelled with curr_location.
		origin.findViewById(R.id.nrstBtn).performClick();
		assertEquals(origin.getString(R.string.curr_location), TestServer.textOf(origin, R.id.ptName));

		NavigationActivity dest = open(origin, origin.findViewById(R.id.nextBtn), NavigationActivity.class);
		BookmarksActivity marks = open(dest, TestServer.button(dest, R.string.bookmarks), BookmarksActivity.class);
		Intent marksIntent = lastIntent;
		ListView list = (ListView) marks.findViewById(R.id.bkmList);
		// Tapping the row returns the bookmark's name and coordinates as extras, the way
		// BookmarksActivity.onItemClick sets them.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent picked = shadowOf(marks).getResultIntent();
		assertEquals("Home", picked.getStringExtra("name"));
		assertEquals(76.95, picked.getDoubleExtra("lon", 0), 0);
		shadowOf(dest).receiveResult(marksIntent, Activity.RESULT_OK, picked);
		assertEquals("Home", TestServer.textOf(dest, R.id.ptName));

		// With origin and destination at the same place, the same_place message shows and no
		// screen is started.
		dest.findViewById(R.id.nextBtn).performClick();
		assertEquals(dest.getString(R.string.same_place), message());
		assertEquals(null, shadowOf(dest).getNextStartedActivity());
	}

	@Test
	public void bookmarksFromPickMapsNeedANewNameAndSurviveRestart() throws Exception {
		// locationUrl supplies the stops, and radiusUrl names the point tapped on the second map.
		server.reply("locationUrl", STOPS_NEAR).reply("radiusUrl", "{\"Nm\":\"Abay\"}");
		MainActivity main = start();
		PickStopActivity pick = open(main, R.id.scheduleBtn, PickStopActivity.class);
		PickStopMapActivity stopMap = open(pick, TestServer.button(pick, R.string.from_map), PickStopMapActivity.class);
		GoogleMap stops = TestServer.mapOf(stopMap);
		stops.clickMap(new LatLng(43.245, 76.935));
		assertTrue(TestServer.await(() -> stops.getMarkers().size() == 3));
		// Marker 1 is Abay, which is stop 101 at longitude 76.92.
		stops.clickMarker(stops.getMarkers().get(1));
		View add = TestServer.button(stopMap, R.string.add_bkm);
		add.performClick();
		// An empty name is refused with empty_bm_name, and nothing is added.
		nameBookmark(stopMap, "");
		assertEquals(main.getString(R.string.empty_bm_name), message());
		add.performClick();
		nameBookmark(stopMap, "Abay stop");
		assertEquals(1, appState.bookmarks.size());
		// A third add for the stop that is already saved is refused with bm_exists.
		add.performClick();
		assertEquals(main.getString(R.string.bm_exists), message());

		NavigationActivity origin = open(main, R.id.navigationBtn, NavigationActivity.class);
		PickPointMapActivity pointMap = open(origin, TestServer.button(origin, R.string.map), PickPointMapActivity.class);
		GoogleMap points = TestServer.mapOf(pointMap);
		points.clickMap(new LatLng(43.30, 76.90));
		assertTrue(TestServer.await(() -> "Abay".equals(points.getMarkers().get(0).getTitle())));
		View addPoint = TestServer.button(pointMap, R.string.add_bkm);
		addPoint.performClick();
		// Names are compared without regard to case: "ABAY STOP" clashes with "Abay stop", so
		// bm_name_exists is shown.
		nameBookmark(pointMap, "ABAY STOP");
		assertEquals(main.getString(R.string.bm_name_exists), message());
		addPoint.performClick();
		nameBookmark(pointMap, "Park");

		// After a restart both bookmarks are there in order; the map point has id 0, while the
		// stop keeps id 101.
		List<MapPoint> saved = restarted().bookmarks;
		assertEquals(2, saved.size());
		assertEquals("Abay stop", saved.get(0).name);
		assertEquals(101, saved.get(0).id);
		assertEquals(76.92, saved.get(0).longitude, 0);
		assertEquals("Park", saved.get(1).name);
		assertEquals(0, saved.get(1).id);
		assertEquals(43.30, saved.get(1).latitude, 0);
	}

	@Test
	public void bookmarksOpenTheirStopAndDeletionsInBothListsAreSaved() throws Exception {
		MainActivity main = start();
		// Home and Park are places with id 0, and Work is stop 101; saving first lets restarted()
		// check against the written list.
		appState.bookmarks.add(new MapPoint("Home", 43.25, 76.95, 0));
		appState.bookmarks.add(new MapPoint("Work", 43.24, 76.92, 101));
		appState.bookmarks.add(new MapPoint("Park", 43.30, 76.90, 0));
		appState.saveBookmarks();
		PickStopActivity pick = open(main, R.id.scheduleBtn, PickStopActivity.class);
		ListView stops = (ListView) pick.findViewById(R.id.bkmList);
		// Row 1, Work, is a stop, so it opens the board with that stop selected.
		stops.performItemClick(null, 1, 0);
		assertEquals(ScheduleActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
		assertEquals(101, appState.selectedStop.id);
		// A place bookmark opens the stop map around it.
		stops.performItemClick(null, 0, 0);
		assertEquals(PickStopMapActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
		// The place bookmark itself, the same object, becomes currentLocation.
		assertSame(appState.bookmarks.get(0), appState.currentLocation);
		// deleteRow taps row 1's delete button; the question names Work, and Yes removes it from
		// the saved list.
		deleteRow(pick, 1);
		assertEquals(main.getString(R.string.del_bm_query, "Work"), message());
		TestServer.answer(R.id.yesBtn);
		assertEquals("[Home, Park]", restarted().bookmarks.toString());

		NavigationActivity origin = open(main, R.id.navigationBtn, NavigationActivity.class);
		BookmarksActivity marks = open(origin, TestServer.button(origin, R.string.bookmarks), BookmarksActivity.class);
		deleteRow(marks, 0);
		// No keeps the list as it is; the second Yes removes Home, which is row 0 at that point.
		TestServer.answer(R.id.noBtn);
		deleteRow(marks, 0);
		TestServer.answer(R.id.yesBtn);
		assertEquals("[Park]", restarted().bookmarks.toString());
		// clearBtn asks del_all_bm_query, and Yes empties both the saved list and the shown list.
		marks.findViewById(R.id.clearBtn).performClick();
		assertEquals(main.getString(R.string.del_all_bm_query), message());
		TestServer.answer(R.id.yesBtn);
		assertEquals(0, restarted().bookmarks.size());
		assertEquals(0, ((ListView) marks.findViewById(R.id.bkmList)).getAdapter().getCount());
	}

	@Test
	public void mapScreenBookmarksStopByNameAndHidesAddOnceItsPlaceIsSaved() throws Exception {
		server.reply("stopsUrl", "[{\"Id\":12,\"Nm\":\"12\",\"Sa\":\"Abay\",\"Sb\":\"Satpaev\",\"Tp\":0}]")
				.reply("nearestUrl", ROUTE);
		MainActivity main = start();
		// trackingView 1 selects the map view rather than the scheme; with no stored routes, the
		// tracking button first opens the routes list.
		appState.trackingView = 1;
		RoutesActivity routes = open(main, R.id.trackBtn, RoutesActivity.class);
		shadowOf(routes).setCallingActivity(new ComponentName(main, MainActivity.class));
		ListView list = (ListView) routes.findViewById(R.id.busesListView);
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(TestServer.await(() -> shadowOf(routes).peekNextStartedActivity() != null));
		MapActivity mapScreen = open(routes, null, MapActivity.class);
		GoogleMap map = TestServer.mapOf(mapScreen);
		Marker abay = null;
		// The Abay marker is found by its title; if several matched, the loop would keep the last
		// one.
		for (Marker m : map.getMarkers()) {
			if ("Abay".equals(m.getTitle())) {
				abay = m;
			}
		}
		map.clickMarker(abay);
		// menuShows reports whether add_bkm is visible for the selected stop.
		assertTrue(TestServer.menuShows(mapScreen, R.id.add_bkm));
		mapScreen.onOptionsItemSelected(new RoboMenuItem(R.id.add_bkm));
		nameBookmark(mapScreen, "Work");
		assertEquals("Work", restarted().bookmarks.get(0).name);
		assertEquals(43.24, appState.bookmarks.get(0).latitude, 0);
		// The stop is saved under another name; its place matches, so it is not offered again.
		assertFalse(TestServer.menuShows(mapScreen, R.id.add_bkm));
	}

	private MainActivity start() throws Exception {
		// startApp launches the main screen against the test server; appState is read from it so
		// that all later steps share the same state.
		MainActivity main = TestServer.startApp(server);
		appState = MainActivity.getAppState(main);
		return main;
	}

	/** Clicks the view (a button id of `from`, or the view itself, or nothing) and starts the screen it opened. */
	private <T extends Activity> T open(Activity from, Object click, Class<T> screen) {
		if (click instanceof Integer) {
			from.findViewById((Integer) click).performClick();
		} else if (click != null) {
			((View) click).performClick();
		}
		// nextIntent takes the intent that `from` started for the given screen class.
		lastIntent = TestServer.nextIntent(from, screen);
		// setup runs the new screen through create, start and resume.
		return Robolectric.buildActivity(screen, lastIntent).setup().get();
	}

	private ScheduleActivity openBoard(PickStopActivity pick) {
		Intent next = TestServer.nextIntent(pick, ScheduleActivity.class);
		ActivityController<ScheduleActivity> board = Robolectric.buildActivity(ScheduleActivity.class, next).setup();
		// Recorded so that tearDown winds the board down.
		boards.add(board);
		return board.get();
	}

	/** Types the name into the open name dialog and confirms it. */
	private static void nameBookmark(Activity activity, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The title check makes sure the latest dialog is the name dialog before any text is
		// entered.
		assertEquals(activity.getString(R.string.bkm_name), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		TestServer.enter(name);
	}

	/** The message of the showing dialog, which must belong to a screen. */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Context context = dialog.getContext();
		// A dialog's context can wrap the activity, so base contexts are unwrapped until an
		// Activity or a non-wrapper is reached.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		assertTrue(context instanceof Activity);
		return TestServer.dialogText(R.id.message);
	}

	private static void deleteRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.bkmList);
		// The delete button in a row has the row position as its id, the same id that
		// BookmarksActivity.onClick reads.
		list.getAdapter().getView(position, null, list).findViewById(position).performClick();
	}

	/** The app after a restart: a new ApplicationState reading the saved bookmarks file. */
	private static ApplicationState restarted() throws Exception {
		// loadBookmarks reads the list that the running app saved into the new state.
		ApplicationState fresh = TestServer.restartedApp();
		fresh.loadBookmarks();
		return fresh;
	}
}
