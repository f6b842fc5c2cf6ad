package unnamed;

import android.view.View;

/**
 * Closes the routes load error dialog, then passes the click on to the screen's retry handler.
 */
public final class RoutesErrorListener implements View.OnClickListener {
	private final TwoButtonDialog dialog;
	private final View.OnClickListener retryHandler;

	public RoutesErrorListener(TwoButtonDialog dialog, View.OnClickListener retryHandler) {
		this.dialog = dialog;
		this.retryHandler = retryHandler;
	}

	/**
	 * Dismiss comes first, so the retry handler always runs with this dialog already closed; both
	 * fields must be non-null.
	 */
	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		this.retryHandler.onClick(view);
	}
}
