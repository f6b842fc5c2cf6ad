// Stand-in for the Google Maps GroundOverlayOptions: keeps the position, size and image of an overlay.
package com.google.android.gms.maps.model;

/**
 * Fluent description of a ground overlay: centre, width and height in metres, and image.
 */
public final class GroundOverlayOptions {
    private LatLng position;
    private float width;
    private float height = -1;
    private BitmapDescriptor image;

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

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** Short-named setting whose meaning the callers do not tell; nothing for the stand-in to do. */
    public GroundOverlayOptions a_5() {
        return this;
    }

    /** Short-named setting whose meaning the callers do not tell; nothing for the stand-in to do. */
    public GroundOverlayOptions b_2() {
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

    public BitmapDescriptor getImage() {
        return image;
    }

}
