/*
 * Holds a bookmark row and its name and delete views, cached after first lookup.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class BookmarkViewHolder {
	View row;
	TextView nameView;
	TextView deleteView;

	public BookmarkViewHolder(View view) {
		this.row = view;
	}
}
