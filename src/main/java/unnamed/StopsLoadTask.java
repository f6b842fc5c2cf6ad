/*
 * Loads the stops near the picked location and adds them to the map. onPreExecute creates a fresh
 * stops list and shows a loading title on the location marker. doInBackground fetches the stops
 * for the activity's coordinates and parses them into that list. onPostExecute reads the list on
 * the UI thread, which AsyncTask runs after doInBackground finishes. For each stop it adds a
 * marker and appends to the activity's markers and stops lists, then resets the location marker's
 * title.
 */
package unnamed;

import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.PickStopMapActivity;
import renroro.guidejet.com.R;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StopsLoadTask extends AsyncTask {
    
	private PickStopMapActivity activity;

	public StopsLoadTask(PickStopMapActivity activity) {
		this.activity = activity;
	}
	
	private ArrayList stops;
	
	private Boolean loadStops() {
		Boolean result = false;
		try {
			// Without a location marker nothing is fetched, the result stays false, and
			// onPostExecute adds nothing.
			if (PickStopMapActivity.getMarker(activity)!=null) {
				String str = PickStopMapActivity.getAppState(activity).serverSync.fetchNearbyStops(ApplicationState.cityName,PickStopMapActivity.getLongitude(activity),PickStopMapActivity.getLatitude(activity),PickStopMapActivity.getAppState(activity).languageIndex);
				if (str!=null && str.length()>0) {
					JSONArray array = new JSONArray(str);
					for (int i=0; i<array.length();i++) {
						JSONObject obj1 = array.getJSONObject(i);
						Stop stop = new Stop();
						stop.id = obj1.getInt("Id");
						stop.name = obj1.getString("Nm");
						stop.snippet = obj1.getString("Rn");
						stop.longitude = obj1.getDouble("X");
						stop.latitude = obj1.getDouble("Y");
						// If parsing fails partway, the stops already added remain in the list,
						// but the result stays false, so none are shown.
						stops.add(stop);
					}
					result = true;
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}
	
	@Override
	protected final Object doInBackground(Object... args0) {
		return loadStops();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean bool = (Boolean)result;
		// On failure the marker keeps its loading title, because the title is reset only on
		// success.
		if (bool) {
			for (int i=0; i<stops.size(); i++) {
				Stop stop = (Stop)stops.get(i);
				// LatLng takes latitude first, while the JSON's X field is stored as longitude.
				Marker marker = PickStopMapActivity.getMap(activity).addMarker(new MarkerOptions().position(new LatLng(stop.latitude, stop.longitude)).title(stop.name).snippet(stop.snippet).a_6().icon(BitmapDescriptorFactory.fromResource(R.drawable.st_n)));
				PickStopMapActivity.getMarkers(activity).add(marker);
				PickStopMapActivity.getStops(activity).add(stop);
			}
			if (PickStopMapActivity.getMarker(activity)!=null) {
				PickStopMapActivity.getMarker(activity).setTitle(activity.getResources().getString(R.string.curr_location));
				PickStopMapActivity.getMarker(activity).showInfoWindow();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		// A new list is created for each execution, so stops from an earlier run are not added
		// again.
		stops = new ArrayList();
		if (PickStopMapActivity.getMarker(activity)!=null) {
			PickStopMapActivity.getMarker(activity).setTitle(activity.getResources().getString(R.string.loading_stops));
			PickStopMapActivity.getMarker(activity).showInfoWindow();
		}
	}
    
    public StopsLoadTask(PickStopMapActivity activity, byte B) {
		this(activity);
	}
}
