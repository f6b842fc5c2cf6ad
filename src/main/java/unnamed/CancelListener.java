/*
 * Click listener whose only action is to dismiss the two-button dialog it was given.
 */
package unnamed;

import android.view.View;

public final class CancelListener implements View.OnClickListener {
	private final TwoButtonDialog dialog;

	public CancelListener(TwoButtonDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
