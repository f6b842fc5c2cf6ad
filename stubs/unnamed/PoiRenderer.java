// Stand-in for a maps-utils cluster renderer interface: puts groups of points of interest on the map.
package unnamed;

import java.util.Collection;

/**
 * Draws a PoiController's groups as markers.
 */
public interface PoiRenderer {
    void updateClusterClickListener();

    void updateItemClickListener();

    void onAdd();

    void onRemove();

    /** Puts the groups on the map, replacing nothing: the controller clears its markers first. */
    void render(Collection<ClusterItem> clusters);
}
