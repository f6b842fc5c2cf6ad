/*
 * Follows the route catalogue from the main screen through the route list, a route card, the route
 * map and the route diagram, with TestServer answering each endpoint with JSON. It also checks the
 * error dialogs and calls RouteDetails.loadFromJson directly. openCatalogue starts the app against
 * a new server and opens RoutesActivity; openCard goes one step further and clicks the first bus
 * row. Each reply is set with server.reply before the click that makes the request, and
 * server.requests shows which paths were asked for. rows, titles, labels and stopNames join what a
 * screen shows with '|', so one assertEquals covers a whole list in order.
 */
package renroro.guidejet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.RouteDetails;
import unnamed.StopLabelView;

@RunWith(RobolectricTestRunner.class)
public class RouteCatalogueTest {

	// The route list reply: two routes of each type
	static final String ROUTES = json("[{'Id':12,'Nm':'12','Sa':'Vokzal','Sb':'Airport','Tp':0},"
			+ "{'Id':34,'Nm':'34','Sa':'Bazaar','Sb':'Park','Tp':0},"
			+ "{'Id':5,'Nm':'5','Sa':'A5','Sb':'B5','Tp':1},{'Id':7,'Nm':'7','Sa':'A7','Sb':'B7','Tp':1},"
			+ "{'Id':1,'Nm':'1','Sa':'T1a','Sb':'T1b','Tp':2},{'Id':4,'Nm':'4','Sa':'T4a','Sb':'T4b','Tp':2}]");
	// The route details reply of route 12: stop 102 has a one-character name; Bl is in travel order
	static final String ROUTE12 = json("{'Rid':12,'Nm':'12','C1':0,'C2':0,"
			+ "'Al':[{'Id':101,'Nm':'Vokzal','Pt':{'X':76.90,'Y':43.24}},{'Id':102,'Nm':'-','Pt':{'X':76.92,'Y':43.25}},"
			+ "{'Id':103,'Nm':'Airport','Pt':{'X':76.94,'Y':43.26}}],"
			+ "'Bl':[{'Id':201,'Nm':'Airport','Pt':{'X':76.941,'Y':43.261}},{'Id':202,'Nm':'School','Pt':{'X':76.921,'Y':43.251}},"
			+ "{'Id':203,'Nm':'Vokzal','Pt':{'X':76.901,'Y':43.241}}],"
			+ "'La':[{'X':76.90,'Y':43.24},{'X':76.94,'Y':43.26}],'Lb':[{'X':76.941,'Y':43.261},{'X':76.901,'Y':43.241}]}");
	/**
	 * The carrier reply that fills the card's provider name, phone and e-mail.
	 */
	static final String CARRIER = json("{'Nm':'Avtopark 1','Phn':'+7 727 111','Eml':'park@example.kz'}");

	/**
	 * Both fields are set by openCatalogue and stay null until a test calls it.
	 */
	private TestServer server;
	private ApplicationState appState;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void catalogueListsEachTypeInItsTabAndFiltersByNumber() throws Exception {
		// The tags show how Tp is read: 0 gives a bus, 1 a trolleybus and 2 a tram.
		RoutesActivity routes = openCatalogue(ROUTES);
		for (String tab : new String[] { "buses", "trols", "trams" }) {
			assertTrue(tab, shadowOf(routes.getTabHost()).getSpecByTag(tab) != null);
		}
		ListView buses = routes.findViewById(R.id.busesListView);
		ListView trols = routes.findViewById(R.id.trolsListView);
		ListView trams = routes.findViewById(R.id.tramsListView);
		// Each row is number, start stop and end stop, in the order of the reply.
		assertEquals("12 Vokzal Airport|34 Bazaar Park", rows(buses));
		assertEquals("5 A5 B5|7 A7 B7", rows(trols));
		assertEquals("1 T1a T1b|4 T4a T4b", rows(trams));

		((EditText) routes.findViewById(R.id.busSearchBox)).setText("3");
		assertTrue(TestServer.await(() -> buses.getAdapter().getCount() == 1));
		assertEquals("34 Bazaar Park", rows(buses));
		((EditText) routes.findViewById(R.id.trolSearchBox)).setText("7");
		assertTrue(TestServer.await(() -> trols.getAdapter().getCount() == 1));
		assertEquals("7 A7 B7", rows(trols));
		assertEquals(2, trams.getAdapter().getCount());
	}

