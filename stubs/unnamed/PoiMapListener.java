// Stand-in for a maps-utils cluster manager listener: no member is used.
package unnamed;

/**
 * Owner of a ClusterManager's map.
 */
public interface PoiMapListener {
}
