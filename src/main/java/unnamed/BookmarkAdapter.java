/*
 * Binds MapPoint bookmarks to list rows, showing each point's name and attaching one shared click
 * listener to each row's delete control. Rows are recycled with a BookmarkViewHolder kept in the
 * view's tag, and child views are found once and cached in that holder.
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

public final class BookmarkAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private View.OnClickListener itemClickListener;

	public BookmarkAdapter(Context context, ArrayList bookMarks,
			View.OnClickListener clickListener) {
		super(context, R.layout.bkm_list_item, bookMarks);
		this.inflater = LayoutInflater.from(context);
		this.itemClickListener = clickListener;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		BookmarkViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = this.inflater
					.inflate(R.layout.bkm_list_item, null);
			viewHolder = new BookmarkViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BookmarkViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			MapPoint item = (MapPoint) this.getItem(position);

			if (item != null) {
				if (viewHolder.nameView == null) {
					viewHolder.nameView = (TextView) viewHolder.row
							.findViewById(R.id.bookmarkName);
				}

				TextView nameView = viewHolder.nameView;

				if (nameView != null) {
					nameView.setText(item.name);
				}

				if (viewHolder.deleteView == null) {
					viewHolder.deleteView = (TextView) viewHolder.row
							.findViewById(R.id.deleteControl);
				}

				TextView deleteView = viewHolder.deleteView;

				if (deleteView != null) {
					// The control's id is replaced by the row position, so a listener reading the
					// clicked view's id gets the position; after this the layout id no longer
					// finds the control, which is why the cached view is reused.
					deleteView.setId(position);
					deleteView.setOnClickListener(this.itemClickListener);
				}
			}
		}

		return convertView;
	}
}
