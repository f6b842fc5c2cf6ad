/*
 * A click handler that only dismisses the given edit-text dialog and has no other effect.
 */
package unnamed;

import android.view.View;

public final class SchemeDialogCloseListener implements View.OnClickListener {
    private final EditTextDialog dialog;

    public SchemeDialogCloseListener (EditTextDialog theDialog) {
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
