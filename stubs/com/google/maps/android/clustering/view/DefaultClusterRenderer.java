// Stand-in for the maps-utils default cluster renderer: adds one marker per group or per item to the map and to the cluster manager's marker lists; draws nothing itself.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;

import unnamed.PoiItem;

/**
 * Puts each group the renderer clusters as one marker titled with its size, other items one marker each, while attached.
 */
public abstract class DefaultClusterRenderer implements ClusterRenderer {
    private final GoogleMap map;
    private final ClusterManager controller;
    private boolean attached = false;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager controller) {
        this.map = map;
        this.controller = controller;
    }

    /** Sets how an item's marker looks; by default its title is the item's name. */
    protected void onBeforeClusterItemRendered(PoiItem item, MarkerOptions options) {
        options.title(item.name);
    }

    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Any group of two or more; maps-utils needs more items by default.
        return cluster.getSize() > 1;
    }

    /** No click listeners exist for groups in this stand-in. */
    @Override
    public void updateClusterClickListener() {
    }

    /** No click listeners exist for items in this stand-in. */
    @Override
    public void updateItemClickListener() {
    }

    @Override
    public void onAdd() {
        attached = true;
    }

    @Override
    public void onRemove() {
        attached = false;
    }

    @Override
    public void render(Collection<Cluster> clusters) {
        if (!attached)
            return;
        for (Cluster cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                // Size goes in the title; maps-utils draws it in the icon instead.
                controller.clusterMarkers.add(map.addMarker(new MarkerOptions().position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize()))));
            } else {
                for (PoiItem item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.position);
                    onBeforeClusterItemRendered(item, options);
                    controller.itemMarkers.add(map.addMarker(options));
                }
            }
        }
    }
}
