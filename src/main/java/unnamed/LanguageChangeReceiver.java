/*
 * Passes the language broadcast on to its owning activity, which restarts itself so that its
 * resources reload; broadcasts with any other action are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LanguageChangeReceiver extends BroadcastReceiver 
{
	private LanguageReloadActivity activity;
	
	LanguageChangeReceiver(LanguageReloadActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onReceive(Context cntx, Intent i) {
		if (i.getAction().equals("renroro.guidejet.com.language")) {
			activity.restartActivity();
		}
    }
};
