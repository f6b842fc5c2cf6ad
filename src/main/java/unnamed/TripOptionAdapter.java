/*
 * Shows trip options in a list, one nav_route_item row each. The first line holds a transit-type
 * label plus the option's number, and the second holds its name and distance. Rows are recycled
 * through convertView, and each row's RouteViewHolder caches its two TextViews after the first
 * lookup.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import renroro.guidejet.com.R;

import java.util.ArrayList;

public final class TripOptionAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public TripOptionAdapter(Context context, ArrayList routes) {
        super(context, R.layout.nav_route_item, routes);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RouteViewHolder holder;
        if (convertView == null) {
            // A null parent inflates the row without parent layout parameters. The holder is
            // stored as the tag so recycled rows skip this step.
            convertView = inflater.inflate(R.layout.nav_route_item, null);
            holder = new RouteViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RouteViewHolder)convertView.getTag();
        }

        // A recycled row with no tag gives a null holder and is returned without being filled.
        if (holder != null) {
            TripOption route = (TripOption) getItem(position);
            if (route != null) {
                Resources resources = getContext().getResources();
                if (holder.nameView == null) {
                    holder.nameView = (TextView)holder.rowView.findViewById(R.id.routeName);
                }

                if (holder.nameView != null) {
                    String name;
                    // Type 0 uses bus_number, 1 uses trol_number, and any other value uses
                    // tram_number; the number is appended directly to the label.
                    if (route.type == 0) {
                        name = resources.getString(R.string.bus_number);
                    } else if (route.type == 1) {
                        name = resources.getString(R.string.trol_number);
                    } else {
                        name = resources.getString(R.string.tram_number);
                    }
                    holder.nameView.setText(name + route.number);
                }

                if (holder.infoView == null) {
                    holder.infoView = (TextView)holder.rowView.findViewById(R.id.transitInfo);
                }

                if (holder.infoView != null) {
                    // Meters become kilometers with one decimal, so 1500 gives " (1.5 км)"; the
                    // decimal separator follows the default locale.
                    String distance = String.format(" (%.1f км)", route.distanceMeters / 1000f);
                    holder.infoView.setText(route.name + distance);
                }

            }
        }

        return convertView;
    }
}
