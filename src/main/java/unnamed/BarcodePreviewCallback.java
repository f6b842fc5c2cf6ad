/*
 * Scans each camera preview frame as a greyscale Y800 image with the activity's ZBar scanner. On
 * the first numeric 19-character code it stops previewing and returns the code to the caller as
 * the "number" extra of an OK result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.ScanBarcodeActivity;

import java.util.Iterator;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public final class BarcodePreviewCallback implements Camera.PreviewCallback {
	private ScanBarcodeActivity activity;

	public BarcodePreviewCallback(ScanBarcodeActivity ref) {
		this.activity = ref;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			int result = ScanBarcodeActivity.getScanner(this.activity).scanImage(barcode);
			// ZBar's scanImage returns the number of symbols found, so 0 means this frame held no
			// barcode.
			if (result != 0) {
				SymbolSet syms = ScanBarcodeActivity.getScanner(this.activity).getResults();
				Iterator i = syms.iterator();

				// look for the first 19-character code that passes the check
				String data1;
				do {
					if (!i.hasNext()) {
						// If no symbol qualifies, this frame is dropped and the callback stays set
						// for later frames.
						return;
					}

					Symbol sym = (Symbol) i.next();
					data1 = sym.getData();
				} while (data1 == null || data1.length() != 19 || !ApplicationState.isNumeric(data1));

				// The previewing flag, the preview callback and the preview are all stopped before
				// finishing, so no later frame can set a second result.
				ScanBarcodeActivity.stopPreviewing(this.activity);
				camera.setPreviewCallback((Camera.PreviewCallback) null);
				camera.stopPreview();
				Intent j = new Intent();
				j.putExtra("number", data1);
				this.activity.setResult(Activity.RESULT_OK, j);
				this.activity.finish();
			}
		} catch (Exception e) {
			// Any failure while reading this frame goes to ApplicationState.placeholder and the
			// frame is abandoned.
			ApplicationState.placeholder();
		}
	}
}
