// Stand-in for the Google Maps PolylineOptions: keeps the points, colour and the two short-named settings the app gives a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent description of a polyline: points, colour, a float setting {@code a(float)} and a flag {@code a_3()}.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int color = 0xff000000;
    private float a;
    private boolean a3;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Short-named float setting (0.5 for the selected route, else 0); only recorded. */
    public PolylineOptions a(float value) {
        a = value;
        return this;
    }

    /** Short-named flag whose meaning the callers do not tell; only recorded. */
    public PolylineOptions a_3() {
        a3 = true;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getA() {
        return a;
    }

    public boolean isA3() {
        return a3;
    }
}
