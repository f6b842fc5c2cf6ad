package unnamed;

import android.view.View;

import renroro.guidejet.com.ApplicationState;

/**
 * Takes the typed name for the point, adds it as a bookmark, saves the bookmarks and closes the
 * dialog.
 */
public final class BookmarkSaveListener implements View.OnClickListener {
	private final ApplicationState state;
	private final MapPoint point;
	private final EditTextDialog dialog;

	public BookmarkSaveListener(ApplicationState state, MapPoint point, EditTextDialog dialog) {
		this.state = state;
		this.point = point;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// The typed text replaces any name the point already had, even when empty.
		this.point.name = this.dialog.getText();
		// The dialog's context is the screen that opened it, where addBookmark's messages can show.
		this.state.addBookmark(this.dialog.getContext(), this.point);
		// The whole bookmark list is saved after each single addition.
		this.state.saveBookmarks();
		this.dialog.dismiss();
	}
}
