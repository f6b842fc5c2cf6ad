/*
 * Click handler for a TwoButtonDialog in SchemeActivity. It adds the activity's current stop with
 * route id 0, then dismisses the dialog and marks it closed in the activity.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeConfirmListener implements View.OnClickListener {

	private SchemeActivity activity;
	private final TwoButtonDialog dialog;
	
	public SchemeConfirmListener(SchemeActivity activity, TwoButtonDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		SchemeActivity.addRouteStop(activity, 0, SchemeActivity.getStopId(activity));
		dialog.dismiss();
    	SchemeActivity.setDialogClosed(activity);
	}
};
