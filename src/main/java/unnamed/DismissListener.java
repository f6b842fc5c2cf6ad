/*
 * Click listener that dismisses its two-button dialog and does nothing else.
 */
package unnamed;

import android.view.View;

public final class DismissListener implements View.OnClickListener {
	private final TwoButtonDialog dialog;
	
	public DismissListener(TwoButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
	}
}
