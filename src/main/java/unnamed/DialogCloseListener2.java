package unnamed;

import android.view.View;

/**
 * Closes a two-button dialog and does nothing else.
 */
public final class DialogCloseListener2 implements View.OnClickListener {
    private final TwoButtonDialog dialog;

    public DialogCloseListener2 (TwoButtonDialog theDialog) {
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
