package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

/**
 * Clears the current stop as control stop on all routes (route id 0), then dismisses the dialog
 * and clears the dialog flag.
 */
public final class SchemeRouteClearListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public SchemeRouteClearListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        SchemeActivity.removeRouteStop(activity, 0, SchemeActivity.getStopId(activity));
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
    }
}
