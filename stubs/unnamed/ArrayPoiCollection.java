// Stand-in for a maps-utils clustering algorithm: a list of points of interest grouped on a grid whose cells are about 100 pixels wide at the zoom asked for.
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.algo.Algorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points of interest in a list, grouped by grid cell.
 */
public class ArrayPoiCollection implements Algorithm {
    private final List<PoiItem> items = new ArrayList<PoiItem>();

    @Override
    public void addAll(Collection<PoiItem> items) {
        this.items.addAll(items);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public Collection<PoiItem> getItems() {
        return new ArrayList<PoiItem>(items);
    }

    @Override
    public Collection<Cluster> getClusters(float zoom) {
        double cell = 100 * 360.0 / (256 * Math.pow(2, zoom));
        Map<String, Cell> cells = new LinkedHashMap<String, Cell>();
        for (PoiItem item : items) {
            // Degree grid, unlike GridBasedAlgorithm's Mercator-projected cells.
            String key = Math.floor(item.position.latitude / cell) + ":" + Math.floor(item.position.longitude / cell);
            Cell c = cells.get(key);
            if (c == null)
                cells.put(key, c = new Cell());
            c.items.add(item);
        }
        return new ArrayList<Cluster>(cells.values());
    }

    private static final class Cell implements Cluster {
        final List<PoiItem> items = new ArrayList<PoiItem>();

        @Override
        public int getSize() {
            return items.size();
        }

        /** The mean position of the items. */
        @Override
        public LatLng getPosition() {
            // GridBasedAlgorithm instead places a cluster at its cell's centre.
            double lat = 0, lng = 0;
            for (PoiItem item : items) {
                lat += item.position.latitude;
                lng += item.position.longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<PoiItem> getItems() {
            return items;
        }
    }
}
