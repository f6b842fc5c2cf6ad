package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

/**
 * Counterpart of RemoveAllCancelListener that needs only a selected stop, not a selected route.
 */
public final class RemoveAllConfirmListener implements View.OnClickListener {
    private MapActivity activity;
    private final TwoButtonDialog dialog;

    public RemoveAllConfirmListener(MapActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Passes 0 as the route id with the selected stop's id; with no selected stop only the
        // dialog is closed.
        if (MapActivity.getAppState(activity).selectedStop != null) {
            MapActivity.removeStopFor(activity, 0, MapActivity.getAppState(activity).selectedStop.id);
        }
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
    }
}
