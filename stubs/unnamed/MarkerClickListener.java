// Stand-in for the Google Maps marker-click listener interface.
package unnamed;

/**
 * Told by the map when a marker is tapped; returns true when it handled the tap itself.
 */
public interface MarkerClickListener {
    boolean onMarkerClick(MapMarker marker);
}
