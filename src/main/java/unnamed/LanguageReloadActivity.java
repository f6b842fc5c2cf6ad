/*
 * Base activity that registers a receiver for the language broadcast in onCreate and unregisters
 * it in onDestroy. When the broadcast arrives, the receiver calls restartActivity, which finishes
 * the activity and relaunches it with the same intent and no transition animation.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import renroro.guidejet.com.R;

public class LanguageReloadActivity extends Activity {

			
	private boolean registered = false;
	private BroadcastReceiver receiver = new LanguageChangeReceiver(this);
	
    public LanguageReloadActivity() {
        super();
    }
    
    public void restartActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Transitions are set to zero both after finish and after startActivity, so neither the
        // exit nor the entry animates.
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.main);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		// The flag keeps the same receiver from being registered twice, and onDestroy uses it so
		// that only a registered receiver is unregistered.
		if (!this.registered) {
			registerReceiver(this.receiver, new IntentFilter("renroro.guidejet.com.language"));
			registered = true;
		}
	}
	
    @Override
    public void onDestroy() {
    	
    	super.onDestroy();
    	
    	if (registered) {
        	unregisterReceiver(receiver);
    	}
    }

}
