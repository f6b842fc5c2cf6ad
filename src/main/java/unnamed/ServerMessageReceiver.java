/*
 * Shows the "msg" extra of the message broadcast as an info dialog on the given MainActivity,
 * titled with the app title. ServerSyncTask sends this broadcast after a sync whenever a server
 * message is stored. A broadcast without the extra is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.MainActivity;
import renroro.guidejet.com.R;

public final class ServerMessageReceiver extends BroadcastReceiver
{
	private MainActivity activity;

    public ServerMessageReceiver(MainActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
    	if (intent.getAction().equals("renroro.guidejet.com.message")) {
    		if (intent.hasExtra("msg")) {
    			MainActivity.getAppState(activity);
    			ApplicationState.showInfoDialog(activity,
	    			activity.getResources().getString(R.string.app_title),
	    			intent.getStringExtra("msg"));
    		}
    	}
    }
}
