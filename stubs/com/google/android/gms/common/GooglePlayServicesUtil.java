// Stand-in for Google Play services' availability check: reports the services present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks that the map services are available.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, unlike the real device check.
        return ConnectionResult.SUCCESS;
    }

    /** No dialog: the services are always present here. */
    public static Dialog getErrorDialog(int status, Activity activity) {
        return null;
    }
}
