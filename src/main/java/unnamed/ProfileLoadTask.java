/*
 * Fetches the carrier details of the currently selected route in the background, stores the name,
 * phone and email on that route's style, and then opens ReferenceActivity. onPreExecute shows a
 * loading dialog that cannot be cancelled. doInBackground does the network fetch and the parse,
 * and onPostExecute dismisses the dialog and starts the next screen.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.R;
import renroro.guidejet.com.ReferenceActivity;
import renroro.guidejet.com.RoutesActivity;

import org.json.JSONObject;

public final class ProfileLoadTask extends AsyncTask {
	private Activity activity;
	private ProgressDialog progressDialog;
	private RoutesActivity routesActivity;

	public ProfileLoadTask(RoutesActivity ref, Activity activity) {
		this.routesActivity = ref;
		this.activity = activity;
		this.progressDialog = new ProgressDialog(activity, R.style.ProgressDialog);
	}

	/**
	 * Returns true whenever a non-empty response arrives, even if parsing fails part-way. In that
	 * case style is already replaced and may be only partly filled, for example with a name but no
	 * phone if "Phn" is missing.
	 */
	private Boolean loadProfile() {
		String infoStr;
		if (RoutesActivity.getAppState(this.routesActivity).selectedRoute != null) {
			infoStr = RoutesActivity.getAppState(this.routesActivity).serverSync.fetchRouteCarrier(ApplicationState.cityName, RoutesActivity.getAppState(this.routesActivity).selectedRoute.routeId, RoutesActivity.getAppState(this.routesActivity).languageIndex);
			if (infoStr != null && infoStr.length() > 0) {
				RouteDetails r = RoutesActivity.getAppState(this.routesActivity).selectedRoute;
				try {
					JSONObject o = new JSONObject(infoStr);
					r.style = new RouteStyle();
					r.style.name = o.getString("Nm");
					r.style.phone = o.getString("Phn");
					r.style.email = o.getString("Eml");
				} catch (Exception ignored) {
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected final Object doInBackground(Object[] p) {
		return this.loadProfile();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

		// The Boolean result is ignored, so the reference screen opens even when no route is
		// selected or nothing was fetched.
		this.routesActivity.startActivity(new Intent(this.activity, ReferenceActivity.class));
	}

	@Override
	protected final void onPreExecute() {
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminateDrawable(this.activity.getResources().getDrawable(R.drawable.progress));
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.loading));
		this.progressDialog.show();
	}
}
