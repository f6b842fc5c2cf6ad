// Stand-in for a maps-utils cluster item: one point of interest placed on the POI map.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of interest: name, type and position.
 */
public class PoiItem {
    public String name;
    public int type;
    public LatLng position;

    public PoiItem() {
    }
}
