/*
 * On click, removes the bookmark at the index fixed when this listener was built, through
 * BookmarksActivity.removeBookmark, and then dismisses the given two-button dialog.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.BookmarksActivity;

public final class BookmarkDeleteListener implements View.OnClickListener {
	private final int index;
	private final TwoButtonDialog dialog;
	private BookmarksActivity activity;

	public BookmarkDeleteListener(BookmarksActivity activity, int index,
			TwoButtonDialog dialog) {
		this.activity = activity;
		this.index = index;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		BookmarksActivity.removeBookmark(this.activity, this.index);
		this.dialog.dismiss();
	}
}
