package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

/**
 * Adds the current stop to the selected route; with no selected route only the dialog is closed.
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
        // Without a selected route there is no route id to pass, so the stop is not added.
        if (SchemeActivity.getApplicationState(activity).selectedRoute != null)
            SchemeActivity.addStopOf(activity, SchemeActivity.getApplicationState(activity).selectedRoute.routeId, SchemeActivity.getStopId(activity));
        dialog.dismiss();
        SchemeActivity.clearDialogFlag(activity);
    }
}
