/*
 * A click handler that calls StaticMapActivity.flipDirection before dismissing the two-button
 * dialog. Closing through this button therefore flips the direction exactly once.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.StaticMapActivity;

public final class StaticMapCloseListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private StaticMapActivity activity;

    public StaticMapCloseListener (StaticMapActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        StaticMapActivity.flipDirection(activity);
        dialog.dismiss();
    }
}
