package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

/** Confirm button of the map's rename dialog: renames the stop, dismisses and clears the dialog flag. */
public final class WriteNameConfirmListener implements View.OnClickListener {
    private final EditTextDialog dialog;
    private MapActivity activity;

    public WriteNameConfirmListener (MapActivity parent, EditTextDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        // The text is read before dismiss, so renameStop gets what was typed; empty or duplicate
        // names are not checked here.
        MapActivity.renameStop(activity, dialog.getText());
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
    }
}
