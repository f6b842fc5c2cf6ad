/*
 * Lets the user choose a transit stop near a point. The point comes from the known current
 * location, a later location update or a map click. Each new point clears the map, places a
 * loading marker, stores the coordinates in lng and lat and starts StopsLoadTask. A marker tap
 * stores that marker's position in markers as selectedIndex, which is then used as an index into
 * stops, so both lists must keep the same order. pickPoint puts the selected stop into
 * appState.selectedStop and returns RESULT_OK; addBookmark saves it as a bookmark.
 */
package renroro.guidejet.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.MapPoint;
import unnamed.RouteChangeCallback;
import unnamed.Stop;
import unnamed.StopsLoadTask;

public class PickStopMapActivity extends BaseActivity implements RouteChangeCallback, OnMapClickListener, OnMarkerClickListener {

    private GoogleMap map = null;
    private ApplicationState appState = null;
    private float zoomLevel = 14;
    private float minZoom = 10;
    private Marker marker = null;
    private double lng = 0;
    private double lat = 0;
    /**
     * -1 means no stop is selected. It is set by a marker tap and reset for each new point.
     */
    private int selectedIndex = -1;
    /**
     * This class only clears these lists; any content reaches them through getStops and
     * getMarkers. Entry i of markers must be the marker for entry i of stops.
     */
    private ArrayList stops = new ArrayList();
    private ArrayList markers = new ArrayList();

    // accessors used by the stops loading task
    public static double getLongitude(PickStopMapActivity activity) {
        return activity.lng;
    }

    public static ApplicationState getAppState(PickStopMapActivity activity) {
        return activity.appState;
    }

    public static GoogleMap getMap(PickStopMapActivity activity) {
        return activity.map;
    }

    public static Marker getMarker(PickStopMapActivity activity) {
        return activity.marker;
    }

    public static ArrayList getMarkers(PickStopMapActivity activity) {
        return activity.markers;
    }

    public static double getLatitude(PickStopMapActivity activity) {
        return activity.lat;
    }

    public static ArrayList getStops(PickStopMapActivity activity) {
        return activity.stops;
    }

    private void resetState() {
        ApplicationState.placeholder();
    }

    @Override
    public final void onLocationUpdated() {
        // Updates stop before the null check, so a single callback ends listening even when it
        // brings no location.
        appState.stopLocationUpdates();
        if (appState.currentLocation != null) {
            // A location fix is handled exactly like a map click at that spot.
            onMapClick(new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude));
        }
    }

    @Override
    public final void onMapClick(LatLng point) {
        try {
            // The old stops, markers, selection and map overlays are cleared together, so that
            // selectedIndex can never point into stale lists.
            stops.clear();
            markers.clear();
            selectedIndex = -1;
            map.clear();
            // A new marker is made each time because map.clear removed the old one; its title is
            // the loading text.
            MarkerOptions mo = new MarkerOptions().position(point).draggable().icon(BitmapDescriptorFactory.fromResource(R.drawable.loc));
            marker = map.addMarker(mo);
            marker.setTitle(getResources().getString(R.string.loading_stops));
            marker.showInfoWindow();
            lng = point.longitude;
            lat = point.latitude;
            new StopsLoadTask(this).execute();
        } catch (Exception ex) {
            ex.toString();
            resetState();
        }
    }
    
    @Override
    public final boolean onMarkerClick(Marker mak) {
        // indexOf gives -1 for a marker not in markers, such as the loading marker, and that
        // clears the selection. Returning false keeps the map's default handling, which centers on
        // the marker and opens its info window.
        selectedIndex = markers.indexOf(mak);
        return false;
    }

    public void addBookmark(View view) {
        // Example: with 5 stops and the third stop's marker tapped, selectedIndex is 2 and that
        // stop is bookmarked with its own id. With -1, the pick_stop message is shown instead.
        if (selectedIndex >= 0 && (selectedIndex < stops.size())) {
            Stop stop = (Stop) stops.get(selectedIndex);
            MapPoint mp = new MapPoint(stop.name, stop.latitude, stop.longitude, stop.id);
            // A zero result opens the add dialog; any other result shows bm_exists.
            if (appState.compareBookmark(mp) == 0) {
                appState.showBookmarkDialog(this, mp);
            } else {
                ApplicationState.showMessageDialog(this, R.string.add_bkm, R.string.bm_exists);
            }
        } else {
            ApplicationState.showMessageDialog(this, R.string.app_title, R.string.pick_stop);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        
        setContentView(R.layout.pick_point_map);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        appState = (ApplicationState) getApplicationContext();
        this.setRequestedOrientation(appState.screenOrientation);
        try {
            if (map == null) {
                map = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map)).getMap();
            }
            if (map != null) {
                map.getUiSettings().disableZoomControls();
                map.setOnMapClickListener(this);
                map.setOnMarkerClickListener(this);
                LatLng dc = appState.getDefaultCenter();
                if (appState.currentLocation != null) {
                    dc = new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude);
                }
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(dc, zoomLevel));
                // A marker is placed up front only when a location is known; otherwise the map
                // stays empty until the first fix or click.
                if (appState.currentLocation != null) {
                    MarkerOptions mo = new MarkerOptions().position(dc).title(getResources().getString(R.string.loading_stops)).draggable();
                    mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc));
                    marker = map.addMarker(mo);
                }
                if (marker != null) {
                    marker.showInfoWindow();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.toString();
            resetState();
        }
        // This runs outside the try so that stops load even if setting up the map failed. Without
        // a location fix, loading waits for onLocationUpdated.
        if (appState.currentLocation != null) {
            // With a location already known, updates stop and stops load right away around it.
            appState.stopLocationUpdates();
            lng = appState.currentLocation.longitude;
            lat = appState.currentLocation.latitude;
            new StopsLoadTask(this).execute();
        } else {
            appState.setUpdateListener(this);
        }
    }

    // select stop
    public void pickPoint(View v) {
        if (selectedIndex >= 0 && (selectedIndex < stops.size())) {
            // The Stop object from the list itself goes into appState. The caller gets no extras,
            // only RESULT_OK.
            appState.selectedStop = (Stop) stops.get(selectedIndex);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ApplicationState.showMessageDialog(this, R.string.app_title, R.string.pick_stop);
        }
    }

    public void zoomIn(View v) {
        try {
            map.moveCamera(CameraUpdateFactory.zoomIn());
        } catch (Exception e) {
            e.toString();
            resetState();
        }
    }

    public void zoomOut(View v) {
        try {
            // Zoom must be above minZoom (10) for one step out: 10.2 becomes 9.2, while 10.0 stays
            // as it is.
            if (map.getCameraPosition().zoom > minZoom) {
                map.moveCamera(CameraUpdateFactory.zoomOut());
            }
        } catch (Exception e) {
            e.toString();
            resetState();
        }
    }
}
