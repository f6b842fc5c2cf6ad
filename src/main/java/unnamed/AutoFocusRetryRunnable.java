/*
 * Restarts camera autofocus on the scan activity, but only while it still has a camera and its
 * preview is running; the result goes to autoFocusCallback.
 */
package unnamed;

import renroro.guidejet.com.ScanBarcodeActivity;

public final class AutoFocusRetryRunnable implements Runnable {
	private ScanBarcodeActivity activity;

	public AutoFocusRetryRunnable(ScanBarcodeActivity ref) {
		this.activity = ref;
	}

	@Override
	public final void run() {
		if (ScanBarcodeActivity.getCamera(this.activity) != null && ScanBarcodeActivity.isPreviewing(this.activity)) {
			ScanBarcodeActivity.getCamera(this.activity).autoFocus(this.activity.autoFocusCallback);
		}
	}
}
