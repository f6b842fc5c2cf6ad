/*
 * Clears the map through the activity when the dialog button is clicked, then dismisses the dialog
 * and clears the activity's dialog flag, in that order.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

public final class ClearMapDialogListener implements View.OnClickListener {
    private MapActivity activity;
    private final TwoButtonDialog dialog;

    public ClearMapDialogListener(MapActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MapActivity.clearMapFor(activity);
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
    }
}
