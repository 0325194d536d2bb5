/* Stand-in for Google Maps (not served; a renderer): a camera update is the position it moves to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static LatLng newLatLng(LatLng latLng) {
        return latLng;
    }
}
