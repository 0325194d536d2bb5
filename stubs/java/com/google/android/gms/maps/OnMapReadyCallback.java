/* Stand-in for Google Maps (not served; a renderer): the callback the map fragment calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
