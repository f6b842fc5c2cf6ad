/*
 * On click, dismisses the given dialog and then sets the shared state's stopNotificationShown flag
 * back to false.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.ApplicationState;

public final class ClearFlagListener implements View.OnClickListener {
	private final TwoButtonDialog dialog;
	private ApplicationState state;

	public ClearFlagListener(ApplicationState applicationState,
			TwoButtonDialog twoButtonDialog) {
		this.state = applicationState;
		this.dialog = twoButtonDialog;
	}

	public final void onClick(View aView) {
		this.dialog.dismiss();
		this.state.stopNotificationShown = false;
	}
}
