package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

/**
 * Clears the current stop as control stop on the selected route only; with no selected route only
 * the dialog is closed.
 */
public final class SchemeRouteSelectListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public SchemeRouteSelectListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        // Without a selected route there is no route id to pass, so the stop is not cleared.
        if (SchemeActivity.getAppState(activity).selectedRoute != null)
            SchemeActivity.removeRouteStop(activity, SchemeActivity.getAppState(activity).selectedRoute.routeId, SchemeActivity.getStopId(activity));
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
    }
}
