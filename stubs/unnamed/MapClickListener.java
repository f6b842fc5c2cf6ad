// Stand-in for the Google Maps map-click listener interface.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Told by the map when it is tapped away from markers.
 */
public interface MapClickListener {
    void onMapClick(LatLng point);
}
