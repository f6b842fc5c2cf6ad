/*
 * A click handler that deletes the activity's selected route through SchemeActivity. It then
 * dismisses the two-button dialog and reports the dialog closed, in that order.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeDeleteRouteListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public SchemeDeleteRouteListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        SchemeActivity.deleteSelectedRoute(activity);
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
    }
}
