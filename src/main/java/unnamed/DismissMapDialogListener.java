/*
 * Closes the dialog and clears the activity's dialog flag without changing the map; the flag reset
 * is what sets it apart from DismissClickListener.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

public final class DismissMapDialogListener implements View.OnClickListener {
    private MapActivity activity;
    private final TwoButtonDialog dialog;

    public DismissMapDialogListener(MapActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
    }
}
