/*
 * Holds a card row and its name and delete views, cached after first lookup.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class CardViewHolder {
	View row;
	TextView nameView;
	TextView deleteView;

	public CardViewHolder(View view) {
		this.row = view;
	}
}
