package unnamed;

import android.os.Handler;

import renroro.guidejet.com.ApplicationState;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Timer job that polls vehicle data for the active update callback and signals the UI thread when
 * the callback reports a change.
 */
public final class VehicleRefreshTask extends TimerTask {
	private Handler handler;
	ApplicationState state;

	public VehicleRefreshTask(ApplicationState applicationState) {
		this.handler = new RefreshHandler(this);
		this.state = applicationState;
	}

	public final void run() {
		try {
			// Skips polling in night mode or when no screen is registered for updates.
			if (this.state.updateCallback != null && !this.state.nightMode) {
				String routesResponse = null;

				if (this.state.trackingView == ApplicationState.FILTER_ONE) {
					// Vehicle names are fetched only when the cache is empty or reloadVehicleNames asks for
					// a reload; entries already cached keep their positions and only get a new
					// name.
					if (this.state.vehicleCache.isEmpty()
							|| this.state.reloadVehicleNames) {
						String routeInfoResponse = this.state.serverSync
								.fetchVehicleNames(ApplicationState.cityName,
										this.state.updateCallback
												.getToken());

						if (routeInfoResponse != null
								&& routeInfoResponse.length() > 0) {
							try {
								JSONArray routeInfoBJA = new JSONArray(
										routeInfoResponse);

								String id;

								for (int i = 0; i < routeInfoBJA.length(); ++i) {
									JSONObject routeInfoBJO = routeInfoBJA
											.getJSONObject(i);

									id = routeInfoBJO.getString("Id");

									VehicleInfo vehicle = (VehicleInfo) this.state.vehicleCache
											.get(id);

									if (vehicle == null) {
										vehicle = new VehicleInfo();
									}

									String name = routeInfoBJO
											.getString("Nm");

									// An empty name does not overwrite one already cached.
									if (name != null && name.length() > 0)
										vehicle.name = name;

									this.state.vehicleCache.put(id, vehicle);
								}
							} catch (Exception ex) {
								ApplicationState.placeholder();
							}

							// Cleared after any non-empty reply, even if parsing failed, so the
							// reload happens only once.
							this.state.reloadVehicleNames = false;
						}
					}

					routesResponse = this.state.serverSync
							.fetchMapVehicles(ApplicationState.cityName,
									this.state.updateCallback
											.getToken());
				} else {
					routesResponse = this.state.serverSync
							.fetchSchemeVehicles(ApplicationState.cityName,
									this.state.updateCallback
											.getToken());
				}

				// checkToken() runs on the timer thread, while clear() is posted through the handler
				// so it runs on the handler's thread.
				if (this.state.updateCallback.checkToken(routesResponse)) {
					this.handler.sendEmptyMessage(0);
				}
			}
		} catch (Exception ex) {}
	}
}
