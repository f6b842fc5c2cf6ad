/*
 * Closes the dialog and clears the dialog flag, then opens the main screen without saving routes,
 * unlike StoreRouteListener, which saves first.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

public final class DiscardRouteListener implements View.OnClickListener {
    private MapActivity activity;
    private final TwoButtonDialog dialog;

    public DiscardRouteListener(MapActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
        MapActivity.openMainScreenFor(activity);
    }
}
