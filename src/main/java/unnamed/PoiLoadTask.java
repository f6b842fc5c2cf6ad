/*
 * Fetches points of one type for the current city on a worker thread and parses them into PoiItem
 * objects. It then replaces the map activity's list with them and asks the activity to reload its
 * markers. The activity's POI type picks the server call and is stamped on every item, and the
 * marker renderer later uses it to choose an icon.
 */
package unnamed;

import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.MapPOIActivity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PoiLoadTask extends AsyncTask {
    private MapPOIActivity activity;

    public PoiLoadTask(MapPOIActivity activity) {
        this.activity = activity;
    }

    private ArrayList loadPois() {
        ArrayList pois = new ArrayList();
        try {
            String response;
            // Type 1 asks for sale points; any other value asks for top-up points.
            if (MapPOIActivity.getPoiType(activity) == 1) {
                response = MapPOIActivity.getAppState(activity).serverSync.fetchSalePoints(ApplicationState.cityName);
            } else {
                response = MapPOIActivity.getAppState(activity).serverSync.fetchTopUpPoints(ApplicationState.cityName);
            }

            if (response != null && response.length() > 0) {
                JSONArray poisArray = new JSONArray(response);
                for (int i = 0; i < poisArray.length(); ++i) {
                    JSONObject poiJson = poisArray.getJSONObject(i);
                    PoiItem poiItem = new PoiItem();
                    poiItem.name = poiJson.getString("N");
                    poiItem.type = MapPOIActivity.getPoiType(activity);
                    // LatLng takes latitude first, so the "Y" field is used as latitude and "X" as
                    // longitude.
                    poiItem.position = new LatLng(poiJson.getDouble("Y"), poiJson.getDouble("X"));
                    pois.add(poiItem);
                }
            }
        } catch (Exception ex) {
            MapPOIActivity.getAppState(activity);
            ex.toString();
            ApplicationState.placeholder();
        }
        // If parsing fails partway, the items read before the failure are still returned.
        return pois;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadPois();
    }

    @Override
    protected final void onPostExecute(Object result) {
        ArrayList pois = (ArrayList)result;
        super.onPostExecute(pois);
        // The list is cleared and refilled on the UI thread, so an empty result also empties the
        // activity's list before the reload.
        MapPOIActivity.getPoiList(activity).clear();
        MapPOIActivity.getPoiList(activity).addAll(pois);
        MapPOIActivity.triggerReloadPois(activity);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.getResources();
    }

    /**
     * The flags argument is ignored; this constructor only forwards to the one-argument
     * constructor.
     */
    public PoiLoadTask(MapPOIActivity activity, byte flags) {
        this(activity);
    }
}
