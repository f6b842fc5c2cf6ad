/*
 * A click handler that commits the edited scheme. It clears the selected route id, saves routes,
 * clears the activity's changed state, dismisses the dialog, reports it closed, then opens the
 * main activity. Saving happens before leaving, unlike the discard handler.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeStoreRouteListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public SchemeStoreRouteListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        SchemeActivity.getAppState(activity).clearSelectedRouteId();
        SchemeActivity.getAppState(activity).saveRoutes();
        SchemeActivity.clearChanged(activity);
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
        SchemeActivity.openMainActivity(activity);
    }
}
