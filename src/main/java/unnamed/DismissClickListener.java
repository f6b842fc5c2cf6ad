/*
 * Dismisses its dialog and does nothing else; unlike the map dialog listeners, it touches no
 * activity flag.
 */
package unnamed;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    private final TwoButtonDialog dialog;

    public DismissClickListener(TwoButtonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
