/*
 * Shows the known routes in up to three tabs: buses, trolleybuses and trams. The lists come from
 * appState, or from RoutesLoadTask when all three are empty. A tap finds the RouteSummary whose id
 * equals the tapped row's view id, then acts according to mode. It either adds the route to
 * appState.routes, starts ProfileLoadTask, or opens the route's scheme, starting StopLookupTask
 * whenever the details are not cached yet. A RESULT_OK from any child screen is passed up, and
 * this screen finishes.
 */
package renroro.guidejet.com;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;

import unnamed.ProfileLoadTask;
import unnamed.RouteDetails;
import unnamed.RouteFilterWatcherPrimary;
import unnamed.RouteFilterWatcherSecondary;
import unnamed.RouteSummaryAdapter;
import unnamed.RoutesLoadTask;
import unnamed.RouteSummary;
import unnamed.StopLookupTask;

/**
 * Tabbed route list. The mode extra decides what a tap does: 0 adds the route to the shown set,
 * MODE_ROUTE_INFO opens its profile, MODE_PICK_STOP opens its scheme.
 */
public class RoutesActivity extends TabActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ApplicationState appState = null;
    private RouteSummaryAdapter busAdapter;
    private RouteSummaryAdapter trolleyAdapter;
    /**
     * Read from the intent in onResume, so it stays 0 when the extra is absent; only onItemClick
     * uses it.
     */
    private int mode = 0;
    /**
     * Built with this activity when the object is created. It is attached to its search box only
     * when that tab is populated.
     */
    private TextWatcher busSearchWatcher = new RouteFilterWatcherPrimary(this);
    private TextWatcher trolleySearchWatcher = new RouteFilterWatcherSecondary(this);

    // accessors used by the search watchers and loading tasks
    public static int getMode(RoutesActivity activity) {
        return activity.mode;
    }

    public static RouteSummaryAdapter getBusAdapter(RoutesActivity activity) {
        return activity.busAdapter;
    }

    public static ApplicationState getAppState(RoutesActivity activity) {
        return activity.appState;
    }

    // shows the "no wifi" message when loading is limited to wifi, otherwise the error dialog
    public static void showConnectionError(RoutesActivity activity) {
        if (activity.appState.wifiOnly && !activity.appState.serverSync.isWifiConnected()) {
            ApplicationState.showMessageDialog(activity, R.string.app_title, R.string.no_wifi);
        } else {
            ApplicationState.showRoutesLoadError(activity, activity);
        }
    }

    public static RouteSummaryAdapter getTrolleyAdapter(RoutesActivity activity) {
        return activity.trolleyAdapter;
    }

    public final void resetState() {
        ApplicationState.placeholder();
    }

    /**
     * A list gets its tab only when it is non-null and non-empty, in the order buses,
     * trolleybuses, trams. Example: buses empty, 4 trolleybuses and 2 trams give two tabs and
     * leave busAdapter null.
     */
    public final void populateTabs(ArrayList buses, ArrayList trolleys, ArrayList trams) {
        try {
            TabHost t = getTabHost();
            // --- populating data
            if (buses != null && !buses.isEmpty()) {
                View tab = LayoutInflater.from(t.getContext()).inflate(R.layout.bus_tab, null);
                t.addTab(t.newTabSpec("buses").setIndicator(tab).setContent(R.id.busesTabView));

                EditText busSearchBox = (EditText) findViewById(R.id.busSearchBox);
                // Only the bus and trolleybus lists get a search box. The tram adapter stays a
                // local variable, so no accessor reaches it.
                busSearchBox.addTextChangedListener(busSearchWatcher);

                ListView busesList = (ListView) findViewById(R.id.busesListView);
                busAdapter = new RouteSummaryAdapter(this, buses);
                busesList.setAdapter(busAdapter);
                busesList.setOnItemClickListener(this);

                LinearLayout tabView = (LinearLayout) findViewById(R.id.busesTabView);
                // Only the bus tab content is made visible here; the other two keep the visibility
                // set in the layout.
                tabView.setVisibility(View.VISIBLE);
            }
            if (trolleys != null && !trolleys.isEmpty()) {
                View tab = LayoutInflater.from(t.getContext()).inflate(R.layout.trl_tab, null);
                t.addTab(t.newTabSpec("trols").setIndicator(tab).setContent(R.id.trolsTabView));

                EditText trolleySearchBox = (EditText) findViewById(R.id.trolSearchBox);
                trolleySearchBox.addTextChangedListener(trolleySearchWatcher);

                ListView trolsList = (ListView) findViewById(R.id.trolsListView);
                trolleyAdapter = new RouteSummaryAdapter(this, trolleys);
                trolsList.setAdapter(trolleyAdapter);
                trolsList.setOnItemClickListener(this);
            }
            if (trams != null && !trams.isEmpty()) {
                View tab = LayoutInflater.from(t.getContext()).inflate(R.layout.trm_tab, null);
                t.addTab(t.newTabSpec("trams").setIndicator(tab).setContent(R.id.tramsTabView));

                ListView trmsList = (ListView) findViewById(R.id.tramsListView);
                RouteSummaryAdapter trmAdapter = new RouteSummaryAdapter(this, trams);
                trmsList.setAdapter(trmAdapter);
                trmsList.setOnItemClickListener(this);
            }
        } catch (Exception ex) {
            ex.toString();
            resetState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: in MODE_PICK_STOP, a scheme screen returning RESULT_OK makes this screen return
        // RESULT_OK to PickStopActivity, which then opens the schedule.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    // кнопка ОК
    @Override
    public void onClick(View v) {
        int idx = v.getId();
        // Clicks from any other view id are ignored.
        if (idx == R.id.yesBtn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.routes);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        appState = (ApplicationState) getApplicationContext();
        this.setRequestedOrientation(appState.screenOrientation);

        // The cache counts as present when any one list has entries. A load runs only when all
        // three are empty.
        if (!(appState.busRoutes.isEmpty() && appState.trolleybusRoutes.isEmpty() && appState.tramRoutes.isEmpty())) {
            populateTabs(appState.busRoutes, appState.trolleybusRoutes, appState.tramRoutes);
        } else {
            new RoutesLoadTask(this, this).execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
        // Which list was tapped chooses the backing collection; any list other than trolleys or
        // trams falls back to busRoutes.
        int list = ((AdapterView) a).getId();
        // The tapped row's view id is taken as the route id and matched by a linear scan. With no
        // match, the tap does nothing.
        int item = v.getId();
        
        ApplicationState state = (ApplicationState) getApplicationContext();
        ArrayList collection;
        if (list == R.id.trolsListView) {
            collection = state.trolleybusRoutes;
        } else if (list == R.id.tramsListView) {
            collection = state.tramRoutes;
        } else {
            collection = state.busRoutes;
        }

        RouteSummary summary = null;
        for (int i = 0; i < collection.size(); i++) {
            if (((RouteSummary) collection.get(i)).id == item) {
                summary = (RouteSummary) collection.get(i);
                break;
            }
        }

        if (summary != null) {
            if (mode == 0) {
                // Adding is refused once the shown routes reach OLYMPIC_COLOR_COUNT, and a route
                // already shown is refused too.
                if (state.routes.size() >= ApplicationState.OLYMPIC_COLOR_COUNT) {
                    ApplicationState.showMessageDialog(this, R.string.adding, R.string.routes_restr_error);
                } else if (state.routes.indexOfKey(summary.id) >= 0) {
                    ApplicationState.showMessageDialog(this, R.string.adding, R.string.route_added_error);
                } else if (state.routeDetails.indexOfKey(summary.id) >= 0) {
                    // Cached details are reused. A paint is created only when they have none, so a
                    // route keeps its paint when added again.
                    state.selectedRoute = (RouteDetails) state.routeDetails.get(summary.id);
                    state.selectedRouteId = state.selectedRoute.routeId;
                    if (state.selectedRoute.paint == null) {
                        state.selectedRoute.paint = state.createRoutePaint();
                    }
                    state.routes.put(state.selectedRoute.routeId, state.selectedRoute);
                    setResult(Activity.RESULT_OK);
                    // Only when started from MainActivity does this go on to the scheme or map
                    // screen; any other caller just receives RESULT_OK.
                    if (getCallingActivity() != null && getCallingActivity().getShortClassName().equals(".MainActivity")) {
                        // trackingView 0 opens the schematic view, any other value opens the map.
                        if (state.trackingView == 0) {
                            // RESULT_OK is already set, so MainActivity receives it whenever this
                            // screen finishes, whatever the child returns.
                            startActivityForResult(new Intent(this, SchemeActivity.class), 0);
                        } else {
                            startActivityForResult(new Intent(this, MapActivity.class), 0);
                        }
                    } else {
                        finish();
                    }
                } else {
                    // Without cached details, a RouteDetails is built from the summary and
                    // StopLookupTask runs. This branch does not put the route into routes itself.
                    state.selectedRoute = new RouteDetails(summary);
                    state.selectedRouteId = state.selectedRoute.routeId;
                    new StopLookupTask(this, this).execute();
                }
            } else if (mode == ApplicationState.MODE_ROUTE_INFO) {
                // Unlike mode 0, this mode leaves selectedRouteId unchanged.
                state.selectedRoute = new RouteDetails(summary);
                new ProfileLoadTask(this, this).execute();
            } else if (mode == ApplicationState.MODE_PICK_STOP) {
                if (state.routeDetails.indexOfKey(summary.id) >= 0) {
                    state.selectedRoute = (RouteDetails) state.routeDetails.get(summary.id);
                    Intent startScheme = new Intent(this, StaticSchemeActivity.class);
                    startScheme.putExtra("mode", ApplicationState.FILTER_BOTH);
                    startActivityForResult(startScheme, 0);
                } else {
                    // Same fallback as in mode 0: the summary alone becomes selectedRoute until
                    // StopLookupTask runs.
                    state.selectedRoute = new RouteDetails(summary);
                    new StopLookupTask(this, this).execute();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getIntent().hasExtra("mode")) {
            mode = getIntent().getIntExtra("mode", 0);
        }
        // Runs on every resume, including a return from a child screen, after mode has been read.
        appState.removeSelectedRoute();
    }
}
