// Stand-in for the maps-utils default cluster renderer: adds one marker per group or per item to the map and to the controller's marker lists; draws nothing itself.
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collection;

/**
 * Puts each group the renderer clusters as one marker titled with its size, other items one marker each, while attached.
 */
public abstract class MarkerRenderer implements PoiRenderer {
    private final GoogleMap map;
    private final PoiController controller;
    private boolean attached = false;

    public MarkerRenderer(Context context, GoogleMap map, PoiController controller) {
        this.map = map;
        this.controller = controller;
    }

    /** Sets how an item's marker looks; by default its title is the item's name. */
    protected void renderItem(PoiItem item, MarkerOptions options) {
        options.title(item.name);
    }

    protected boolean shouldCluster(ClusterItem cluster) {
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
    public void render(Collection<ClusterItem> clusters) {
        if (!attached)
            return;
        for (ClusterItem cluster : clusters) {
            if (shouldCluster(cluster)) {
                controller.clusterMarkers.add(map.addMarker(new MarkerOptions().position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize()))));
            } else {
                for (PoiItem item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.position);
                    renderItem(item, options);
                    controller.itemMarkers.add(map.addMarker(options));
                }
            }
        }
    }
}
