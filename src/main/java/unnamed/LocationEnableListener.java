/*
 * Yes button of the location query dialog: it dismisses the dialog, then starts the system
 * location settings screen through the stored context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Closes the location query dialog and opens the system location settings.
 */
public final class LocationEnableListener implements View.OnClickListener {
	private final TwoButtonDialog dialog;
	private final Context context;

	public LocationEnableListener(TwoButtonDialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		this.context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
