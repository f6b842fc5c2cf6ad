/*
 * Downloads the city's route list in the background and sorts each entry into one of three
 * task-local buffers by its "Tp" value. On the UI thread, the buffers are appended to the app
 * state's bus, trolleybus and tram lists, and then the tabs are filled. onPreExecute resets the
 * shared lists and shows a loading dialog that cannot be cancelled. doInBackground writes only to
 * this task's own buffers, so the shared lists are changed only in onPreExecute and onPostExecute.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.R;
import renroro.guidejet.com.RoutesActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoutesLoadTask extends AsyncTask {
	private Activity activity;
	private ProgressDialog progressDialog;
	private RoutesActivity routesActivity;
	private ArrayList otherRoutes;
	private ArrayList firstTypeRoutes;
	private ArrayList secondTypeRoutes;

	public RoutesLoadTask(RoutesActivity ref, Activity activity) {
		this.routesActivity = ref;
		this.activity = activity;
		this.progressDialog = new ProgressDialog(activity, R.style.ProgressDialog);
		this.otherRoutes = new ArrayList();
		this.firstTypeRoutes = new ArrayList();
		this.secondTypeRoutes = new ArrayList();
	}

	/**
	 * Returns false on a missing or empty response, or on any fetch or parse error, after calling
	 * resetState. Entries parsed before the error stay in the buffers.
	 */
	private Boolean loadRoutes() {
		try {
			String jsonStr = RoutesActivity.getAppState(this.routesActivity).serverSync.fetchRouteList(ApplicationState.cityName, RoutesActivity.getAppState(this.routesActivity).languageIndex);
			if (jsonStr != null && jsonStr.length() > 0) {
				try {
					JSONArray a = new JSONArray(jsonStr);
					for (int i = 0; i < a.length(); ++i) {
						RouteSummary r = new RouteSummary();
						JSONObject o = a.getJSONObject(i);
						r.id = o.getInt("Id");
						r.routeNumber = o.getString("Nm");
						r.startStopName = o.getString("Sa");
						r.endStopName = o.getString("Sb");
						r.variant = o.getInt("Tp");
						// routes are split into three lists by their type
						if (r.variant == 1) {
							this.firstTypeRoutes.add(r);
						} else if (r.variant == 2) {
							this.secondTypeRoutes.add(r);
						} else {
							this.otherRoutes.add(r);
						}
					}
					return true;
				} catch (Exception e) {
					this.routesActivity.resetState();
				}
			}
		} catch (Exception e) {
			this.routesActivity.resetState();
		}
		return false;
	}

	@Override
	protected final Object doInBackground(Object[] p) {
		return this.loadRoutes();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		try {
			// The buffers are merged even when loading failed, so routes parsed before an error
			// still reach the shared lists.
			RoutesActivity.getAppState(this.routesActivity).busRoutes.addAll(this.otherRoutes);
			RoutesActivity.getAppState(this.routesActivity).trolleybusRoutes.addAll(this.firstTypeRoutes);
			RoutesActivity.getAppState(this.routesActivity).tramRoutes.addAll(this.secondTypeRoutes);
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			if (success.booleanValue()) {
				this.routesActivity.populateTabs(RoutesActivity.getAppState(this.routesActivity).busRoutes, RoutesActivity.getAppState(this.routesActivity).trolleybusRoutes, RoutesActivity.getAppState(this.routesActivity).tramRoutes);
			} else {
				// On failure the connection error is shown instead of the tabs, although the lists
				// may already hold some routes.
				RoutesActivity.showConnectionError(this.routesActivity);
			}
		} catch (Exception e) {
			// An exception while merging or building the tabs falls back to resetState, and the
			// dialog may stay shown if it came first.
			this.routesActivity.resetState();
		}
	}

	@Override
	protected final void onPreExecute() {
		// The lists are reset before the fetch because onPostExecute only appends to them.
		RoutesActivity.getAppState(this.routesActivity).resetLists();
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminateDrawable(this.activity.getResources().getDrawable(R.drawable.progress));
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.loading));
		this.progressDialog.show();
	}
}
