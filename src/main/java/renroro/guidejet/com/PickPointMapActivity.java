/*
 * Lets the user choose one point on the map, either a start point or, when the dest extra is true,
 * a destination. onCreate centers the camera on the current location or the default center and
 * redraws the saved points as markers. onMapClick then creates or moves the one editable marker,
 * stores its coordinates in lng and lat and starts PickPointNameTask. addBookmark saves the
 * marker's point as a bookmark. pickPoint returns the marker's title and coordinates to the caller
 * as the extras name, lat and lon.
 */
package renroro.guidejet.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import unnamed.BaseActivity;
import unnamed.MapPoint;
import unnamed.PickPointNameTask;

public class PickPointMapActivity extends BaseActivity implements OnMapClickListener {

    private GoogleMap map = null;
    private ApplicationState appState = null;
    /**
     * Camera zoom used only when the screen opens; zoomIn and zoomOut move the camera but never
     * change this field.
     */
    private float zoomLevel = 14;
    /**
     * zoomOut does nothing once the camera zoom is at or below this value.
     */
    private float minZoom = 10;
    /**
     * Set once in onCreate from the dest extra. It picks the st_c icon (true) or the loc icon
     * (false), and decides which saved point gets the editable marker.
     */
    private boolean isDestination = false;
    /**
     * The only marker the user edits. It stays null until onCreate restores a saved point or the
     * first map click creates it. The start point marker drawn in destination mode is not kept
     * here.
     */
    private Marker marker = null;
    /**
     * Coordinates of the last clicked point. They stay zero until onMapClick runs; the marker
     * restored in onCreate does not set them.
     */
    private double lng = 0;
    private double lat = 0;

    // accessors used by the address lookup task
    public static double getLongitude(PickPointMapActivity activity) {
        return activity.lng;
    }

    public static ApplicationState getAppState(PickPointMapActivity activity) {
        return activity.appState;
    }

    public static Marker getMarker(PickPointMapActivity activity) {
        return activity.marker;
    }

    public static void reset(PickPointMapActivity activity) {
        activity.resetState();
    }

    public static double getLatitude(PickPointMapActivity activity) {
        return activity.lat;
    }

    /**
     * Any failure in this screen goes to the application's error hook rather than being handled
     * locally.
     */
    private void resetState() {
        ApplicationState.placeholder();
    }

    @Override
    public final void onMapClick(LatLng point) {
        try {
            // The first click creates the marker and later clicks only move it, so there is never
            // more than one editable marker.
            if (marker != null) {
                marker.setPosition(point);
            } else {
                if (isDestination) {
                    MarkerOptions mo = new MarkerOptions().position(point).draggable().icon(BitmapDescriptorFactory.fromResource(R.drawable.st_c));
                    marker = map.addMarker(mo);
                } else {
                    MarkerOptions mo = new MarkerOptions().position(point).draggable().icon(BitmapDescriptorFactory.fromResource(R.drawable.loc));
                    marker = map.addMarker(mo);
                }
            }
            // The title shows a loading text for now. pickPoint and addBookmark read whatever
            // title is current when they run.
            marker.setTitle(getResources().getString(R.string.loading_address));
            marker.showInfoWindow();
            // lng and lat are assigned before the task is created, so reads through getLongitude
            // and getLatitude from then on give this click's point.
            lng = point.longitude;
            lat = point.latitude;
            new PickPointNameTask(this).execute();
        } catch (Exception ex) {
            ex.toString();
            resetState();
        }
    }

    public void addBookmark(View view) {
        // Does nothing without a marker. The bookmark takes the marker's title and position with 0
        // as its last argument. A zero result from compareBookmark opens the add dialog; any other
        // result shows the bm_exists message.
        if (marker != null) {
            MapPoint mp = new MapPoint(marker.getTitle(), marker.getPosition().latitude, marker.getPosition().longitude, 0);
            if (appState.compareBookmark(mp) == 0) {
                appState.showBookmarkDialog(this, mp);
            } else {
                ApplicationState.showMessageDialog(this, R.string.add_bkm, R.string.bm_exists);
            }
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
        isDestination = getIntent().getBooleanExtra("dest", false);
        try {
            if (map == null) {
                // The map comes from the fragment in the layout. If getMap gives null, the else
                // branch below finishes the activity.
                map = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map)).getMap();
            }
            if (map != null) {
                map.getUiSettings().disableZoomControls();
                map.setOnMapClickListener(this);
                LatLng dc = appState.getDefaultCenter();
                // A known current location overrides the default center, both for the camera and
                // for the fallback marker below.
                if (appState.currentLocation != null) {
                    dc = new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude);
                }
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(dc, zoomLevel));
                // In destination mode the start point is drawn with the loc icon but not stored in
                // marker, so clicks move only the destination. Example: with both points saved,
                // two markers appear and marker refers to the st_c one. With neither saved but a
                // current location known, a single st_c marker sits at that location.
                if (isDestination) {
                    if (appState.startPoint != null) {
                        MarkerOptions mo = new MarkerOptions().position(new LatLng(appState.startPoint.latitude, appState.startPoint.longitude)).title(appState.startPoint.name).draggable();
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc));
                        map.addMarker(mo);
                    }
                    if (appState.destination != null) {
                        MarkerOptions mo = new MarkerOptions().position(new LatLng(appState.destination.latitude, appState.destination.longitude)).title(appState.destination.name).draggable();
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.st_c));
                        marker = map.addMarker(mo);
                    } else if (appState.currentLocation != null) {
                        MarkerOptions mo = new MarkerOptions().position(dc).title(appState.currentLocation.name).draggable();
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.st_c));
                        marker = map.addMarker(mo);
                    }
                } else {
                    // In start mode one marker at most is drawn: the saved start point, else the
                    // current location, else none until the first click.
                    if (appState.startPoint != null) {
                        MarkerOptions mo = new MarkerOptions().position(new LatLng(appState.startPoint.latitude, appState.startPoint.longitude)).title(appState.startPoint.name).draggable();
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc));
                        marker = map.addMarker(mo);
                    } else if (appState.currentLocation != null) {
                        MarkerOptions mo = new MarkerOptions().position(dc).title(appState.currentLocation.name).draggable();
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc));
                        marker = map.addMarker(mo);
                    }
                }
                if (marker != null) {
                    marker.showInfoWindow();
                }
            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.toString();
            resetState();
        }
    }

    public void pickPoint(View v) {
        // Without a marker no result is set, so finish hands the caller the default
        // RESULT_CANCELED.
        if (marker != null) {
            Intent output = new Intent();
            output.putExtra("name", marker.getTitle());
            output.putExtra("lat", marker.getPosition().latitude);
            output.putExtra("lon", marker.getPosition().longitude);
            setResult(Activity.RESULT_OK, output);
        }
        finish();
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
            // zoomOut lowers the zoom by one level, and the floor is checked before that step.
            // From 10.5 the camera goes to 9.5; at 10 it stays put.
            if (map.getCameraPosition().zoom > minZoom) {
                map.moveCamera(CameraUpdateFactory.zoomOut());
            }
        } catch (Exception e) {
            e.toString();
            resetState();
        }
    }
}
