// Stand-in for the Google Maps initializer the POI map screen calls before using its MapView; nothing to set up here.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Prepares the map library for an activity.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
