// Stand-in for the Google Maps MarkerOptions: collects what the app sets for a marker so the map stand-in can keep it.
package com.google.android.gms.maps.model;

/**
 * Fluent description of a marker: position, title, snippet and icon.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Makes the marker draggable; the stand-in has nothing to drag. */
    public MarkerOptions draggable() {
        // Takes no argument, unlike Google Maps' draggable(boolean).
        return this;
    }

    /** Short-named setting whose meaning the callers do not tell; nothing for the stand-in to do. */
    public MarkerOptions a_6() {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

}