	@Test
	public void routeCardShowsNumberEndStopsAndCarrier() throws Exception {
		ReferenceActivity card = openCard(CARRIER);
		assertEquals("12", TestServer.textOf(card, R.id.routeName));
		assertEquals("Vokzal", TestServer.textOf(card, R.id.endStopA));
		assertEquals("Airport", TestServer.textOf(card, R.id.endStopB));
		assertEquals("Avtopark 1", TestServer.textOf(card, R.id.providerName));
		assertEquals("+7 727 111", TestServer.textOf(card, R.id.providerPhone));
		assertEquals("park@example.kz", TestServer.textOf(card, R.id.providerEmail));
		// The card asks for stopInfoUrl with the city and the route id 12.
		assertTrue(server.requests.contains("/stopInfoUrl/almaty/12/0"));
	}

	@Test
	public void routeMapDrawsDirectionStepsStopsChangesDirectionAndZooms() throws Exception {
		ReferenceActivity card = openCard(CARRIER);
		// The route details come from nearestUrl; the reply must be set before the map button is
		// pressed.
		server.reply("nearestUrl", ROUTE12);
		TestServer.press(card, R.string.map);
		// Set after the press but before the map screen is built, so the screen reads it when it
		// starts.
		appState.useLocation = true;
		StaticMapActivity screen = Robolectric.buildActivity(StaticMapActivity.class,
				await(card, StaticMapActivity.class)).setup().get();
		assertTrue(server.requests.contains("/nearestUrl/almaty/12/0"));
		GoogleMap map = TestServer.mapOf(screen);
		String unknown = screen.getString(R.string.unknown_stop);
		assertEquals(screen.getString(R.string.bus_number) + "12", TestServer.textOf(screen, R.id.routeName));
		assertEquals("Vokzal - Airport", TestServer.textOf(screen, R.id.direction));
		// The forward line comes from La with each point's X and Y swapped into LatLng order: X
		// 76.90, Y 43.24 gives (43.24, 76.90).
		assertEquals(List.of(new LatLng(43.24, 76.90), new LatLng(43.26, 76.94)), map.getPolylines().get(0).getPoints());
		// Stop 102 is named '-', a one-character name, so its marker carries the unknown_stop
		// text.
		assertEquals("Vokzal|" + unknown + "|Airport", titles(map));
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());

