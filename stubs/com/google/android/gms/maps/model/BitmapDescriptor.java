// Stand-in for the Google Maps bitmap descriptor: holds the drawable resource id or bitmap an icon was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An icon for markers and overlays: a drawable resource or a bitmap.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, or 0 for a bitmap icon. */
    public int getResourceId() {
        return resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
