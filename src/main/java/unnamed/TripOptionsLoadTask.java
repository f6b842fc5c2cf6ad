/*
 * Fetches trip options between the shared state's startPoint and destination, builds a TripOption
 * from each JSON record, and hands the list to NavigationRoutesActivity. onPreExecute shows a
 * non-cancelable progress dialog, loadRoutes fills a private list on the worker thread, and
 * onPostExecute copies that list into the activity's routes on the UI thread and notifies its
 * adapter. Any exception in either phase calls resetAppState instead of showing an error.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.NavigationRoutesActivity;
import renroro.guidejet.com.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TripOptionsLoadTask extends AsyncTask {
	private NavigationRoutesActivity activity;
	private Activity context;
	private ArrayList routes;
	private ProgressDialog progressDialog;

	public TripOptionsLoadTask(NavigationRoutesActivity navigationRoutesActivity,
			Activity activity) {
		this.routes = new ArrayList();
		this.activity = navigationRoutesActivity;
		this.context = activity;
		this.progressDialog = new ProgressDialog(this.context,
				R.style.ProgressDialog);
	}

	private Boolean loadRoutes() {
		Boolean ok = false;

		int i;

		try {
			if (NavigationRoutesActivity.getAppState(this.activity).startPoint != null
					&& NavigationRoutesActivity.getAppState(this.activity).destination != null) {
				Resources resources = this.context.getResources();

				// coordinates are sent as integers scaled by 1e7
				int startLon = (int) (NavigationRoutesActivity.getAppState(
						this.activity).startPoint.longitude * 1E7);
				int startLat = (int) (NavigationRoutesActivity.getAppState(
						this.activity).startPoint.latitude * 1E7);
				int endLon = (int) (NavigationRoutesActivity.getAppState(
						this.activity).destination.longitude * 1E7);
				int endLat = (int) (NavigationRoutesActivity.getAppState(
						this.activity).destination.latitude * 1E7);

				String getRoutesResponse = NavigationRoutesActivity
						.getAppState(this.activity).serverSync
						.fetchTripOptions(ApplicationState.cityName, startLon, startLat,
								endLon, endLat);

				// A null reply throws here and reaches the catch that resets state; an empty one
				// just returns false.
				if (getRoutesResponse.length() > 0) {
					JSONArray routesArray = new JSONArray(getRoutesResponse);

					if (routesArray.length() > 0) {
						for (i = 0; i < routesArray.length(); ++i) {
							JSONObject routeBJO = routesArray.getJSONObject(i);

							TripOption route = new TripOption();

							// Each getter throws on a missing key, which ends the whole loop
							// rather than skipping one record.
							route.id = routeBJO.getInt("_id");
							route.type = routeBJO.getInt("Tp");
							route.forward = routeBJO.getBoolean("Ad");
							route.distanceMeters = routeBJO.getInt("Sc");
							route.number = "";

							String name = routeBJO.getString("Nm");

							// A name starting with U+0422 and longer than two characters loses its
							// first two, e.g. four characters of U+0422, a separator and 15 give
							// 15.
							if (name.startsWith("\u0422") && (name.length() > 2))
								route.number = name.substring(2);
							else
								route.number = name;

							route.startStopId = routeBJO.getInt("Sa");
							route.endStopId = routeBJO.getInt("Sb");

							route.transferRouteId = routeBJO.getInt("Id2");

							// A positive transferRouteId marks a route with a transit leg, and only such
							// records carry the second set of fields and a stop list.
							if (route.transferRouteId > 0) {
								route.transferType = routeBJO.getInt("Tp2");
								route.transferForward = routeBJO.getBoolean("Ad2");

								route.transferRouteNumber = "";

								String code = routeBJO.getString("Nm2");

								if (code.startsWith("\u0422") && (code.length() > 2))
									route.transferRouteNumber = code.substring(2);
								else
									route.transferRouteNumber = code;

								String typeText = null;

								// Type 2 takes tram_number, 1 takes trol_number and any other
								// value bus_number; the label plus the transfer number fills the
								// transit string.
								if (route.transferType == 2)
									typeText = resources
											.getString(R.string.tram_number);
								else if (route.transferType == 1)
									typeText = resources
											.getString(R.string.trol_number);
								else
									typeText = resources
											.getString(R.string.bus_number);

								route.name = resources
										.getString(R.string.transit,
												typeText + route.transferRouteNumber);

								JSONArray stopsArray = routeBJO
										.getJSONArray("Cs");

								// An empty stop array leaves transferStopIds unset, so readers must allow
								// null.
								if (stopsArray.length() > 0) {
									// The array is sized to the stop list, so transferStopIds[j]
									// holds the j-th stop ID from Cs.
									route.transferStopIds = new int[stopsArray.length()];

									for (int j = 0; j < stopsArray.length(); ++j)
										route.transferStopIds[j] = stopsArray.getInt(j);
								}
							} else {
								route.name = resources
										.getString(R.string.no_transits);
							}

							// Records with no positive distance are parsed but dropped, so ok
							// stays false if every record is dropped.
							if (route.distanceMeters > 0)
								this.routes.add(route);
						}

						ok = !this.routes.isEmpty();
					}
				}
			}
		} catch (Exception ex) {
			// If a later record fails, the routes already kept stay in the private list and
			// onPostExecute still copies them in.
			NavigationRoutesActivity.resetAppState(this.activity);
		}

		return ok;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.loadRoutes();
	}

	@Override
	protected final void onPostExecute(Object result) {
		try {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			// An empty result keeps the activity's earlier routes, yet the adapter is notified
			// either way.
			if (!this.routes.isEmpty()) {
				NavigationRoutesActivity.getRoutes(this.activity).clear();

				for (int i = 0; i < this.routes.size(); ++i) {
					NavigationRoutesActivity.getRoutes(this.activity).add(
							(TripOption) this.routes.get(i));
				}
			}

			this.activity.adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			NavigationRoutesActivity.resetAppState(this.activity);
		}
	}

	@Override
	protected final void onPreExecute() {
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminateDrawable(this.context
				.getResources().getDrawable(R.drawable.progress));
		this.progressDialog.setMessage(this.context.getResources().getString(
				R.string.loading));
		this.progressDialog.show();
	}
}
