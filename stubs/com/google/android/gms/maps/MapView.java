// Stand-in for the Google Maps MapView: a blank view that hands out one map stand-in (GoogleMap) and takes the lifecycle calls; draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that holds a map; the owning activity forwards its lifecycle to it.
 */
public class MapView extends View {
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lifecycle calls are ignored here; MapView forwards them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap();
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
