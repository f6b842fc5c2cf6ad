/*
 * Holds one list row and its two text views, which the adapter looks up lazily.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class RouteViewHolder {
    View rowView;
    TextView nameView;
    TextView infoView;

    public RouteViewHolder(View rowView) {
        this.rowView = rowView;
    }
}
