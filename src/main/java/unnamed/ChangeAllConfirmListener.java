/*
 * Handles a dialog click by calling changeDirectionFor with route id 0 instead of a single route's
 * id, then dismisses the dialog and clears the activity's dialog flag.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

public final class ChangeAllConfirmListener implements View.OnClickListener {
    private MapActivity activity;
    private final TwoButtonDialog dialog;

    public ChangeAllConfirmListener(MapActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MapActivity.changeDirectionFor(activity, 0);
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
    }
}
