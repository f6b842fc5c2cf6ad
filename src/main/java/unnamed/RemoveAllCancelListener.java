/*
 * On click, removes the selected stop from the selected route only, then dismisses the dialog and
 * clears the activity's dialog flag.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

public final class RemoveAllCancelListener implements View.OnClickListener {
    private MapActivity activity;
    private final TwoButtonDialog dialog;

    public RemoveAllCancelListener(MapActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The removal needs both a selected route and a selected stop; if either is null, only the
        // dialog is closed.
        if (MapActivity.getAppState(activity).selectedRoute != null && MapActivity.getAppState(activity).selectedStop != null) {
            MapActivity.removeStopFor(activity, MapActivity.getAppState(activity).selectedRoute.routeId, MapActivity.getAppState(activity).selectedStop.id);
        }
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
    }
}
