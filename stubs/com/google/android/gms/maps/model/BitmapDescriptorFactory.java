// Stand-in for the Google Maps icon factory: makes BitmapDescriptor values for the map stand-in.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker and overlay icons.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }
}
