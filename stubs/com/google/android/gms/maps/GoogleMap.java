// Stand-in for the Google Maps map: draws nothing; keeps the markers, polylines, overlays and camera the app sets so the app's code and tests can read them back, and calls the app's listeners as a map does.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a map screen: its markers, lines, overlays, camera and listeners.
 */
public class GoogleMap {
    /** Nominal size in pixels of the view the visible region is worked out for. */
    static final int VIEW_WIDTH = 480;
    static final int VIEW_HEIGHT = 800;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final List<GroundOverlay> overlays = new ArrayList<GroundOverlay>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The marker whose info window is open; a map shows at most one. */
    public Marker infoWindowMarker;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing, unlike Google Maps, whose addPolyline returns a Polyline handle.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, line and overlay; the camera stays. */
    public void clear() {
        markers.clear();
        polylines.clear();
        overlays.clear();
        infoWindowMarker = null;
    }

    /** Moves the camera at once; the camera-change listener hears of it on the next turn of the main thread, as from a map. */
    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom + update.zoomBy : update.zoom;
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.bearing);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null)
                    cameraChangeListener.onCameraChange(camera);
            }
        });
    }

    /** Same as moveCamera: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<GroundOverlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** A tap on a marker: the app's listener, and unless it consumed the tap, the info window opens and the camera centres on the marker. */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /** A tap on the map away from markers: the open info window closes and the app's listener is called. */
    public void clickMap(LatLng point) {
        infoWindowMarker = null;
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker)
            infoWindowMarker = null;
    }

    public void removeOverlay(GroundOverlay overlay) {
        overlays.remove(overlay);
    }

    /** Web Mercator y (radians) of a latitude. */
    static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    /** Told by the map after its camera moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Told by the map when a marker is tapped; returns true when it handled the tap itself. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told by the map when it is tapped away from markers. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Converts between the camera and map coordinates. */
    public static final class Projection {
        private final CameraPosition camera;

        Projection(CameraPosition camera) {
            this.camera = camera;
        }

        /** The area a VIEW_WIDTH x VIEW_HEIGHT view shows around the camera target at the camera zoom. */
        public VisibleRegion getVisibleRegion() {
            // 256 pixels per tile at zoom 0, over a fixed nominal view and with bearing ignored;
            // Google Maps uses the view's real size.
            double worldPixels = 256 * Math.pow(2, camera.zoom);
            double halfLng = VIEW_WIDTH / 2.0 * 360 / worldPixels;
            double halfY = VIEW_HEIGHT / 2.0 * 2 * Math.PI / worldPixels;
            double y = mercatorY(camera.target.latitude);
            return new VisibleRegion(new LatLng(latitudeOf(y - halfY), camera.target.longitude - halfLng),
                    new LatLng(latitudeOf(y + halfY), camera.target.longitude + halfLng));
        }
    }

    /** The map's on-screen controls; apply() and applyDefaults() (meaning not told by the callers) keep the defaults. */
    public static final class UiSettings {
        private boolean zoomControlsEnabled = true;
        private boolean controlsEnabled = false;

        public void apply() {
            zoomControlsEnabled = true;
        }

        public void applyDefaults() {
            zoomControlsEnabled = true;
        }

        public void disableZoomControls() {
            zoomControlsEnabled = false;
        }

        public void enableControls() {
            zoomControlsEnabled = true;
            controlsEnabled = true;
        }

        public boolean isZoomControlsEnabled() {
            return zoomControlsEnabled;
        }

        public boolean isControlsEnabled() {
            return controlsEnabled;
        }
    }
}
