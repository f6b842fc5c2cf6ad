/*
 * Timer task that keeps a stop's live arrival list current and then signals ScheduleHandler. Each
 * run loads the routes and stop ids of the selected stop if none are known yet. It then reloads
 * the timetable when the hour changes, counts down the known arrivals, and merges the vehicles
 * near the stop into at most one Arrival per route id. All of this state lives in ScheduleActivity
 * and is changed on the timer thread. The refresh message is sent even when a step throws.
 */
package unnamed;

import android.os.Handler;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.ScheduleActivity;

import java.util.Calendar;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScheduleUpdateTask extends TimerTask {
	ScheduleActivity activity;
	private Handler handler = new ScheduleHandler(this);

	public ScheduleUpdateTask(ScheduleActivity ref) {
		this.activity = ref;
	}

	@Override
	public final void run() {
		try {
			int i;
			int ri;
			// Route info and stop ids are fetched only while the route map is empty. An exception
			// in that step leaves it empty, so the next run tries again.
			if (ScheduleActivity.getRouteInfoById(this.activity).size() == 0) {
				String stops = ScheduleActivity.getAppState(this.activity).serverSync.fetchStopRoutes(ApplicationState.cityName, ScheduleActivity.getAppState(this.activity).selectedStop.id, ScheduleActivity.getAppState(this.activity).languageIndex);
				JSONObject infoObject = new JSONObject(stops);
				JSONArray a = infoObject.getJSONArray("Ri");

				JSONObject indices;
				for (ri = 0; ri < a.length(); ++ri) {
					indices = a.getJSONObject(ri);
					RouteInfo info = new RouteInfo(indices.getString("Nm"), indices.getString("Es"));
					ScheduleActivity.getRouteInfoById(this.activity).put(indices.getInt("Id"), info);
				}

				JSONArray idArray = infoObject.getJSONArray("Si");

				for (i = 0; i < idArray.length(); ++i) {
					Integer id = idArray.getInt(i);
					// An id that repeats in "Si" or is already known is stored only once.
					if (!ScheduleActivity.getStopIds(this.activity).contains(id)) {
						ScheduleActivity.getStopIds(this.activity).add(id);
					}
				}
			}

			// the timetable is reloaded whenever the hour changes
			ri = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// The refresh count holds the hour last loaded. For example, at 14:05 after hour 13
			// was loaded, hour 14 is fetched and stored, and later runs in that hour skip the
			// fetch.
			if (ri != ScheduleActivity.getRefreshCount(this.activity)) {
				String index = ScheduleActivity.getAppState(this.activity).serverSync.fetchTimetable(ApplicationState.cityName, ScheduleActivity.getAppState(this.activity).selectedStop.id, ri);
				JSONArray i1 = new JSONArray(index);

				for (i = 0; i < i1.length(); ++i) {
					JSONObject o = i1.getJSONObject(i);
					// Only rows for routes served by this stop are kept, keyed "Rid_Sid" with
					// minutes as the value. For example, Rid 12 and Sid 345 give "12_345".
					if (ScheduleActivity.getRouteInfoById(this.activity).indexOfKey(o.getInt("Rid")) >= 0) {
						StringBuilder key = (new StringBuilder(String.valueOf(o.getString("Rid")))).append("_").append(o.getString("Sid"));
						Integer value = o.getInt("Tm");
						ScheduleActivity.getArrivalsById(this.activity).put(key.toString(), value);
					}
				}

				// The hour is stored only after the parse and buildKeys succeed, so a failed load
				// is retried on the next run.
				ScheduleActivity.buildKeys(this.activity);
				ScheduleActivity.setRefreshCount(this.activity, ri);
			}

			// count down the remaining time of the known arrivals
			long now = System.currentTimeMillis();
			if (ScheduleActivity.getArrivals(this.activity).size() > 0) {
				for (i = 0; i < ScheduleActivity.getArrivals(this.activity).size(); ++i) {
					int arrivalKey = ScheduleActivity.getArrivals(this.activity).keyAt(i);
					Arrival ar = (Arrival) ScheduleActivity.getArrivals(this.activity).get(arrivalKey);
					if (ar.secondsLeft > 0) {
						// Integer division drops part seconds; the timestamp moves on by the whole
						// seconds counted, so the remainder keeps accumulating.
						int elapsed = (int) ((now - ar.timestamp) / 1000L);
						// For example, with timestamp 10.0 s and now 12.7 s, elapsed is 2.
						// secondsLeft drops by 2 and the timestamp becomes 12.0 s, so the 0.7 s
						// carries into the next run.
						if (elapsed > 0) {
							((Arrival) ScheduleActivity.getArrivals(this.activity).get(arrivalKey)).secondsLeft = ar.secondsLeft - elapsed;
							((Arrival) ScheduleActivity.getArrivals(this.activity).get(arrivalKey)).timestamp = ar.timestamp + elapsed * 1000L;
						}
					}
				}
			}

			// Vehicles are queried only when timetable entries exist and buildKeys has produced
			// non-empty route and stop keys.
			if (ScheduleActivity.getArrivalsById(this.activity).size() > 0 && ScheduleActivity.getStopKey(this.activity).length() > 0 && ScheduleActivity.getRouteKey(this.activity).length() > 0) {
				String vehicles = ScheduleActivity.getAppState(this.activity).serverSync.fetchVehiclesNearStop(ApplicationState.cityName, ScheduleActivity.getRouteKey(this.activity), ScheduleActivity.getStopKey(this.activity));
				JSONArray vehicleArray = new JSONArray(vehicles);

				for (i = 0; i < vehicleArray.length(); ++i) {
					JSONObject vehicle = vehicleArray.getJSONObject(i);
					String vehicleId = vehicle.getString("Vid");
					int routeId = vehicle.getInt("Rid");
					int stopId;
					// A vehicle with no positive "Sid" is placed at its "Lst" stop instead.
					if (vehicle.getInt("Sid") > 0) {
						stopId = vehicle.getInt("Sid");
					} else {
						stopId = vehicle.getInt("Lst");
					}

					// The lookup key has the same "routeId_stopId" form as the timetable map. No
					// entry gives 0 seconds, 3 minutes gives 180, and 0 minutes is raised to 60.
					StringBuilder keyBuilder = new StringBuilder(String.valueOf(String.valueOf(routeId)));
					String scheduleKey = keyBuilder.append("_").append(String.valueOf(stopId)).toString();
					Integer minutes = (Integer) ScheduleActivity.getArrivalsById(this.activity).get(scheduleKey);
					int seconds;
					if (minutes != null) {
						seconds = minutes.intValue() * 60;
						if (seconds == 0) {
							seconds = 60;
						}
					} else {
						seconds = 0;
					}

					Arrival existing = (Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId);
					// For a tracked route, an arrival counted down to 0 or below is taken over
					// only by a different vehicle at another stop. The same vehicle reported at
					// the selected stop sets the count to 0. Otherwise a vehicle with less time
					// replaces it: for example, 300 s left and a vehicle due in 120 s takes over.
					if (existing != null) {
						if (existing.secondsLeft <= 0) {
							if (stopId != ScheduleActivity.getAppState(this.activity).selectedStop.id && !existing.vehicleId.equals(vehicleId)) {
								((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).stopId = stopId;
								((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).secondsLeft = seconds;
								((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).timestamp = now;
								((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).vehicleId = vehicleId;
							}
						} else if (stopId == ScheduleActivity.getAppState(this.activity).selectedStop.id && existing.vehicleId.equals(vehicleId)) {
							((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).secondsLeft = 0;
							((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).timestamp = now;
						} else if (existing.secondsLeft > seconds) {
							((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).stopId = stopId;
							((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).secondsLeft = seconds;
							((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).timestamp = now;
							((Arrival) ScheduleActivity.getArrivals(this.activity).get(routeId)).vehicleId = vehicleId;
						}
					} else {
						Arrival created = ScheduleActivity.createArrival(this.activity, routeId, stopId, vehicleId, seconds, now);
						// An arrival whose label comes back empty from createArrival is not
						// stored.
						if (created.label.length() > 0) {
							ScheduleActivity.getArrivals(this.activity).put(routeId, created);
						}
					}
				}
			}
		} catch (Exception e) {
			// The first failing step skips the rest of this run and is reported through
			// triggerError.
			ScheduleActivity.triggerError(this.activity);
		}

		// Sent on every run, even after an error, so the view is refreshed on the handler's
		// thread.
		this.handler.sendEmptyMessage(0);
	}
}
