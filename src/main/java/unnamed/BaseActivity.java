package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Base of the map screens: keeps the activity's fragment manager for looking up the map fragment.
 */
public class BaseActivity extends Activity {
    protected FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate; subclasses can use it once their own onCreate has called this
        // one.
        fragmentManager = getFragmentManager();
    }
}
