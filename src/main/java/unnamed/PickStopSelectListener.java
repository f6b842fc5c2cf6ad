/*
 * A click handler that confirms a stop deletion. It deletes the bookmark at the index fixed at
 * construction through PickStopActivity, then dismisses the dialog.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.PickStopActivity;

public final class PickStopSelectListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private final int stopIndex;
    private PickStopActivity activity;

    public PickStopSelectListener (PickStopActivity parent, int index, TwoButtonDialog theDialog) {
        activity = parent;
        stopIndex = index;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        // The delete runs before the dismiss, so the bookmark is removed by the time the dialog
        // closes.
        PickStopActivity.deleteBookmark(activity, stopIndex);
        dialog.dismiss();
    }
}
