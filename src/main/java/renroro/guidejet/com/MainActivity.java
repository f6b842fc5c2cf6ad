package renroro.guidejet.com;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import unnamed.LanguageReloadActivity;
import unnamed.ServerMessageReceiver;
import unnamed.ServerSyncTask;

/**
 * Home screen and launcher: loads the saved state, starts the server sync, opens every feature and
 * chooses the language and the city.
 */
public class MainActivity extends LanguageReloadActivity {

    private ApplicationState appState = null;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives messages while this
     * screen is in front.
     */
    private BroadcastReceiver messageReceiver = new ServerMessageReceiver(this);

    public static ApplicationState getAppState(MainActivity activity) {
        return activity.appState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appState = (ApplicationState) getApplicationContext();
        // Done once per process (the screen is restarted on a language change) and before the
        // layout is set, so the saved language already applies to this screen.
        if (appState.serverSync == null) {
            appState.loadSettings();
            appState.loadRoutes();
            appState.loadBookmarks();
            appState.loadCards();
            appState.loadStats();
            // Created after loadSettings, since it is given the saved wifiOnly setting.
            appState.serverSync = new ServerSyncTask(getResources(), this, appState.wifiOnly);
            appState.serverSync.startSync();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here, not in onCreate, so an orientation chosen in Settings applies on the way back.
        setRequestedOrientation(appState.screenOrientation);
        // The same action string that MessageReceiver checks.
        registerReceiver(messageReceiver, new IntentFilter("renroro.guidejet.com.message"));
    }

    // route catalogue
    public void openRoutes(View v) {
        Intent launcher = new Intent(this, RoutesActivity.class);
        launcher.putExtra("mode", ApplicationState.MODE_ROUTE_INFO);
        startActivityForResult(launcher, 0);
    }

    // live tracking of the stored routes in the preferred view, or choose routes to track first
    public void openTracking(View v) {
        if (appState.routes.size() > 0) {
            // A trackingView of 0 picks the scheme view; any other value picks the map.
            if (appState.trackingView == 0) {
                startActivityForResult(new Intent(this, SchemeActivity.class), 0);
            } else {
                startActivityForResult(new Intent(this, MapActivity.class), 0);
            }
        } else {
            Intent launcher = new Intent(this, RoutesActivity.class);
            // With no stored routes, the list opens with mode 0 instead of MODE_ROUTE_INFO.
            launcher.putExtra("mode", 0);
            startActivityForResult(launcher, 0);
        }
    }

    public void openSchedule(View v) {
        startActivity(new Intent(this, PickStopActivity.class));
    }

    public void openNavigation(View v) {
        startActivity(new Intent(this, NavigationActivity.class));
    }

    public void openCards(View v) {
        startActivity(new Intent(this, CardActivity.class));
    }

    // card sale points
    public void openSalePoints(View v) {
        Intent launcher = new Intent(this, MapPOIActivity.class);
        launcher.putExtra("type", 1);
        startActivity(launcher);
    }

    // top-up terminals
    public void openTopUpPoints(View v) {
        Intent launcher = new Intent(this, MapPOIActivity.class);
        launcher.putExtra("type", 2);
        startActivity(launcher);
    }

    public void openSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void chooseLanguage(View v) {
        int id = v.getId();
        // Any id other than langEn and langKz selects "ru".
        if (id == R.id.langEn) {
            appState.setLanguage(this, "en");
        } else if (id == R.id.langKz) {
            appState.setLanguage(this, "kz");
        } else {
            appState.setLanguage(this, "ru");
        }
        // Saved after the change so the chosen language is loaded by loadSettings on the next
        // start.
        appState.saveSettings();
    }

    public void chooseCity(View v) {
        // Any view other than cityShymkent selects the Almaty alias.
        String city = getString(v.getId() == R.id.cityShymkent ? R.string.shymkentAlias : R.string.almatyAlias);
        // Tapping the current city keeps the cached lists.
        if (!city.equals(ApplicationState.cityName)) {
            ApplicationState.cityName = city;
            // The cached route lists belong to the other city, as setLanguage clears them for the
            // other language.
            appState.resetLists();
            // Route details are cleared too, so details loaded for the previous city are not
            // reused.
            appState.routeDetails.clear();
        }
    }
}
