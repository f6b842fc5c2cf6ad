package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.NavigationMapActivity;
import renroro.guidejet.com.NavigationRoutesActivity;
import renroro.guidejet.com.R;

/**
 * Loads navigation data for the selected route and the last route behind a modal progress dialog,
 * caches both, then opens the navigation map.
 */
public final class RouteLoadTask extends AsyncTask {

    private NavigationRoutesActivity activity;
    private Activity context;
    private ProgressDialog progressDialog;

    public RouteLoadTask(NavigationRoutesActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
        progressDialog = new ProgressDialog(context, R.style.ProgressDialog);
    }

    private Boolean loadRoutes() {
        try {
            int stopId;
            // The first history entry is used as the stop id; an empty history gives 0.
            if (!NavigationRoutesActivity.getAppState(activity).history.isEmpty()) {
                stopId = (Integer) NavigationRoutesActivity.getAppState(activity).history.get(0);
            } else {
                stopId = 0;
            }

            if (NavigationRoutesActivity.getAppState(activity).selectedRoute != null) {
                String response;
                // A positive stop id is sent in the slot that otherwise holds batchCount.
                if (stopId > 0) {
                    response = NavigationRoutesActivity.getAppState(activity).notificationHelper.fetchTrips(ApplicationState.cityName, NavigationRoutesActivity.getAppState(activity).selectedRoute.routeId, NavigationRoutesActivity.getAppState(activity).tickCount, stopId, NavigationRoutesActivity.getAppState(activity).selectedRoute.forward, NavigationRoutesActivity.getAppState(activity).languageIndex);
                } else {
                    response = NavigationRoutesActivity.getAppState(activity).notificationHelper.fetchTrips(ApplicationState.cityName, NavigationRoutesActivity.getAppState(activity).selectedRoute.routeId, NavigationRoutesActivity.getAppState(activity).tickCount, NavigationRoutesActivity.getAppState(activity).batchCount, NavigationRoutesActivity.getAppState(activity).selectedRoute.forward, NavigationRoutesActivity.getAppState(activity).languageIndex);
                }

                if (response != null && response.length() > 0) {
                    NavigationRoutesActivity.getAppState(activity).selectedRoute.loadFromJson(response, context.getResources().getString(R.string.unknown_stop), true, NavigationRoutesActivity.getAppState(activity).stopNames);
                }
            }

            // The last route's request passes stopId where the selected route's passes tickCount,
            // even when stopId is 0.
            if (NavigationRoutesActivity.getAppState(activity).lastRoute != null) {
                String response = NavigationRoutesActivity.getAppState(activity).notificationHelper.fetchTrips(ApplicationState.cityName, NavigationRoutesActivity.getAppState(activity).lastRoute.routeId, stopId, NavigationRoutesActivity.getAppState(activity).batchCount, NavigationRoutesActivity.getAppState(activity).lastRoute.forward, NavigationRoutesActivity.getAppState(activity).languageIndex);

                if (response != null && response.length() > 0) {
                    NavigationRoutesActivity.getAppState(activity).lastRoute.loadFromJson(response, context.getResources().getString(R.string.unknown_stop), true, NavigationRoutesActivity.getAppState(activity).stopNames);
                }

            }
            // Succeeds when either route has a non-empty forward shape after loading.
            return NavigationRoutesActivity.getAppState(activity).selectedRoute != null && !NavigationRoutesActivity.getAppState(activity).selectedRoute.forwardShape.isEmpty() || NavigationRoutesActivity.getAppState(activity).lastRoute != null && !NavigationRoutesActivity.getAppState(activity).lastRoute.forwardShape.isEmpty();

        } catch (Exception e) {
            e.toString();
            // Any failure resets the app state and reports false.
            NavigationRoutesActivity.resetAppState(activity);

            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return loadRoutes();
    }

    @Override
    protected final void onPostExecute(Object o) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // Runs whatever the result; a null selected route throws here, since it is not checked as
        // lastRoute is.
        NavigationRoutesActivity.getAppState(activity).stopCache.put(NavigationRoutesActivity.getAppState(activity).selectedRoute.routeId, NavigationRoutesActivity.getAppState(activity).selectedRoute);
        if (NavigationRoutesActivity.getAppState(activity).lastRoute != null) {
            NavigationRoutesActivity.getAppState(activity).stopCache.put(NavigationRoutesActivity.getAppState(activity).lastRoute.routeId, NavigationRoutesActivity.getAppState(activity).lastRoute);
        }

        // The map opens even when loading failed.
        activity.startActivity(new Intent(context, NavigationMapActivity.class));
    }

    @Override
    protected final void onPreExecute() {
        // Not cancelable, so the user cannot leave before the task ends.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
        progressDialog.setMessage(context.getResources().getString(R.string.loading));
        progressDialog.show();
    }
}
