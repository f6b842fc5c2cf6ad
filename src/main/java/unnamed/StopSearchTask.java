/*
 * Runs a place search for the typed text on a worker thread and shows the matches in the
 * navigation activity's search dialog. onPreExecute sets the activity's ignore flag so the text
 * watcher starts no second search, and onPostExecute clears it. searchStops fills the results
 * field from the server's JSON. onPostExecute then copies that list into the activity's results
 * and either refreshes the open dialog's adapter or opens dialog 0.
 */
package unnamed;

import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.NavigationActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StopSearchTask extends AsyncTask {

    private NavigationActivity activity;
    private ArrayList results = new ArrayList();

    public StopSearchTask(NavigationActivity activity) {
        this.activity = activity;
    }

    private Boolean searchStops(String... params) {
        try {
            // The query is URL-encoded as UTF-8 before it is sent, so spaces and non-ASCII letters
            // survive the request.
            String query = URLEncoder.encode(params[0], "UTF-8");
            String response = activity.appState.serverSync.searchPlaces(ApplicationState.cityName, query, activity.appState.languageIndex);

            if (response.length() > 0) {
                JSONArray result = new JSONArray(response);
                if (result.length() > 0) {
                    for (int i = 0; i < result.length(); ++i) {
                        JSONObject jsonPoint = result.getJSONObject(i);
                        // Each place takes its name from "Nm", latitude from "Y" and longitude
                        // from "X", with 0 as the last MapPoint argument.
                        MapPoint point = new MapPoint(jsonPoint.getString("Nm"), jsonPoint.getDouble("Y"), jsonPoint.getDouble("X"), 0);
                        results.add(point);
                    }
                }
            }

        } catch (Exception e) {
            e.toString();
            NavigationActivity.triggerReportError(activity);
        }

        // The return value is false in every case; onPostExecute works from the results field
        // instead.
        return false;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return searchStops((String[]) objects);
    }

    @Override
    protected final void onPostExecute(Object o) {
        try {
            NavigationActivity.setIgnoreTextChange(activity, false);

            // An empty result leaves the activity's previous results and dialog as they were.
            if (!results.isEmpty()) {
                NavigationActivity.getResults(activity).clear();
                for (int i = 0; i < results.size(); i++) {
                    NavigationActivity.getResults(activity).add((MapPoint) results.get(i));
                }

                if (NavigationActivity.getSearchDialog(activity) != null && NavigationActivity.getSearchDialog(activity).isShowing()) {
                    if (NavigationActivity.getResultsAdapter(activity) != null) {
                        NavigationActivity.getResultsAdapter(activity).notifyDataSetChanged();
                    }
                } else {
                    activity.showDialog(0);
                }
            }
        } catch (Exception e) {
            e.toString();
            NavigationActivity.triggerReportError(activity);
        }
    }

    @Override
    protected final void onPreExecute() {
        NavigationActivity.setIgnoreTextChange(activity, true);
    }
}
