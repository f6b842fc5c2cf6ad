// Stand-in for the Google Maps VisibleRegion: two opposite corners of the area the camera shows (the callers' short field names a_2 and b).
package com.google.android.gms.maps.model;

/**
 * Visible area of the map: south-west corner {@code a_2} and north-east corner {@code b}.
 */
public final class VisibleRegion {
    public final LatLng a_2;
    public final LatLng b;

    public VisibleRegion(LatLng a_2, LatLng b) {
        this.a_2 = a_2;
        this.b = b;
    }
}
