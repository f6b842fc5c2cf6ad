// Stand-in for the maps-utils cluster manager: puts the points of interest of its index on the map through its renderer, grouped by the current zoom.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.ArrayPoiCollection;
import unnamed.PoiMapListener;

/**
 * Keeps the points of interest of a map and the markers that show them.
 */
public class ClusterManager {
    /** Guards index: writers swap or fill it, refresh reads it. */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public PreCachingAlgorithmDecorator index = new PreCachingAlgorithmDecorator(new ArrayPoiCollection());
    public PoiMapListener mapListener;
    public ClusterRenderer renderer;
    /** Markers of groups and of single items; clearing a list takes its markers off the map. */
    public final ArrayList<Marker> clusterMarkers = new MarkerList();
    public final ArrayList<Marker> itemMarkers = new MarkerList();
    private final GoogleMap map;
    private float lastZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer(context, map, this) {
        };
        renderer.onAdd();
    }

    /** Replaces the markers on the map with the index's items grouped for the current zoom. */
    public void cluster() {
        // Groups and renders at once on the caller's thread; maps-utils runs this in a background
        // task.
        lastZoom = map.getCameraPosition().zoom;
        Collection<Cluster> clusters;
        lock.readLock().lock();
        try {
            clusters = index.getClusters(lastZoom);
        } finally {
            lock.readLock().unlock();
        }
        clusterMarkers.clear();
        itemMarkers.clear();
        renderer.render(clusters);
    }

    /** Regroups the markers when the zoom changed. */
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != lastZoom)
            cluster();
    }

    private static final class MarkerList extends ArrayList<Marker> {
        @Override
        public void clear() {
            for (Marker marker : this)
                marker.remove();
            super.clear();
        }
    }
}
