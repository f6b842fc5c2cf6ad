// Stand-in for the Google Maps CameraPosition: the camera's target, zoom and bearing as the map keeps them.
package com.google.android.gms.maps.model;

/**
 * Camera state: target point, zoom level and bearing in degrees.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    /**
     * Lacks tilt, unlike Google Maps.
     */
    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
