// Stand-in for the Google Maps PolylineOptions: keeps the points and colour the app gives a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent description of a polyline: points and colour.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Short-named float setting (0.5 for the selected route, else 0); nothing for the stand-in to do. */
    public PolylineOptions a(float value) {
        return this;
    }

    /** Short-named setting whose meaning the callers do not tell; nothing for the stand-in to do. */
    public PolylineOptions a_3() {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

}
