// Stand-in for the Google Maps camera-update factory: makes CameraUpdate values for the map stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0);
    }

    /** Centres the bounds with the largest zoom at which they fit a view of width x height pixels. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0)
            lngSpan += 360;
        double centreLng = bounds.southwest.longitude + lngSpan / 2;
        if (centreLng > 180)
            centreLng -= 360;
        double ySw = GoogleMap.mercatorY(bounds.southwest.latitude);
        double yNe = GoogleMap.mercatorY(bounds.northeast.latitude);
        double zoomX = Math.log(width * 360.0 / (256 * lngSpan)) / Math.log(2);
        double zoomY = Math.log(height * 2 * Math.PI / (256 * (yNe - ySw))) / Math.log(2);
        return new CameraUpdate(new LatLng(GoogleMap.latitudeOf((ySw + yNe) / 2), centreLng),
                (float) Math.min(zoomX, zoomY), 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, Float.NaN, 1);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, Float.NaN, -1);
    }
}