		// Next and previous move the shown info window one marker along and centre the camera on
		// that stop.
		TestServer.press(screen, R.string.next_stop);
		assertTrue(map.getMarkers().get(1).isInfoWindowShown());
		assertEquals(new LatLng(43.25, 76.92), map.getCameraPosition().target);
		TestServer.press(screen, R.string.prev_stop);
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());
		assertEquals(new LatLng(43.24, 76.90), map.getCameraPosition().target);

		float zoom = map.getCameraPosition().zoom;
		TestServer.press(screen, R.string.zoom_in);
		// Each zoom button changes the zoom by exactly one level.
		assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.001);
		TestServer.press(screen, R.string.zoom_out);
		assertEquals(zoom, map.getCameraPosition().zoom, 0.001);

		// Reversing asks for confirmation; after yes the map shows only the Lb line, not both
		// lines.
		TestServer.press(screen, R.string.reverse);
		TestServer.answer(R.id.yesBtn);
		assertEquals("Airport - Vokzal", TestServer.textOf(screen, R.id.direction));
		assertEquals(1, map.getPolylines().size());
		assertEquals(List.of(new LatLng(43.261, 76.941), new LatLng(43.241, 76.901)), map.getPolylines().get(0).getPoints());
		// Bl lists Airport, School, Vokzal, but it is stored reversed, so the markers read
		// Vokzal|School|Airport.
		assertEquals("Vokzal|School|Airport", titles(map));

		// The location shown before a change of direction is shown again at the next fix.
		LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A fix arrives, the direction is changed back, and a second fix at the same place
		// arrives; the current-location marker must be drawn again after the forward stops.
		shadowOf(locations).simulateLocation(TestServer.location(43.25, 76.93));
		shadowOf(Looper.getMainLooper()).idle();
		TestServer.press(screen, R.string.reverse);
		TestServer.answer(R.id.yesBtn);
		shadowOf(locations).simulateLocation(TestServer.location(43.25, 76.93));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Vokzal|" + unknown + "|Airport|" + screen.getString(R.string.curr_location), titles(map));
	}

	@Test
	public void routeDiagramShowsStopsReversesAndRenamesAnUnknownStop() throws Exception {
		ReferenceActivity card = openCard(CARRIER);
		// School becomes x, a one-character name, so the diagram shows the unknown text for stop
		// 202.
		server.reply("nearestUrl", ROUTE12.replace("School", "x"));
		TestServer.press(card, R.string.view_scheme);
		StaticSchemeActivity screen = Robolectric.buildActivity(StaticSchemeActivity.class,
				await(card, StaticSchemeActivity.class)).setup().get();
		String unknown = screen.getString(R.string.unknown_stop);
		LinearLayout scheme = screen.findViewById(R.id.scheme);
		// travel goes up the diagram: the first stop at the bottom
		assertEquals("Airport|" + unknown + "|Vokzal", labels(scheme));
		assertEquals("Airport", TestServer.textOf(screen, R.id.endStopName1));
		assertEquals("Vokzal", TestServer.textOf(screen, R.id.endStopName2));
		ImageView arrow = screen.findViewById(R.id.arrImg);
		// The arrow image shows the direction: bus_up in the starting direction and bus_dn after a
		// click reverses it.
		assertEquals(R.drawable.bus_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		arrow.performClick();
		assertEquals(R.drawable.bus_dn, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		// route 12 is also tracked, going forward
		RouteDetails tracked = new RouteDetails();
		assertTrue(tracked.loadFromJson(ROUTE12.replace("School", "x"), unknown, false, null));
		appState.routes.put(12, tracked);

		// the menu (title-bar button): a known stop cannot be renamed; the unknown one can, here
		// on the reversed diagram, and the tracked copy's stop gets the name too
		assertEquals(View.VISIBLE, screen.findViewById(R.id.titleBarMenu).getVisibility());
		// Each stop label has the id 10000 plus the stop id: 201 is Airport, which has a real
		// name, and 202 is the unknown stop.
		scheme.findViewById(10000 + 201).requestFocus();
		assertFalse(TestServer.menuShows(screen, R.id.write_name));
		scheme.findViewById(10000 + 202).requestFocus();
		assertTrue(TestServer.menuShows(screen, R.id.write_name));
		// write_name asks for a name, and TestServer.enter types Bakery as the answer.
		shadowOf(screen).clickMenuItem(R.id.write_name);
		TestServer.enter("Bakery");

		assertEquals("Airport|Bakery|Vokzal", labels(scheme));
		// reverseStops index 1 is stop 202, since Bl is stored reversed around it.
		assertEquals("Bakery", tracked.reverseStops.get(1).name);
		// stopNames is cleared and reloaded, so Bakery must come from stored settings, keyed by
		// stop id 202.
		appState.stopNames.clear();
		appState.loadSettings();
		assertEquals("Bakery", appState.stopNames.get(202));
		// Waits 200 ms for any request the rename might start, then checks that no reportUrl
		// request was made.
		Thread.sleep(200);
		assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("/reportUrl")));
	}

	@Test
	public void routeListErrorsShowTheirDialogsAndPartReadsKeepTheirRoutes() throws Exception {
		// empty reply: the load-error dialog
		openCatalogue("");
		// An empty route list reply leads to the routes_load_error dialog.
		assertEquals(appState.getString(R.string.routes_load_error), TestServer.dialogText(R.id.message));

		// Wi-Fi only with Wi-Fi off: the no_wifi dialog
		appState.wifiOnly = true;
		// Wi-Fi is marked disconnected while wifiOnly is on, so opening the list gives the no_wifi
		// dialog.
		ConnectivityManager cm = (ConnectivityManager) appState.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		openRoutes();
		assertEquals(appState.getString(R.string.no_wifi), TestServer.dialogText(R.id.message));

		// Tp other than 1 and 2 is a bus; a broken entry stops the read, the routes before it stay
		appState.wifiOnly = false;
		// Tp 3 is read as a bus; entry 6 has no Sb, so reading stops there and route 6 is not
		// added as a tram.
		server.reply("stopsUrl", json("[{'Id':9,'Nm':'9','Sa':'a','Sb':'b','Tp':3},"
				+ "{'Id':5,'Nm':'5','Sa':'c','Sb':'d','Tp':1},{'Id':6,'Nm':'6','Sa':'e','Tp':2}]"));
		openRoutes();
		assertEquals(appState.getString(R.string.routes_load_error), TestServer.dialogText(R.id.message));
		assertEquals("9", appState.busRoutes.get(0).toString());
		assertEquals("5", appState.trolleybusRoutes.get(0).toString());
		assertTrue(appState.tramRoutes.isEmpty());
	}

	@Test
	public void routeDetailReadingAndItsErrorPath() throws Exception {
		// no carrier reply: the card still opens, without carrier
		ReferenceActivity card = openCard("");
		// An empty carrier reply still opens the card with the route number and an empty provider
		// name.
		assertEquals("12", TestServer.textOf(card, R.id.routeName));
		assertEquals("", TestServer.textOf(card, R.id.providerName));

		// a route reply without C1 is refused: error dialog, nothing opened
		server.reply("nearestUrl", ROUTE12.replace("\"C1\":0,", ""));
		TestServer.press(card, R.string.view_scheme);
		assertEquals(appState.getString(R.string.route_info_load_error), TestServer.awaitMessageDialog(null));
		assertNull(shadowOf(card).getNextStartedActivity());

		// Bl stored reversed, its first stop the end stop; short names replaced, unless renamed locally
		RouteDetails route = new RouteDetails();
		SparseArray<String> names = new SparseArray<>();
		names.put(202, "Renamed");
		assertTrue(route.loadFromJson(ROUTE12.replace("\"School\"", "\"x\""), "?", false, names));
		assertEquals(12, route.routeId);
		assertEquals("Vokzal|?|Airport", stopNames(route.forwardStops));
		assertEquals("Vokzal|Renamed|Airport", stopNames(route.reverseStops));
		assertEquals(201, route.endStopId);
		assertEquals(101, route.startStopId);
		assertEquals("Airport", route.endStopName);
	}

	// --- the user's way in: MainActivity → routes → card

	private RoutesActivity openCatalogue(String routeList) throws Exception {
		// Each call uses a new server, and the route list reply is set before routesBtn sends the
		// request.
		server = new TestServer();
		MainActivity main = TestServer.startApp(server);
		appState = MainActivity.getAppState(main);
		server.reply("stopsUrl", routeList);
		main.findViewById(R.id.routesBtn).performClick();
		return openRoutes(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * The last catalogue intent is kept so openRoutes() can open the list again after the state
	 * changes.
	 */
	private Intent routesIntent;

	private RoutesActivity openRoutes(Intent intent) throws Exception {
		// The catalogue must be opened in route-info mode; -1 makes a missing extra fail the
		// check.
		assertEquals(ApplicationState.MODE_ROUTE_INFO, intent.getIntExtra("mode", -1));
		routesIntent = intent;
		RoutesActivity routes = Robolectric.buildActivity(RoutesActivity.class, intent).setup().get();
		// Returns on either outcome: an error dialog, or a list loaded far enough to have its
		// buses tab.
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof unnamed.TwoButtonDialog
				|| shadowOf(routes.getTabHost()).getSpecByTag("buses") != null));
		return routes;
	}

	private RoutesActivity openRoutes() throws Exception {
		// Clears the earlier dialog so the wait above cannot be met by a stale one.
		ShadowDialog.reset();
		return openRoutes(routesIntent);
	}

	private ReferenceActivity openCard(String carrier) throws Exception {
		RoutesActivity routes = openCatalogue(ROUTES);
		server.reply("stopInfoUrl", carrier);
		ListView buses = routes.findViewById(R.id.busesListView);
		// Clicks row 0 of the buses list, route 12, which opens its card.
		buses.performItemClick(buses.getAdapter().getView(0, null, buses), 0, 0);
		Intent next = await(routes, ReferenceActivity.class);
		return Robolectric.buildActivity(ReferenceActivity.class, next).setup().get();
	}

	private static Intent await(Activity from, Class<?> screen) throws Exception {
		// A one-element array lets the lambda keep the intent, since getNextStartedActivity
		// consumes it and a second call would return null.
		Intent[] next = new Intent[1];
		assertTrue(TestServer.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	// --- reading the screens

	private static String json(String text) {
		// Turns every single quote into a double quote, so a data value containing an apostrophe
		// would also be changed.
		return text.replace('\'', '"');
	}

	private static String rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view comes from the adapter, so the text checked is what the list would
			// display.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.routeNumber)).getText() + " "
					+ ((TextView) row.findViewById(R.id.startStopName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.endStopName)).getText());
		}
		return String.join("|", rows);
	}

	private static String titles(GoogleMap map) {
		List<String> titles = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return String.join("|", titles);
	}

	/** The stop labels from top to bottom, with a segment between each two. */
	private static String labels(LinearLayout scheme) throws Exception {
		// label is private to StopLabelView and is read by reflection.
		Field label = StopLabelView.class.getDeclaredField("label");
		label.setAccessible(true);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < scheme.getChildCount(); i++) {
			// The children alternate, starting with a stop label: even indexes are labels and odd
			// ones are the segments between them.
			assertEquals(i % 2 == 0, scheme.getChildAt(i) instanceof StopLabelView);
			if (i % 2 == 0) {
				labels.add((String) label.get(scheme.getChildAt(i)));
			}
		}
		return String.join("|", labels);
	}

	/**
	 * Joins stop names in list order, which shows the order each direction is stored in.
	 */
	private static String stopNames(List<unnamed.Stop> stops) {
		List<String> names = new ArrayList<>();
		for (unnamed.Stop stop : stops) {
			names.add(stop.name);
		}
		return String.join("|", names);
	}
}
