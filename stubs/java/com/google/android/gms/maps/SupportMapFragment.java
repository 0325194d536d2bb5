/* Stand-in for Google Maps (not served; a renderer): a fragment whose view is plain text. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private TextView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) view = new TextView(inflater.getContext());
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (view == null) view = new TextView(getActivity());
        callback.onMapReady(new GoogleMap(view));
    }
}
