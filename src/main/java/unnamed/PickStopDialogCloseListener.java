/*
 * A click handler that only dismisses the given two-button dialog and has no other effect.
 */
package unnamed;

import android.view.View;

public final class PickStopDialogCloseListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;

    public PickStopDialogCloseListener (TwoButtonDialog theDialog) {
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
