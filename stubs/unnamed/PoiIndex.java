// Stand-in for a maps-utils algorithm wrapper: the POI controller's access to its collection.
package unnamed;

import java.util.Collection;

/**
 * The points of interest a PoiController shows.
 */
public class PoiIndex {
    private final PoiCollection collection;

    public PoiIndex(PoiCollection collection) {
        this.collection = collection;
    }

    public Collection<PoiItem> getItems() {
        return collection.getItems();
    }

    public void clear() {
        collection.clear();
    }

    public void addAll(Collection<PoiItem> items) {
        collection.addAll(items);
    }

    public Collection<ClusterItem> getClusters(float zoom) {
        return collection.getClusters(zoom);
    }
}
