// Stand-in for the Google Maps marker: keeps position, title, snippet and icon so the app's code and tests can read them back; draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a map, with its info window state.
 */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.removeMarker(this);
    }

    /** Opens this marker's info window, closing any other, if the marker is on its map. */
    public void showInfoWindow() {
        if (map.getMarkers().contains(this))
            map.infoWindowMarker = this;
    }

    public boolean isInfoWindowShown() {
        return map.infoWindowMarker == this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
