/*
 * Passes every text change in an input field to the filter of RoutesActivity's trolley adapter, so
 * the list narrows as the user types; the before and after hooks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import renroro.guidejet.com.RoutesActivity;

public final class RouteFilterWatcherSecondary implements TextWatcher {
    
    private RoutesActivity activity;
    
    public RouteFilterWatcherSecondary(RoutesActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence s, int i, int j, int k) {
        // While the adapter is null, the change is dropped and nothing stores it for later.
        if (RoutesActivity.getTrolleyAdapter(activity)!=null) {
            RoutesActivity.getTrolleyAdapter(activity).getFilter().filter(s);
        }
    }

}
