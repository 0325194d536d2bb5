/*
 * Stand-in for Google Maps (not served; a renderer): keeps the pins and the camera position it is
 * given and shows them as text in the fragment's plain view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final TextView view;
    private final StringBuilder pins = new StringBuilder();
    private LatLng camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        pins.append(options).append('\n');
        show();
    }

    public void moveCamera(LatLng update) {
        camera = update;
        show();
    }

    private void show() {
        view.setText(pins + "camera " + camera);
    }
}
