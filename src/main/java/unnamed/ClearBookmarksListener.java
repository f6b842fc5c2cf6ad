/*
 * On click, clears every bookmark through BookmarksActivity.clearBookmarks and then dismisses the
 * given two-button dialog.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.BookmarksActivity;

public final class ClearBookmarksListener implements View.OnClickListener {
	private final TwoButtonDialog dialog;
	private BookmarksActivity activity;

	public ClearBookmarksListener(BookmarksActivity activity,
			TwoButtonDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View aView) {
		BookmarksActivity.clearBookmarks(this.activity);
		this.dialog.dismiss();
	}
}
