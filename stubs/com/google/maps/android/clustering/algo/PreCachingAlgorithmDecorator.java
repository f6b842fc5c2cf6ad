// Stand-in for a maps-utils algorithm wrapper: the cluster manager's access to its algorithm.
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;

import java.util.Collection;

import unnamed.PoiItem;

/**
 * The points of interest a ClusterManager shows.
 */
public class PreCachingAlgorithmDecorator {
    private final Algorithm collection;

    public PreCachingAlgorithmDecorator(Algorithm collection) {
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

    public Collection<Cluster> getClusters(float zoom) {
        // Passes through uncached, unlike maps-utils.
        return collection.getClusters(zoom);
    }
}
