// Stand-in for the Google Maps map fragment: a blank view that hands out one map stand-in (GoogleMap); draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment that holds the map of a map screen (layouts declare it by class name).
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank layout, unlike the real fragment's map view.
        return new FrameLayout(inflater.getContext());
    }

    /** The one map of this fragment. */
    public GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap();
        return map;
    }
}
