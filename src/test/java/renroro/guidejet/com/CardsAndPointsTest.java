/*
 * Drives the card screen, the barcode scanner and the points-of-interest map through their real UI
 * under Robolectric, with TestServer answering the app's server requests. Helpers seed the saved
 * card file, open screens by clicking the buttons that start them, and stand in for camera
 * hardware. `startPreview` makes the scanner's surface ready, and `frame` paints a Code 128
 * barcode as preview bytes. Tests that need server replies create `server` and connect it to the
 * app's `serverSync`, and `stopServer` shuts it after every test.
 */
package renroro.guidejet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.LocationManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CardEntry;
import unnamed.TwoButtonDialog;

@RunWith(RobolectricTestRunner.class)
public class CardsAndPointsTest {
	/**
	 * Nineteen digits, the one length the scanner and the add-card step accept, as the last test
	 * checks.
	 */
	private static final String NUMBER = "9643108503385719282";
	/**
	 * Stays null in tests that never set replies, which is why `stopServer` checks it.
	 */
	private TestServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void scannedCardIsListedOnceAndSavedAfterAShortCodeIsSkipped() throws Exception {
		CardActivity cards = openCards();
		ApplicationState appState = CardActivity.getAppState(cards);
		cards.findViewById(R.id.scanBtn).performClick();
		Intent scanIntent = shadowOf(cards).getNextStartedActivity();
		ScanBarcodeActivity scan = Robolectric.buildActivity(ScanBarcodeActivity.class, scanIntent).setup().get();
		// The camera exists only once the fake surface has been reported ready, so it is taken
		// from `startPreview` rather than right after setup.
		Camera camera = startPreview(scan);

		// A sixteen-digit code decodes but is ignored: the scanner neither finishes nor stops
		// previewing.
		shadowOf(camera).invokePreviewCallback(frame("1234567890123456"));
		assertFalse(scan.isFinishing());
		assertTrue(shadowOf(camera).isPreviewing());
		// The nineteen-digit frame ends the scan with RESULT_OK, and its result intent carries the
		// number back.
		shadowOf(camera).invokePreviewCallback(frame(NUMBER));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

		// Feeds the scanner's result to the card screen as the system would, using the same
		// request intent.
		shadowOf(cards).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		ListView list = (ListView) cards.findViewById(R.id.cardList);
		// The row appears asynchronously, so the check polls; index 0 means it is the first and
		// only row.
		assertTrue(TestServer.await(() -> shadowOf(list).findIndexOfItemContainingText(NUMBER) == 0));
		assertEquals("", appState.pendingCardNumber);
		// Emptying the in-memory list before `loadCards` proves the card came from the file, not
		// from memory.
		appState.cards.clear();
		appState.loadCards();
		assertEquals(1, appState.cards.size());
		assertEquals(NUMBER, appState.cards.get(0).number);

		// The same card scanned again is not added a second time.
		shadowOf(cards).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		// `pendingCardNumber` empties once the duplicate has been handled, which marks when the
		// file can be re-read.
		assertTrue(TestServer.await(() -> appState.pendingCardNumber.isEmpty()));
		appState.loadCards();
		assertEquals(1, appState.cards.size());
	}

	@Test
	public void deleteAsksFirstThenRewritesTheFile() throws Exception {
		CardActivity cards = openCards(NUMBER, "1111222233334444555");
		ApplicationState appState = CardActivity.getAppState(cards);
		ListView list = (ListView) cards.findViewById(R.id.cardList);

		deleteControl(list, NUMBER).performClick();
		// No leaves both cards in place.
		TestServer.answer(R.id.noBtn);
		assertEquals(2, appState.cards.size());

		deleteControl(list, NUMBER).performClick();
		// The confirmation names the card being deleted.
		assertTrue(TestServer.dialogText(R.id.message).contains(NUMBER));
		TestServer.answer(R.id.yesBtn);
		// Rows are rebuilt after the adapter changes, otherwise the deleted row would still be
		// found.
		shadowOf(list).populateItems();
		// -1 is the shadow's answer for no row containing the text.
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText(NUMBER));
		appState.loadCards();
		assertEquals(1, appState.cards.size());
		assertEquals("1111222233334444555", appState.cards.get(0).number);

