/*
 * Starts the main screen under Robolectric and waits for the server sync it creates to stop
 * without raising a dialog. It then clicks each of the eight main-screen buttons and checks which
 * activity the started intent names.
 */
package renroro.guidejet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ServerSyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsStateSyncsQuietlyAndEachEntryOpensItsScreen() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// getAppState returns the app's shared ApplicationState, and a non-null serverSync shows
		// that starting the screen created the sync.
		ApplicationState appState = MainActivity.getAppState(activity);
		ServerSyncTask sync = appState.serverSync;
		assertNotNull(sync);

		// The sync ends at the hidden strings: stopped, no crash, no dialog.
		Field stopped = ServerSyncTask.class.getDeclaredField("stopped");
		// stopped is private to ServerSyncTask and is read by reflection, so renaming that field
		// makes getDeclaredField throw here.
		stopped.setAccessible(true);
		// The sync runs off the test thread, so this polls up to 500 times at 10 ms each, about
		// five seconds at most.
		for (int i = 0; i < 500 && !stopped.getBoolean(sync); i++) {
			Thread.sleep(10);
		}
		// Flushing the main looper runs anything the sync posted, such as a dialog, before
		// asserting that none appeared.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stopped.getBoolean(sync));
		assertNull(ShadowDialog.getLatestDialog());

		int[] buttons = { R.id.routesBtn, R.id.trackBtn, R.id.scheduleBtn, R.id.navigationBtn,
				R.id.cardsBtn, R.id.salePointsBtn, R.id.topUpPointsBtn, R.id.settingsBtn };
		// Matches buttons by index: routes and track both open RoutesActivity, and sale points and
		// top-up points both open MapPOIActivity.
		Class<?>[] screens = { RoutesActivity.class, RoutesActivity.class, PickStopActivity.class,
				NavigationActivity.class, CardActivity.class, MapPOIActivity.class,
				MapPOIActivity.class, SettingsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			((Button) activity.findViewById(buttons[i])).performClick();
			// getNextStartedActivity consumes the intent it returns, so each turn of the loop sees
			// only its own click's intent.
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}
}
