/*
 * Clears the selected route id and saves the routes, then clears the route-dirty mark and the
 * dialog flag. It then closes the dialog and opens the main screen, unlike DiscardRouteListener,
 * which leaves without saving.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

public final class StoreRouteListener implements View.OnClickListener {
    private MapActivity activity;
    private final TwoButtonDialog dialog;

    public StoreRouteListener(MapActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MapActivity.getAppState(activity).clearSelectedRouteId();
        MapActivity.getAppState(activity).saveRoutes();
        MapActivity.clearRouteDirty(activity);
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
        MapActivity.openMainScreenFor(activity);
    }
}
