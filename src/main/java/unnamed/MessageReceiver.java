/*
 * Turns server message broadcasts into an info dialog on the map screen, titled with the app
 * title.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import renroro.guidejet.com.MapActivity;
import renroro.guidejet.com.R;

/** Shows server message broadcasts ("msg" extra) on the map screen as an info dialog. */
public final class MessageReceiver extends BroadcastReceiver {
	private MapActivity activity;

	public MessageReceiver(MapActivity ref) {
		this.activity = ref;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the message action with a "msg" extra is shown; other broadcasts are ignored.
		if (intent.getAction().equals("renroro.guidejet.com.message") && intent.hasExtra("msg")) {
			// The map screen is both the dialog's owner and the source of the title string.
			MapActivity.getAppState(this.activity).showInfoDialog(this.activity, this.activity.getResources().getString(R.string.app_title), intent.getStringExtra("msg"));
		}
	}
}
