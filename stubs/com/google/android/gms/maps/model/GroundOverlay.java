// Stand-in for the Google Maps ground overlay: keeps position, size, image and visibility so the app's code and tests can read them back; draws nothing.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;

/**
 * An image laid on the map at a position, sized in metres.
 */
public final class GroundOverlay {
    /** The overlay's handle on the map; removing through it may fail remotely, as on a device. */
    public final Delegate delegate = new Delegate();
    private final GoogleMap map;
    private final LatLng position;
    private final BitmapDescriptor image;
    private float width;
    private float height;
    private boolean visible = true;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        position = options.getPosition();
        image = options.getImage();
        width = options.getWidth();
        height = options.getHeight();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Sets the width in metres; the height follows the image's proportions. */
    public void setDimensions(float width) {
        this.width = width;
        // -1 marks a derived height; Google Maps reports the height worked out from the image
        // instead.
        height = -1;
    }

    public float getWidth() {
        return width;
    }

    /** Height in metres, or -1 when it follows the image's proportions. */
    public float getHeight() {
        return height;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    /** Handle that removes the overlay from its map. */
    public final class Delegate {
        public void remove() throws RemoteException {
            map.removeOverlay(GroundOverlay.this);
        }
    }
}
