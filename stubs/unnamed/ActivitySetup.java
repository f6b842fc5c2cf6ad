// Stand-in for the Google Maps initializer the POI map screen calls before using its MapView; nothing to set up here.
package unnamed;

import android.app.Activity;

/**
 * Prepares the map library for an activity.
 */
public final class ActivitySetup {
    private ActivitySetup() {
    }

    public static void apply(Activity activity) {
    }
}
