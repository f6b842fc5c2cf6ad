// Stand-in for the Google Maps camera-change listener interface.
package unnamed;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Told by the map after its camera moved.
 */
public interface CameraChangeListener {
    void onCameraMoved(CameraPosition position);
}
