/*
 * A click handler that calls changeRouteDir with route id 0 rather than a selected route's id. The
 * cancel counterpart passes the selected route's id instead. Afterwards it dismisses the dialog
 * and reports it closed.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeChangeAllConfirmListener implements View.OnClickListener {
    private final TwoButtonDialog dialog;
    private SchemeActivity activity;

    public SchemeChangeAllConfirmListener(SchemeActivity parent, TwoButtonDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        SchemeActivity.changeRouteDir(activity, 0);
        dialog.dismiss();
        SchemeActivity.setDialogClosed(activity);
    }
}
