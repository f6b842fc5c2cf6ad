/*
 * Draws POI markers on the activity's map through the clustering library. Each marker's icon and
 * title come from its item, and markers are grouped into clusters only while the map is zoomed out
 * below the activity's initial zoom.
 */
package unnamed;

import renroro.guidejet.com.MapPOIActivity;
import renroro.guidejet.com.R;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public final class PoiMarkerRenderer extends DefaultClusterRenderer {

    private final BitmapDescriptor onIcon;
    private final BitmapDescriptor terminalIcon;
    private MapPOIActivity activity;

    public PoiMarkerRenderer(MapPOIActivity activity) {
        super(activity.getApplicationContext(), MapPOIActivity.getMap(activity), MapPOIActivity.getPoiController(activity));
        // Both icons are built once here and shared by every marker.
        onIcon = BitmapDescriptorFactory.fromResource(R.drawable.onay_icon);
        terminalIcon = BitmapDescriptorFactory.fromResource(R.drawable.terminal_icon);
        this.activity = activity;
    }

    @Override
    protected final void onBeforeClusterItemRendered(PoiItem item, MarkerOptions options) {
        // Type 1 gets the onay icon and every other type gets the terminal icon; each marker is
        // titled with the item's name.
        if (item.type == 1) {
            options.icon(onIcon).title(item.name);
        }else options.icon(terminalIcon).title(item.name);
    }

    /**
     * Example: at zoom 10 with an initial zoom of 12, a cluster of 4 items is grouped while one of
     * 3 is drawn as separate markers; at zoom 12 or more nothing is grouped.
     */
    @Override
    protected final boolean shouldRenderAsCluster(Cluster cluster) {
        // group markers only while zoomed out below the initial level
        return MapPOIActivity.getZoomLevel(activity) < MapPOIActivity.getInitialZoom(activity) && cluster.getSize() > 3;
    }
}
