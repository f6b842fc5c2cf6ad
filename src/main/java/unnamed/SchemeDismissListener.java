/*
 * A click handler that dismisses an edit-text dialog. It then reports to the SchemeActivity that
 * its dialog is closed, without using the entered text.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeDismissListener implements View.OnClickListener {
    private final EditTextDialog dialog;
    private SchemeActivity activity;

    public SchemeDismissListener(SchemeActivity parent, EditTextDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
    }
}
