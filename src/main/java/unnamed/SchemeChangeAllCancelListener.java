/*
 * A click handler that calls changeRouteDir only for the currently selected route, passing its
 * routeId. It then dismisses the dialog and reports it closed to the SchemeActivity.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeChangeAllCancelListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public SchemeChangeAllCancelListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        // With no selected route, changeRouteDir is not called; the dialog still closes and is
        // reported closed.
        if (SchemeActivity.getAppState(activity).selectedRoute != null)
            SchemeActivity.changeRouteDir(activity, SchemeActivity.getAppState(activity).selectedRoute.routeId);
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
    }
}
