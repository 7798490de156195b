/*
 * Stand-in for AMap's com.amap.api.maps.SupportMapFragment (3D map SDK; the served one extends
 * android.support.v4's Fragment and renders natively): an androidx Fragment showing the plain map
 * area of the stand-in AMap.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private AMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new AMap(inflater.getContext());
        return map.getView();
    }

    /** The map of the current view; null before the view is created. */
    public AMap getMap() {
        return map;
    }
}
