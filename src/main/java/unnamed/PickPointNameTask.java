/*
 * Looks up a place name for the activity's marker on a background thread, then either titles the
 * marker with it or resets the activity. doInBackground calls fetchPlaceName, which queries the
 * server with the city name, the activity's longitude and latitude, and the language index. It
 * parses the JSON reply and stores its "Nm" field in placeName, which onPostExecute reads
 * afterwards on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.PickPointMapActivity;

import org.json.JSONObject;

public final class PickPointNameTask extends AsyncTask {
    private PickPointMapActivity activity;
    private String placeName = "";

    public PickPointNameTask(PickPointMapActivity parent) {
        activity = parent;
    }

    /**
     * The byte parameter is ignored; this only calls the one-argument constructor.
     */
    public PickPointNameTask(PickPointMapActivity parent, byte unused) {
        this(parent);
    }

    /**
     * Returns false and leaves placeName empty when there is no marker or the reply is null or
     * empty. On any exception, placeName holds the exception text and false is returned.
     */
    private Boolean fetchPlaceName() {
        try {
            if (PickPointMapActivity.getMarker(activity) != null) {
                String notationName = PickPointMapActivity.getAppState(activity).serverSync
                        .fetchPlaceName(ApplicationState.cityName, PickPointMapActivity.getLongitude(activity), PickPointMapActivity.getLatitude(activity),
                                PickPointMapActivity.getAppState(activity).languageIndex);
                if ((notationName != null) && (notationName.length() > 0)) {
                    JSONObject notationObject = new JSONObject(notationName);
                    placeName = notationObject.getString("Nm");
                    return true;
                }
            }
        }
        catch (Exception e) {
            placeName = e.toString();
        }
        return false;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        return fetchPlaceName();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Object result) {
        if ((Boolean)result) {
            PickPointMapActivity.getMarker(activity).setTitle(placeName);
            PickPointMapActivity.getMarker(activity).showInfoWindow();
        }
        else {
            // A false result resets the activity instead of touching the marker; this also covers
            // the case where no marker existed.
            PickPointMapActivity.reset(activity);
        }
    }
}
