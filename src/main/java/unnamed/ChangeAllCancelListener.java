/*
 * Handles a dialog click by reversing the direction of the selected route only, passing its route
 * id to changeDirectionFor, then closes the dialog and clears the activity's dialog flag.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

public final class ChangeAllCancelListener implements View.OnClickListener {
    private MapActivity activity;
    private final TwoButtonDialog dialog;

    public ChangeAllCancelListener(MapActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // With no selected route, no direction is changed, but the dialog is still closed.
        if (MapActivity.getAppState(activity).selectedRoute != null) {
            MapActivity.changeDirectionFor(activity, MapActivity.getAppState(activity).selectedRoute.routeId);
        }
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
    }
}
