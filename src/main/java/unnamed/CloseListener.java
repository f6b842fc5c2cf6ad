/*
 * Click listener that just dismisses the two-button dialog passed to it.
 */
package unnamed;

import android.view.View;

public final class CloseListener implements View.OnClickListener {
	private final TwoButtonDialog dialog;

	public CloseListener(TwoButtonDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
