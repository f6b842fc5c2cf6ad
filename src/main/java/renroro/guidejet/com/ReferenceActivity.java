/*
 * Shows the selected route's name, end stops and provider contact details, and opens the route's
 * map or scheme. Each button opens its screen at once when forwardShape has entries. Otherwise it
 * sets mapRequested and starts RouteInfoLoadTask, so the flag, read through isMapRequested,
 * records which button started the load. The map button first checks that Google Play services is
 * available.
 */
package renroro.guidejet.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import unnamed.LanguageReloadActivity;
import unnamed.RouteInfoLoadTask;

public class ReferenceActivity extends LanguageReloadActivity {

    private ApplicationState appState = null;
    private boolean mapRequested = false;

    // accessors used by the route info loading task
    public static ApplicationState getAppState(ReferenceActivity activity) {
        return activity.appState;
    }

    public static void reset(ReferenceActivity activity) {
        activity.resetState();
    }

    public static boolean isMapRequested(ReferenceActivity activity) {
        return activity.mapRequested;
    }

    private void resetState() {
        ApplicationState.placeholder();
    }

    public void displayMap(View v) {
        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS goes to the library's error dialog. When that gives null,
        // a plain error message is shown instead.
        if (availability == ConnectionResult.SUCCESS) {
            if (!appState.selectedRoute.forwardShape.isEmpty()) {
                startActivity(new Intent(this, StaticMapActivity.class));
            } else {
                // The flag must be set before execute, because both buttons share it.
                mapRequested = true;
                new RouteInfoLoadTask(this, this).execute();
            }
        } else {
            Dialog d = GooglePlayServicesUtil.getErrorDialog(availability, this);
            if (d != null) {
                d.show();
            } else {
                ApplicationState.showMessageDialog(this, R.string.error, R.string.no_google_play_services);
            }
        }
    }

    // отображаем схему
    public void displayScheme(View v) {
        if (!appState.selectedRoute.forwardShape.isEmpty()) {
            Intent launcher = new Intent(this, StaticSchemeActivity.class);
            startActivity(launcher);
        } else {
            // False marks this load as started from the scheme button.
            mapRequested = false;
            new RouteInfoLoadTask(this, this).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reference);
        appState = (ApplicationState) getApplicationContext();
        try {
            this.setRequestedOrientation(appState.screenOrientation);
            // Without a selected route the text fields keep their layout values. The provider
            // fields are filled only when the route has a style.
            if (appState.selectedRoute != null) {
                ((TextView) findViewById(R.id.routeName)).setText(appState.selectedRoute.routeName);
                ((TextView) findViewById(R.id.endStopA)).setText(appState.selectedRoute.startStopName);
                ((TextView) findViewById(R.id.endStopB)).setText(appState.selectedRoute.endStopName);
                if (appState.selectedRoute.style != null) {
                    ((TextView) findViewById(R.id.providerName)).setText(appState.selectedRoute.style.name);
                    ((TextView) findViewById(R.id.providerPhone)).setText(appState.selectedRoute.style.phone);
                    ((TextView) findViewById(R.id.providerEmail)).setText(appState.selectedRoute.style.email);
                }
            }
        } catch (Exception ex) {
            ex.toString();
            resetState();
        }
    }
}
