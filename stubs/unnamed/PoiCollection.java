// Stand-in for a maps-utils clustering algorithm: holds the points of interest and groups them by zoom.
package unnamed;

import java.util.Collection;

/**
 * Store of points of interest that can group them for a zoom level.
 */
public interface PoiCollection {
    void addAll(Collection<PoiItem> items);

    void clear();

    Collection<PoiItem> getItems();

    Collection<ClusterItem> getClusters(float zoom);
}
