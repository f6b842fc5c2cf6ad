/*
 * Loads trip geometry on a worker thread for the selected route and, when one is set, a transfer
 * route, while a non-cancelable progress dialog is shown. It then stores both routes in
 * routeDetails and opens NavigationMapActivity. loadRoutes requests each route with fetchTripRoute
 * and fills it in place through loadFromJson. The routes therefore reach onPostExecute through the
 * shared application state rather than the task's return value.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.NavigationMapActivity;
import renroro.guidejet.com.NavigationRoutesActivity;
import renroro.guidejet.com.R;

public final class RouteLoadTask extends AsyncTask {

    private NavigationRoutesActivity activity;
    private Activity context;
    private ProgressDialog progressDialog;

    public RouteLoadTask(NavigationRoutesActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
        // The dialog is built on the Activity context passed in here, not on the routes activity;
        // onPreExecute configures and shows it.
        progressDialog = new ProgressDialog(context, R.style.ProgressDialog);
    }

    private Boolean loadRoutes() {
        try {
            int stopId;
            // Only the first entry of transferStopIds is used, and an empty list gives 0. Example:
            // with start 10, end 50 and transfer stop 30, the selected route is requested from 10
            // to 30 and the transfer route from 30 to 50.
            if (!NavigationRoutesActivity.getAppState(activity).transferStopIds.isEmpty()) {
                stopId = (Integer) NavigationRoutesActivity.getAppState(activity).transferStopIds.get(0);
            } else {
                stopId = 0;
            }

            if (NavigationRoutesActivity.getAppState(activity).selectedRoute != null) {
                String response;
                // A positive stop id is sent in the slot that otherwise holds tripEndStopId.
                if (stopId > 0) {
                    response = NavigationRoutesActivity.getAppState(activity).serverSync.fetchTripRoute(ApplicationState.cityName, NavigationRoutesActivity.getAppState(activity).selectedRoute.routeId, NavigationRoutesActivity.getAppState(activity).tripStartStopId, stopId, NavigationRoutesActivity.getAppState(activity).selectedRoute.forward, NavigationRoutesActivity.getAppState(activity).languageIndex);
                } else {
                    response = NavigationRoutesActivity.getAppState(activity).serverSync.fetchTripRoute(ApplicationState.cityName, NavigationRoutesActivity.getAppState(activity).selectedRoute.routeId, NavigationRoutesActivity.getAppState(activity).tripStartStopId, NavigationRoutesActivity.getAppState(activity).tripEndStopId, NavigationRoutesActivity.getAppState(activity).selectedRoute.forward, NavigationRoutesActivity.getAppState(activity).languageIndex);
                }

                if (response != null && response.length() > 0) {
                    // The unknown_stop string and the shared stopNames map are passed to
                    // loadFromJson. A null or empty response leaves the route as it was.
                    NavigationRoutesActivity.getAppState(activity).selectedRoute.loadFromJson(response, context.getResources().getString(R.string.unknown_stop), true, NavigationRoutesActivity.getAppState(activity).stopNames);
                }
            }

            // The last route's request passes stopId where the selected route's passes tripStartStopId,
            // even when stopId is 0.
            if (NavigationRoutesActivity.getAppState(activity).transferRoute != null) {
                String response = NavigationRoutesActivity.getAppState(activity).serverSync.fetchTripRoute(ApplicationState.cityName, NavigationRoutesActivity.getAppState(activity).transferRoute.routeId, stopId, NavigationRoutesActivity.getAppState(activity).tripEndStopId, NavigationRoutesActivity.getAppState(activity).transferRoute.forward, NavigationRoutesActivity.getAppState(activity).languageIndex);

                if (response != null && response.length() > 0) {
                    NavigationRoutesActivity.getAppState(activity).transferRoute.loadFromJson(response, context.getResources().getString(R.string.unknown_stop), true, NavigationRoutesActivity.getAppState(activity).stopNames);
                }

            }
            // Since && binds tighter than ||, success means at least one of the two routes exists
            // and has a non-empty forwardShape.
            return NavigationRoutesActivity.getAppState(activity).selectedRoute != null && !NavigationRoutesActivity.getAppState(activity).selectedRoute.forwardShape.isEmpty() || NavigationRoutesActivity.getAppState(activity).transferRoute != null && !NavigationRoutesActivity.getAppState(activity).transferRoute.forwardShape.isEmpty();

        } catch (Exception e) {
            e.toString();
            // Any failure resets the activity's app state and makes the task report false.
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
        // transferRoute is.
        NavigationRoutesActivity.getAppState(activity).routeDetails.put(NavigationRoutesActivity.getAppState(activity).selectedRoute.routeId, NavigationRoutesActivity.getAppState(activity).selectedRoute);
        if (NavigationRoutesActivity.getAppState(activity).transferRoute != null) {
            NavigationRoutesActivity.getAppState(activity).routeDetails.put(NavigationRoutesActivity.getAppState(activity).transferRoute.routeId, NavigationRoutesActivity.getAppState(activity).transferRoute);
        }

        // The map screen is started whatever loadRoutes returned, including false.
        activity.startActivity(new Intent(context, NavigationMapActivity.class));
    }

    @Override
    protected final void onPreExecute() {
        // Being non-cancelable, the dialog cannot be dismissed by the user while the requests run.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
        progressDialog.setMessage(context.getResources().getString(R.string.loading));
        progressDialog.show();
    }
}
