/*
 * Dismisses the stored two-button dialog on any click, ignoring the clicked view.
 */
package unnamed;

import android.view.View;

public final class DialogCloseListener implements View.OnClickListener {
	private final TwoButtonDialog dialog;

	public DialogCloseListener(TwoButtonDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View aView) {
		this.dialog.dismiss();
	}
}
