/*
 * Binds RouteSummary items to route_list_item rows. Recycled rows are reused through a
 * RouteRowHolder stored as the view tag, and ArrayAdapter supplies storage and filtering.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import renroro.guidejet.com.R;

import java.util.ArrayList;

public final class RouteSummaryAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	
	public RouteSummaryAdapter(Context context, ArrayList routes) {
		super(context, R.layout.route_list_item, routes);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		RouteRowHolder holder = null;
		if (view==null) {
			// Inflated with attachToRoot false because the list attaches the row itself; the new
			// holder is stored as the tag for reuse.
			view = inflater.inflate(R.layout.route_list_item,parent,false);
			holder = new RouteRowHolder(view);
			view.setTag(holder);
		} else {
			holder = (RouteRowHolder)view.getTag();
		}
		if (holder!=null) {
			RouteSummary route = (RouteSummary)getItem(position);
			if (route!=null) {
				View child = holder.rowView;
				// Each TextView is looked up once per holder and then kept; if the id is missing
				// from the layout, the field stays null and that text is skipped.
				if (holder.routeNumberView==null) {
					holder.routeNumberView = (TextView)child.findViewById(R.id.routeNumber);
				}
				if (holder.routeNumberView!=null) {
					holder.routeNumberView.setText(route.routeNumber);
				}
				if (holder.endStopView==null) {
					holder.endStopView = (TextView)child.findViewById(R.id.endStopName);
				}
				if (holder.endStopView!=null) {
					holder.endStopView.setText(route.endStopName);
				}
				if (holder.startStopView==null) {
					holder.startStopView = (TextView)child.findViewById(R.id.startStopName);
				}
				if (holder.startStopView!=null) {
					holder.startStopView.setText(route.startStopName);
				}
				if (holder.rowView!=null) {
					// The row view's id is set to the route id.
					holder.rowView.setId(route.id);
				}
			}
		}
		return view;
	}
}
