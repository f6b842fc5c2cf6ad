/*
 * Caches a list row's view and its three TextViews, which RouteSummaryAdapter looks up lazily.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class RouteRowHolder {

    public RouteRowHolder(View rowView) {
        this.rowView = rowView;
    }

    View rowView;
    TextView routeNumberView;
    TextView startStopView;
    TextView endStopView;
}
