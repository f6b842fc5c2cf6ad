/*
 * Checks the server for route schemes changed since the last update stamp and refreshes the stored
 * copies in the background. It then tells the user which routes changed and redraws the map.
 * updateSchemes asks for the changed route ids and fetches details for each id already stored
 * locally. It copies them over the stored route only when the stops differ. changedCount and
 * changedNames are filled on the worker thread and read in onPostExecute, which is how the result
 * reaches the UI.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.MapActivity;
import renroro.guidejet.com.R;

import org.json.JSONArray;

public final class SchemeLoadTask extends AsyncTask {

    /**
     * Comma-separated names of the routes whose stops changed, in the order the server listed
     * their ids.
     */
    private String changedNames = "";
    private int changedCount = 0;
    private MapActivity activity;
    private Activity context;

    public SchemeLoadTask(MapActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    private Boolean updateSchemes() {
        try {
            changedCount = 0;
            // Nothing is requested when there are no route ids to check or no stamp to compare
            // against; the timestamp is still updated below.
            if (MapActivity.getRouteIds(activity).length() > 0 && MapActivity.getAppState(activity).lastUpdateStamp.length() > 0) {
                String response = MapActivity.getAppState(activity).serverSync.fetchChangedRoutes(ApplicationState.cityName, MapActivity.getRouteIds(activity), MapActivity.getAppState(activity).lastUpdateStamp);
                if (response != null && response.length() > 0) {
                    JSONArray result = new JSONArray(response);
                    if (result.length() > 0) {
                        // One RouteDetails is reused for every id; copyFrom copies it into the stored
                        // route, so only that copy survives.
                        RouteDetails newRoute = new RouteDetails();
                        for (int i = 0; i < result.length(); ++i) {
                            newRoute.routeId = result.getInt(i);
                            // An id the server reports for a route not stored locally gives a
                            // negative index and is skipped.
                            int index = MapActivity.getAppState(activity).routes.indexOfKey(newRoute.routeId);
                            if (index >= 0) {
                                response = MapActivity.getAppState(activity).serverSync.fetchRouteDetails(ApplicationState.cityName, newRoute.routeId, MapActivity.getAppState(activity).languageIndex);
                                if (response != null && response.length() > 0) {
                                    // A detail response that fails to load leaves the stored route
                                    // unchanged and uncounted.
                                    if (newRoute.loadFromJson(response, "", false, null)) {
                                        RouteDetails oldRoute = (RouteDetails) MapActivity.getAppState(activity).routes.get(newRoute.routeId);
                                        if (!oldRoute.sameStopsAs(newRoute)) {
                                            ((RouteDetails) MapActivity.getAppState(activity).routes.valueAt(index)).copyFrom(newRoute);
                                            ++changedCount;
                                            // Example: if routes A and B change in that order, the
                                            // names read "A" after the first and "A, B" after the
                                            // second.
                                            if (changedCount == 1) {
                                                changedNames = newRoute.routeName;
                                            } else {
                                                changedNames = changedNames + ", " + newRoute.routeName;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Routes already copied before a failure stay copied, and changedCount keeps its
            // value, so they are still saved below.
            e.toString();
            MapActivity.reportErrorFor(activity);
        }
        // The stamp is updated after a change, after no change and after a caught exception alike.
        MapActivity.getAppState(activity).updateTimestamp();
        if (changedCount > 0) {
            MapActivity.getAppState(activity).saveRoutes();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return updateSchemes();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The singular or plural message is chosen from changedCount. The map is cleared before
        // redrawMap so that the redraw starts from an empty map.
        if ((Boolean)result) {
            Resources resources = context.getResources();
            if (changedCount == 1) {
                MapActivity.getAppState(activity);
                ApplicationState.showInfoDialog(context, resources.getString(R.string.app_title), resources.getString(R.string.scheme_changed, changedNames));
            } else {
                MapActivity.getAppState(activity);
                ApplicationState.showInfoDialog(context, resources.getString(R.string.app_title), resources.getString(R.string.schemes_changed, changedNames));
            }
            if (MapActivity.getGoogleMap(activity) != null) {
                MapActivity.getGoogleMap(activity).clear();
            }
            MapActivity.redrawMap(activity);
        }
    }
}
