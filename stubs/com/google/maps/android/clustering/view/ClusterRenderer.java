// Stand-in for a maps-utils cluster renderer interface: puts groups of points of interest on the map.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;

import java.util.Collection;

/**
 * Draws a ClusterManager's groups as markers.
 */
public interface ClusterRenderer {
    void updateClusterClickListener();

    void updateItemClickListener();

    void onAdd();

    void onRemove();

    /** Puts the groups on the map, replacing nothing: the cluster manager clears its markers first. */
    void render(Collection<Cluster> clusters);
}
