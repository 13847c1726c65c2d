/*
 * Stand-in for the Google Maps SupportMapFragment: the maps client needs Google Play services on the
 * device, and no served version has getMap(). Its view is a plain placeholder; its GoogleMap keeps
 * what the app draws on it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
