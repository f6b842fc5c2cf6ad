// Stand-in for a maps-utils cluster: a group of nearby points of interest.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/**
 * A group of points of interest that lie close together at the current zoom.
 */
public interface ClusterItem {
    int getSize();

    LatLng getPosition();

    Collection<PoiItem> getItems();
}
