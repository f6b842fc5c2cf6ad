// Stand-in for the Google Maps GroundOverlayOptions: keeps the position, size, image and the two short-named flags of an overlay.
package com.google.android.gms.maps.model;

import unnamed.IconDescriptor;

/**
 * Fluent description of a ground overlay: centre, width and height in metres, image and flags.
 */
public final class GroundOverlayOptions {
    private LatLng position;
    private float width;
    private float height = -1;
    private IconDescriptor image;
    private boolean a5;
    private boolean b2;

    /** Centre and width in metres; the height follows the image's proportions. */
    public GroundOverlayOptions position(LatLng position, float width) {
        this.position = position;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions image(IconDescriptor image) {
        this.image = image;
        return this;
    }

    /** Short-named flag whose meaning the callers do not tell; only recorded. */
    public GroundOverlayOptions a_5() {
        a5 = true;
        return this;
    }

    /** Short-named flag whose meaning the callers do not tell; only recorded. */
    public GroundOverlayOptions b_2() {
        b2 = true;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    /** Height in metres, or -1 when only the width was given. */
    public float getHeight() {
        return height;
    }

    public IconDescriptor getImage() {
        return image;
    }

    public boolean isA5() {
        return a5;
    }

    public boolean isB2() {
        return b2;
    }
}
