// Stand-in for Google Play services' availability check: reports the services present.
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Checks that the map services are available.
 */
public final class PlayServicesHelper {
    private PlayServicesHelper() {
    }

    public static int checkAvailability(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No dialog: the services are always present here. */
    public static Dialog getErrorDialog(int status, Activity activity) {
        return null;
    }
}
