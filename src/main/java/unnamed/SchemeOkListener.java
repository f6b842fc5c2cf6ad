/*
 * Click handler for a TwoButtonDialog in SchemeActivity. It adds the current stop under the
 * selected route's id, then dismisses the dialog and marks it closed in the activity.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.SchemeActivity;

public final class SchemeOkListener implements View.OnClickListener {

	private SchemeActivity activity;
	private final TwoButtonDialog dialog;
	
	public SchemeOkListener(SchemeActivity activity, TwoButtonDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
    	
		// When no route is selected, nothing is added, but the dialog still closes.
		if (SchemeActivity.getAppState(activity).selectedRoute != null) {
			SchemeActivity.addRouteStop(activity, SchemeActivity.getAppState(activity).selectedRoute.routeId, SchemeActivity.getStopId(activity));
    	}
    	
		dialog.dismiss();
    	SchemeActivity.setDialogClosed(activity);
	}
};
