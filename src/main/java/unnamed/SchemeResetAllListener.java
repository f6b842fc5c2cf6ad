package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

/**
 * Clears the selected route, saves routes and the changed flag, then returns to the main activity.
 */
public final class SchemeResetAllListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public SchemeResetAllListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        // Saving comes after clearing, so the stored routes no longer carry the selection.
        SchemeActivity.getApplicationState(activity).clearSelectedRouteId();
        SchemeActivity.getApplicationState(activity).saveRoutes();
        SchemeActivity.clearChangedFlag(activity);
        dialog.dismiss();
        SchemeActivity.clearDialogFlag(activity);
        SchemeActivity.openMainActivity(activity);
    }
}
