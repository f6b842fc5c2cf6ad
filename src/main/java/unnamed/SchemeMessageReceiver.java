/*
 * Receives broadcasts for a SchemeActivity. An intent with the action
 * "renroro.guidejet.com.message" and a "msg" extra shows that text in an info dialog titled with
 * the app title; any other intent is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import renroro.guidejet.com.R;
import renroro.guidejet.com.SchemeActivity;

public final class SchemeMessageReceiver extends BroadcastReceiver {
	private SchemeActivity activity;

	public SchemeMessageReceiver(SchemeActivity ref) {
		this.activity = ref;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("renroro.guidejet.com.message") && intent.hasExtra("msg")) {
			SchemeActivity.getAppState(this.activity).showInfoDialog(this.activity, this.activity.getResources().getString(R.string.app_title), intent.getStringExtra("msg"));
		}
	}
}
