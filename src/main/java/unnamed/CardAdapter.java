/*
 * Binds CardEntry items to list rows, showing each card's toString text and attaching one shared
 * click listener to each delete control. Rows are recycled through a CardViewHolder in the view's
 * tag, and child views are found once and cached there.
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

public final class CardAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private View.OnClickListener itemClickListener;

	public CardAdapter(Context context, ArrayList entries,
			View.OnClickListener clickListener) {
		super(context, R.layout.card_list_item, entries);
		this.inflater = LayoutInflater.from(context);
		this.itemClickListener = clickListener;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.card_list_item,
					null);
			viewHolder = new CardViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CardViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			CardEntry item = (CardEntry) this.getItem(position);

			if (item != null) {
				if (viewHolder.nameView == null) {
					viewHolder.nameView = (TextView) viewHolder.row
							.findViewById(R.id.cardName);
				}

				TextView nameView = viewHolder.nameView;

				if (nameView != null) {
					nameView.setText(item.toString());
				}

				if (viewHolder.deleteView == null) {
					viewHolder.deleteView = (TextView) viewHolder.row
							.findViewById(R.id.deleteControl);
				}

				TextView deleteView = viewHolder.deleteView;

				if (deleteView != null) {
					// Replacing the control's id with the row position lets a listener read the
					// position from the clicked view; the layout id then no longer finds it, so
					// the cached view is reused.
					deleteView.setId(position);
					deleteView.setOnClickListener(this.itemClickListener);
				}
			}

		}

		return convertView;
	}
}
