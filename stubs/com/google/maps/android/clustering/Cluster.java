// Stand-in for a maps-utils cluster: a group of nearby points of interest.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

import unnamed.PoiItem;

/**
 * A group of points of interest that lie close together at the current zoom.
 */
public interface Cluster {
    int getSize();

    LatLng getPosition();

    Collection<PoiItem> getItems();
}
