/*
 * Dismisses the dialog, then asks the navigation activity to display the map if one is available;
 * unlike the map dialog listeners, it clears no dialog flag.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.NavigationActivity;

public final class ShowRouteClickListener implements View.OnClickListener {
    private NavigationActivity activity;
    private final TwoButtonDialog dialog;

    public ShowRouteClickListener(NavigationActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        NavigationActivity.displayMapIfAvailable(activity);
    }
}
