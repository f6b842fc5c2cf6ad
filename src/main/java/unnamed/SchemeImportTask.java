/*
 * Updates stored routes whose stops changed on the server, running in the background, and reports
 * the changed route names afterwards. importSchemes asks the server which of the activity's route
 * ids changed since the last update stamp. It fetches details for each one found in the app
 * state's routes map and copies them into the stored route only when its stops differ. count and
 * names are written on the worker thread and read by onPostExecute on the UI thread, which picks
 * the singular or plural message and refreshes the scheme.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.R;
import renroro.guidejet.com.SchemeActivity;

import org.json.JSONArray;

public final class SchemeImportTask extends AsyncTask {
    private SchemeActivity activity;
    private Activity context;
    /**
     * Holds the changed route names separated by ", ", for example "A, B" after two changes.
     */
    private String names = "";
    private int count = 0;

    public SchemeImportTask(SchemeActivity parent, Activity parentWindow) {
        activity = parent;
        context = parentWindow;
    }

    private Boolean importSchemes() {
        String jsonData;
        try {
            count = 0;
            // The server query is skipped when there are no route ids or no update stamp. The
            // timestamp is still renewed below.
            if ((SchemeActivity.getRouteIds(activity).length() > 0) && (SchemeActivity.getAppState(activity).lastUpdateStamp.length() > 0)) {
                String changedIds = SchemeActivity.getAppState(activity).serverSync
                        .fetchChangedRoutes(ApplicationState.cityName, SchemeActivity.getRouteIds(activity), SchemeActivity.getAppState(activity).lastUpdateStamp);
                if ((changedIds != null) && (changedIds.length() > 0)) {
                    JSONArray jsonArray = new JSONArray(changedIds);
                    if (jsonArray.length() > 0) {
                        // A single RouteDetails is reused for every id. Each pass sets routeId and
                        // loads that route's JSON into it before comparing or copying.
                        RouteDetails fetched = new RouteDetails();
                        int i = 0;
                        while (i < jsonArray.length()) {
                            fetched.routeId = jsonArray.getInt(i);
                            // Ids the server reports but the local routes map lacks are skipped,
                            // because indexOfKey returns a negative value for them.
                            int index = SchemeActivity.getAppState(activity).routes.indexOfKey(fetched.routeId);
                            if (index >= 0) {
                                jsonData = SchemeActivity.getAppState(activity).serverSync
                                        .fetchRouteDetails(ApplicationState.cityName, fetched.routeId, SchemeActivity.getAppState(activity).languageIndex);
                                if ((jsonData != null) && (jsonData.length() > 0) && fetched.loadFromJson(jsonData, "", false, null)) {
                                    // The route is read by key for the comparison and by index for
                                    // the update. Both refer to the entry found for
                                    // fetched.routeId.
                                    RouteDetails stored = (RouteDetails) SchemeActivity.getAppState(activity).routes.get(fetched.routeId);
                                    if (!stored.sameStopsAs(fetched)) {
                                        RouteDetails route = (RouteDetails) SchemeActivity.getAppState(activity).routes.valueAt(index);
                                        route.copyFrom(fetched);
                                        count += 1;
                                        // The first change sets names and later ones append after
                                        // ", ". For example, routes A then B give "A, B" with
                                        // count 2.
                                        if (count == 1) {
                                            names = fetched.routeName;
                                        } else {
                                            names = names + ", " + fetched.routeName;
                                        }
                                    }
                                }
                            }
                            i += 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception partway through reports an error, but routes already copied and the
            // count reached so far are kept.
            SchemeActivity.reportError(activity);
        }
        // The timestamp is renewed even after a failure or when nothing changed. Routes are saved
        // only when at least one was copied.
        SchemeActivity.getAppState(activity).updateTimestamp();
        if (count > 0) {
            SchemeActivity.getAppState(activity).saveRoutes();
            return true;
        }
        return false;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        return importSchemes();
    }

    @Override
    protected void onPostExecute(Object result) {
        if ((Boolean) result) {
            Resources res = context.getResources();
            // A count of 1 uses the singular message string and any higher count uses the plural
            // one; each is formatted with names.
            if (count == 1) {
                SchemeActivity.getAppState(activity).showInfoDialog(context,
                        res.getString(R.string.app_title), res.getString(R.string.scheme_changed, names));
            } else {
                SchemeActivity.getAppState(activity).showInfoDialog(context,
                        res.getString(R.string.app_title), res.getString(R.string.schemes_changed, names));
            }
            // The refresh runs only after a change. A false result shows no dialog and does not
            // refresh.
            SchemeActivity.refreshScheme(activity);
        }
    }
}
