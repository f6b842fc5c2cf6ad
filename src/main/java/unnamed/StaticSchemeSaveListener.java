/*
 * A click handler that passes the edit dialog's text to StaticSchemeActivity.renameStop, then
 * dismisses the dialog. The text is read before the dismiss, and no dialog-closed state is
 * reported here.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.StaticSchemeActivity;

public final class StaticSchemeSaveListener implements View.OnClickListener {
    private final EditTextDialog dialog;
    private StaticSchemeActivity activity;

    public StaticSchemeSaveListener (StaticSchemeActivity parent, EditTextDialog theDialog) {
        activity = parent;
        dialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        StaticSchemeActivity.renameStop(activity, dialog.getText());
        dialog.dismiss();
    }
}
