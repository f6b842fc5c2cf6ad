/*
 * Loads the stop list of the selected route in the background, then picks the next screen from the
 * caller and the mode. doInBackground fetches and parses into the selected route object itself.
 * onPostExecute sets the activity result and, on success, registers the route in the shared route
 * maps. It then opens a follow-up screen or finishes. A loading dialog that cannot be cancelled
 * covers the whole run.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.MapActivity;
import renroro.guidejet.com.R;
import renroro.guidejet.com.ReferenceActivity;
import renroro.guidejet.com.RoutesActivity;
import renroro.guidejet.com.SchemeActivity;
import renroro.guidejet.com.StaticSchemeActivity;

public final class StopLookupTask extends AsyncTask {
	private Activity activity;
	private ProgressDialog progressDialog;
	private RoutesActivity routesActivity;

	public StopLookupTask(RoutesActivity ref, Activity activity) {
		this.routesActivity = ref;
		this.activity = activity;
		this.progressDialog = new ProgressDialog(activity, R.style.ProgressDialog);
	}

	/**
	 * For a non-empty response, returns loadFromJson's result, passing the localised unknown-stop
	 * name and the shared stopNames. No selected route, an empty response or an exception gives
	 * false, and an exception also calls resetState.
	 */
	private Boolean lookupStop() {
		if (RoutesActivity.getAppState(this.routesActivity).selectedRoute != null) {
			try {
				String stopsStr = RoutesActivity.getAppState(this.routesActivity).serverSync.fetchRouteDetails(ApplicationState.cityName, RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId, RoutesActivity.getAppState(this.routesActivity).languageIndex);
				if (stopsStr != null && stopsStr.length() > 0) {
					return RoutesActivity.getAppState(this.routesActivity).selectedRoute.loadFromJson(stopsStr, this.activity.getResources().getString(R.string.unknown_stop), true, RoutesActivity.getAppState(this.routesActivity).stopNames);
				}
			} catch (Exception e) {
				this.routesActivity.resetState();
			}
		}

		return false;
	}

	@Override
	protected final Object doInBackground(Object[] p) {
		return this.lookupStop();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

		// RESULT_OK marks a loaded route and RESULT_FIRST_USER a failure, so the caller can tell
		// the two apart.
		if (success) {
			this.activity.setResult(Activity.RESULT_OK);
		} else {
			this.activity.setResult(Activity.RESULT_FIRST_USER);
		}

		// When started from MainActivity, matched by short class name, the task opens the next
		// screen itself instead of finishing.
		if (this.activity.getCallingActivity() != null && this.activity.getCallingActivity().getShortClassName().equals(".MainActivity")) {
			// Route-info mode goes straight to the reference screen and does not register the
			// route.
			if (RoutesActivity.getMode(this.routesActivity) == ApplicationState.MODE_ROUTE_INFO) {
				this.routesActivity.startActivity(new Intent(this.activity, ReferenceActivity.class));
			} else {
				// On success the route is appended to routes once, keyed by routeId, and gets a
				// paint first if it has none. It becomes the selected id and is stored in
				// routeDetails, which is created on first use. If routes is null, only the append
				// is skipped.
				if (RoutesActivity.getAppState(this.routesActivity).selectedRoute != null && success) {
					if (RoutesActivity.getAppState(this.routesActivity).routes != null && RoutesActivity.getAppState(this.routesActivity).routes.indexOfKey(RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId) < 0) {
						if (RoutesActivity.getAppState(this.routesActivity).selectedRoute.paint == null) {
							RoutesActivity.getAppState(this.routesActivity).selectedRoute.paint = RoutesActivity.getAppState(this.routesActivity).createRoutePaint();
						}

						RoutesActivity.getAppState(this.routesActivity).routes.append(RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId, RoutesActivity.getAppState(this.routesActivity).selectedRoute);
					}

					RoutesActivity.getAppState(this.routesActivity).selectedRouteId = RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId;
					if (RoutesActivity.getAppState(this.routesActivity).routeDetails == null) {
						RoutesActivity.getAppState(this.routesActivity).routeDetails = new SparseArray();
					}

					RoutesActivity.getAppState(this.routesActivity).routeDetails.put(RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId, RoutesActivity.getAppState(this.routesActivity).selectedRoute);
				}

				// trackingView 0 opens the schematic view, any other value opens the map.
				if (RoutesActivity.getAppState(this.routesActivity).trackingView == 0) {
					this.routesActivity.startActivityForResult(new Intent(this.activity, SchemeActivity.class), 0);
				} else {
					this.routesActivity.startActivityForResult(new Intent(this.activity, MapActivity.class), 0);
				}
			}
		} else if (RoutesActivity.getMode(this.routesActivity) == ApplicationState.MODE_PICK_STOP) {
			Intent i = new Intent(this.activity, StaticSchemeActivity.class);
			i.putExtra("mode", ApplicationState.FILTER_BOTH);
			this.routesActivity.startActivityForResult(i, 0);
		} else {
			// In any other case the same registration as above runs on success, and the activity
			// then finishes, returning the result set earlier.
			if (RoutesActivity.getAppState(this.routesActivity).selectedRoute != null && success) {
				if (RoutesActivity.getAppState(this.routesActivity).routes != null && RoutesActivity.getAppState(this.routesActivity).routes.indexOfKey(RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId) < 0) {
					if (RoutesActivity.getAppState(this.routesActivity).selectedRoute.paint == null) {
						RoutesActivity.getAppState(this.routesActivity).selectedRoute.paint = RoutesActivity.getAppState(this.routesActivity).createRoutePaint();
					}

					RoutesActivity.getAppState(this.routesActivity).routes.append(RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId, RoutesActivity.getAppState(this.routesActivity).selectedRoute);
				}

				RoutesActivity.getAppState(this.routesActivity).selectedRouteId = RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId;
				if (RoutesActivity.getAppState(this.routesActivity).routeDetails == null) {
					RoutesActivity.getAppState(this.routesActivity).routeDetails = new SparseArray();
				}

				RoutesActivity.getAppState(this.routesActivity).routeDetails.put(RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId, RoutesActivity.getAppState(this.routesActivity).selectedRoute);
			}

			this.activity.finish();
		}
	}

	@Override
	protected final void onPreExecute() {
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminateDrawable(this.activity.getResources().getDrawable(R.drawable.progress));
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.loading));
		this.progressDialog.show();
	}
}
