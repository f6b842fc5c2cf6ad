// Stand-in for a maps-utils clustering algorithm: holds the points of interest and groups them by zoom.
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;

import java.util.Collection;

import unnamed.PoiItem;

/**
 * Store of points of interest that can group them for a zoom level.
 */
public interface Algorithm {
    void addAll(Collection<PoiItem> items);

    void clear();

    Collection<PoiItem> getItems();

    Collection<Cluster> getClusters(float zoom);
}
