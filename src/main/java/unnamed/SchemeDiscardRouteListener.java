/*
 * A click handler that leaves the scheme screen without saving. It dismisses the dialog, reports
 * it closed, then opens the main activity. Unlike the store handler, it never calls saveRoutes.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeDiscardRouteListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public SchemeDiscardRouteListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
        SchemeActivity.openMainActivity(activity);
    }
}
