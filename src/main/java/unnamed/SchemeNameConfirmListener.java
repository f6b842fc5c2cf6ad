/*
 * A click handler that writes the edit dialog's text as the stop name through
 * SchemeActivity.writeStopName. It reads the text before dismissing the dialog, then reports the
 * dialog closed.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeNameConfirmListener implements View.OnClickListener {
    private final EditTextDialog dialog;
    private SchemeActivity activity;

    public SchemeNameConfirmListener (SchemeActivity parent, EditTextDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        SchemeActivity.writeStopName(activity, dialog.getText());
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
    }
}
