/*
 * When an autofocus pass ends, whether or not it succeeded, this posts the activity's decode task
 * on its handler to run one second later.
 */
package unnamed;

import android.hardware.Camera;

import renroro.guidejet.com.ScanBarcodeActivity;

public final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
	private ScanBarcodeActivity activity;

	public CameraAutoFocusCallback(ScanBarcodeActivity ref) {
		this.activity = ref;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		ScanBarcodeActivity.getHandler(this.activity).postDelayed(ScanBarcodeActivity.getDecodeTask(this.activity), 1000L);
	}
}
