package unnamed;

import android.view.View;

import renroro.guidejet.com.MapActivity;

/** Cancel button of the map's rename dialog: dismisses and clears the dialog flag. */
public final class WriteNameCancelListener implements View.OnClickListener {
    private final EditTextDialog dialog;
    private MapActivity activity;

    public WriteNameCancelListener(MapActivity parent, EditTextDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        // Nothing is renamed; the typed text is dropped, and the flag is cleared only after
        // dismissing.
        dialog.dismiss();
        MapActivity.clearDialogFlag(activity);
    }
}
