package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

/**
 * Adds the current stop with route id 0, then dismisses the dialog and clears the dialog flag.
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
        SchemeActivity.addStopOf(activity, 0, SchemeActivity.getStopId(activity));
        dialog.dismiss();
        SchemeActivity.clearDialogFlag(activity);
    }
}
