// Stand-in for the Google Maps MarkerOptions: collects what the app sets for a marker so the map stand-in can keep it.
package com.google.android.gms.maps.model;

import unnamed.IconDescriptor;

/**
 * Fluent description of a marker: position, title, snippet, icon and flags.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private IconDescriptor icon;
    private boolean draggable;
    private boolean a6;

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

    public MarkerOptions icon(IconDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable() {
        draggable = true;
        return this;
    }

    /** Short-named flag whose meaning the callers do not tell; only recorded. */
    public MarkerOptions a_6() {
        a6 = true;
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

    public IconDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isA6() {
        return a6;
    }
}