		// Deleting the last card leaves no file, so nothing comes back.
		deleteControl(list, "1111").performClick();
		TestServer.answer(R.id.yesBtn);
		appState.loadCards();
		assertEquals(0, appState.cards.size());
	}

	@Test
	public void tappingACardShowsItsBalance() throws Exception {
		CardActivity cards = openCards(NUMBER);
		// The balance endpoint answers the amount as plain text.
		server = new TestServer().reply("balanceUrl", "1250.50");
		// Points the app's sync object at the test server, so later requests are recorded in
		// `server.requests`.
		server.connect(CardActivity.getAppState(cards).serverSync);

		shadowOf((ListView) cards.findViewById(R.id.cardList)).clickFirstItemContainingText(NUMBER);
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog));
		assertTrue(TestServer.dialogText(R.id.message).contains("1250.50"));
		// The last request must carry the tapped card as `cardId`.
		assertTrue(server.requests.get(server.requests.size() - 1).contains("cardId=" + NUMBER));
	}

	@Test
	public void balanceErrorCodesAndAnEmptyReplyShowTheirMessages() throws Exception {
		CardActivity cards = openCards(NUMBER);
		ListView list = (ListView) cards.findViewById(R.id.cardList);
		// Without the test server the request returns "", as in this build.
		shadowOf(list).clickFirstItemContainingText(NUMBER);
		// The argument is the dialog already seen; null means any message dialog counts.
		assertEquals(cards.getString(R.string.card_info_load_error), TestServer.awaitMessageDialog(null));

		server = new TestServer();
		server.connect(CardActivity.getAppState(cards).serverSync);
		// Paired by index with `messages`: -92, -71 and -55 have their own texts, while -10 and
		// the empty reply both show the generic load error.
		String[] replies = { "-92", "-71", "-55", "-10", "" };
		int[] messages = { R.string.pass_not_registered_error, R.string.card_not_registered_error,
				R.string.card_in_stop_list, R.string.card_info_load_error, R.string.card_info_load_error };
		for (int i = 0; i < replies.length; i++) {
			Dialog previous = ShadowDialog.getLatestDialog();
			// Yes closes the dialog left by the previous round, so the wait below can only see a
			// newer one.
			TestServer.answer(R.id.yesBtn);
			assertFalse(previous.isShowing());
			server.reply("balanceUrl", replies[i]);
			shadowOf(list).clickFirstItemContainingText(NUMBER);
			// The reply is the assertion message, so a failure names the code that showed the
			// wrong text.
			assertEquals(replies[i], cards.getString(messages[i]), TestServer.awaitMessageDialog(previous));
		}
	}

	@Test
	public void pointsMapShowsEachTypeWithItsIconZoomsAndLocates() throws Exception {
		// Sale points come from the "alertUrl" field and top-up points from "newsUrl", each as
		// four points close together.
		server = new TestServer()
				.reply("alertUrl", points("Kiosk"))
				.reply("newsUrl", points("Terminal"));
		MainActivity main = TestServer.startApp(server);
		// The four arrays are indexed by `t`: the button that opens the map, the marker title
		// prefix, its icon and the field requested.
		int[] buttons = { R.id.salePointsBtn, R.id.topUpPointsBtn };
		String[] names = { "Kiosk", "Terminal" };
		int[] icons = { R.drawable.onay_icon, R.drawable.terminal_icon };
		String[] fields = { "alertUrl", "newsUrl" };
		ActivityController<MapPOIActivity> screen = null;
		MapPOIActivity poi = null;
		for (int t = 0; t < 2; t++) {
			// Back from the first map to the main screen before opening the second.
			if (screen != null)
				screen.pause().stop().destroy();
			screen = Robolectric.buildActivity(MapPOIActivity.class, started(main, buttons[t]));
			poi = screen.setup().get();
			GoogleMap map = MapPOIActivity.getMap(poi);
			// Four markers, one for each point in the `points` reply.
			assertTrue(TestServer.await(() -> map.getMarkers().size() == 4));
			for (Marker marker : map.getMarkers()) {
				assertTrue(marker.getTitle().startsWith(names[t]));
				assertEquals(icons[t], marker.getIcon().getResourceId());
			}
			// The request path is the field name followed by the city.
			assertTrue(server.requests.contains("/" + fields[t] + "/" + ApplicationState.cityName));
		}

		// Zooming out below the start level groups the four close points into one marker.
		GoogleMap map = MapPOIActivity.getMap(poi);
		TestServer.press(poi, R.string.zoom_out);
		assertTrue(TestServer.await(() -> map.getMarkers().size() == 1));
		// One zoom-out gives 14 and two zoom-ins then give 16, so the step is 1 and the map opened
		// at 15.
		assertEquals(14f, map.getCameraPosition().zoom, 0f);
		// A grouped marker is titled with the number of points it holds.
		assertEquals("4", map.getMarkers().get(0).getTitle());
		TestServer.press(poi, R.string.zoom_in);
		TestServer.press(poi, R.string.zoom_in);
		assertTrue(TestServer.await(() -> map.getMarkers().size() == 4));
		assertEquals(16f, map.getCameraPosition().zoom, 0f);

		// The first fix centres the camera; later fixes only move the marker until "locate me".
		LocationManager lm = (LocationManager) poi.getSystemService(Activity.LOCATION_SERVICE);
		// The first fix must move the camera to it.
		shadowOf(lm).simulateLocation(TestServer.location(43.30, 76.90));
		assertTrue(TestServer.await(() -> new LatLng(43.30, 76.90).equals(map.getCameraPosition().target)));
		shadowOf(lm).simulateLocation(TestServer.location(43.20, 76.80));
		String here = poi.getString(R.string.curr_location);
		assertTrue(TestServer.await(() -> map.getMarkers().stream().anyMatch(m -> here.equals(m.getTitle())
				&& new LatLng(43.20, 76.80).equals(m.getPosition()))));
		// The second fix moved only the current-location marker, not the camera.
		assertEquals(new LatLng(43.30, 76.90), map.getCameraPosition().target);
		TestServer.press(poi, R.string.locate_me);
		assertEquals(new LatLng(43.20, 76.80), map.getCameraPosition().target);

		// A map opened with the location already known shows it at once.
		screen.pause().stop().destroy();
		// No await here: the marker must be there as soon as setup returns.
		MapPOIActivity again = Robolectric.buildActivity(MapPOIActivity.class, started(main, R.id.salePointsBtn)).setup().get();
		assertTrue(MapPOIActivity.getMap(again).getMarkers().stream().anyMatch(m -> here.equals(m.getTitle())
				&& new LatLng(43.20, 76.80).equals(m.getPosition())));
	}

	@Test
	public void flashBoxTogglesTheTorchWhenTheCameraHasOne() throws Exception {
		// Flash support is declared before the scanner opens.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CardActivity cards = openCards();
		cards.findViewById(R.id.scanBtn).performClick();
		ScanBarcodeActivity scan = Robolectric.buildActivity(ScanBarcodeActivity.class,
				shadowOf(cards).getNextStartedActivity()).setup().get();
		Camera camera = ScanBarcodeActivity.getCamera(scan);
		// Torch support is set on the camera before `startPreview`, so it is in place when the
		// surface becomes ready.
		shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
		startPreview(scan);
		CheckBox flash = (CheckBox) scan.findViewById(R.id.flashCheckBox);
		assertEquals(View.VISIBLE, flash.getVisibility());

		flash.performClick();
		// Switching the torch on must not stop the preview.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void scannerTakesOnlyNineteenDigitCodesAndAddCardOnlyNineteenCharacters() throws Exception {
		CardActivity cards = openCards();
		ApplicationState appState = CardActivity.getAppState(cards);
		cards.findViewById(R.id.scanBtn).performClick();
		Intent scanIntent = shadowOf(cards).getNextStartedActivity();
		ScanBarcodeActivity scan = Robolectric.buildActivity(ScanBarcodeActivity.class, scanIntent).setup().get();
		Camera camera = startPreview(scan);
		// A twenty-digit code and a nineteen-character code with letters are both rejected.
		for (String code : new String[] { NUMBER + "0", "96431085033857192AB" }) {
			shadowOf(camera).invokePreviewCallback(frame(code));
			assertFalse(code, scan.isFinishing());
		}

		// A result of another length is not added and stays pending in pendingCardNumber.
		Intent result = new Intent().putExtra("number", "123456789012");
		shadowOf(cards).receiveResult(scanIntent, Activity.RESULT_OK, result);
		// Waits until no dialog is showing, so the state below is read after the result was
		// handled.
		assertTrue(TestServer.await(() -> !(ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing())));
		assertEquals(0, appState.cards.size());
		assertEquals("123456789012", appState.pendingCardNumber);
		// Nothing was added, so no card file was written.
		assertFalse(appState.getFileStreamPath("cards.txt").exists());
	}

	/** Starts the app with the given cards saved earlier and opens the card screen from the main screen. */
	private static CardActivity openCards(String... numbers) {
		ApplicationState app = (ApplicationState) RuntimeEnvironment.getApplication();
		for (String number : numbers)
			app.cards.add(new CardEntry("", number));
		// The cards reach the file and are then cleared from memory, so the screen can only show
		// them by loading the file.
		app.saveCards();
		app.cards.clear();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		CardActivity cards = Robolectric.buildActivity(CardActivity.class, started(main, R.id.cardsBtn)).setup().get();
		// Builds the list rows, which the shadow list does not do by itself.
		shadowOf((ListView) cards.findViewById(R.id.cardList)).populateItems();
		return cards;
	}

	/** The delete control of the row showing the text: the adapter gives it the row position as its id. */
	private static View deleteControl(ListView list, String text) {
		shadowOf(list).populateItems();
		// Finds the row showing the text, then the child whose id equals that row's index.
		return shadowOf(list).findItemContainingText(text).findViewById(shadowOf(list).findIndexOfItemContainingText(text));
	}

	private static Intent started(Activity from, int buttonId) {
		// Clicking the button records the intent it starts, which the caller uses to build the
		// next screen.
		from.findViewById(buttonId).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/** The surface becomes ready, as the system reports it to the holder's callbacks; returns the open camera. */
	private static Camera startPreview(ScanBarcodeActivity scan) {
		Surface surface = new Surface(new SurfaceTexture(false));
		// A proxy holder answers `getSurface` with a real Surface and returns null for every other
		// method.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
		SurfaceView view = (SurfaceView) scan.findViewById(R.id.cameraPreview);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceChanged(holder, 0, 640, 480);
		Camera camera = ScanBarcodeActivity.getCamera(scan);
		assertNotNull(camera);
		return camera;
	}

	/** An NV21 preview frame of the default preview size showing the code as a Code 128 barcode. */
	private static byte[] frame(String code) {
		// Encodes the code as a 640x480 bit matrix, matching the frame size.
		BitMatrix bits = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 640, 480);
		// NV21 holds 640*480 luminance bytes followed by half as many chroma bytes: 307200 * 3 / 2
		// = 460800.
		byte[] data = new byte[640 * 480 * 3 / 2];
		// All bytes start at 255, so the picture is white.
		Arrays.fill(data, (byte) 255);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				if (bits.get(x, y))
					data[y * 640 + x] = 0;
		return data;
	}

	private static String points(String name) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < 4; i++)
			json.append(i == 0 ? "" : ",").append("{\"N\":\"").append(name).append(' ').append(i)
					.append("\",\"Y\":").append(43.2501 + i * 0.001).append(",\"X\":").append(76.9301 + i * 0.001).append('}');
		return json.append(']').toString();
	}
}
