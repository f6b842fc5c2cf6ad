/*
 * Loads the details of the app state's selected route in the background and shows the result.
 * onPreExecute first shows a progress dialog that cannot be cancelled. doInBackground fetches the
 * route JSON through serverSync and parses it into selectedRoute with loadFromJson. onPostExecute
 * then dismisses the dialog and opens either the map or the scheme view, or shows an error dialog
 * when loading failed.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.R;
import renroro.guidejet.com.ReferenceActivity;

public final class RouteInfoLoadTask extends AsyncTask {

	public RouteInfoLoadTask(ReferenceActivity activity, Activity context) {
		this.routeActivity = activity;
		this.context = context;
		this.progressDialog = new ProgressDialog(this.context, R.style.ProgressDialog);
	}
	
	private Boolean loadRouteInfo() {
		Boolean result = false;
		try {
		    // Passing routeFromMap true makes loadFromJson keep the routeId and routeName already
		    // set on selectedRoute; a null or empty response leaves the result false.
		    String str = ReferenceActivity.getAppState(routeActivity).serverSync.fetchRouteDetails(ApplicationState.cityName, ReferenceActivity.getAppState(routeActivity).selectedRoute.routeId, ReferenceActivity.getAppState(routeActivity).languageIndex);
			if (str!=null && str.length()>0) {
				result = ReferenceActivity.getAppState(routeActivity).selectedRoute.loadFromJson(str, context.getResources().getString(R.string.unknown_stop), true, ReferenceActivity.getAppState(routeActivity).stopNames);
			}
		} catch (Exception ex) {
			// After reset the method still returns false, so onPostExecute also shows the error
			// dialog.
			ReferenceActivity.reset(routeActivity);
		}
		return result;
	}
	
	@Override
	protected final Object doInBackground(Object... args0) {
		return loadRouteInfo();
	}

	@Override
	protected final void onPostExecute(Object result) {
	    Boolean bool = (Boolean)result;
	    try {
	        if (progressDialog.isShowing()) {
	            progressDialog.dismiss();
	        }
	        if (bool) {
	        	// isMapRequested chooses between displayMap and displayScheme; each is called with
	        	// null.
	        	if (ReferenceActivity.isMapRequested(routeActivity)) {
	        		routeActivity.displayMap(null);
	        	} else {
	        		routeActivity.displayScheme(null);
	        	}
	        } else {
	            ReferenceActivity.getAppState(routeActivity);
	            ApplicationState.showMessageDialog(context, R.string.error, R.string.route_info_load_error);
	        }
	    } catch (Exception ex) {
	    	ReferenceActivity.reset(routeActivity);
	    }
	}

	@Override
	protected final void onPreExecute() {
	    // Not cancellable, so the dialog stays until onPostExecute dismisses it.
	    progressDialog.setCancelable(false);
	    progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
	    progressDialog.setMessage(context.getResources().getString(R.string.loading));
	    progressDialog.show();
	}

	private Activity context;
	private ProgressDialog progressDialog;
	private ReferenceActivity routeActivity;
}
