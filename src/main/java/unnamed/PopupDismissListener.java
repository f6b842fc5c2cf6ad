/*
 * A click handler that dismisses a two-button dialog. It then reports to the SchemeActivity that
 * its dialog is closed, so the activity's dialog state matches the screen.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class PopupDismissListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public PopupDismissListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
    }
}
