/*
 * Asks the layout's map fragment for its map in onCreate and leaves all the work to the onMapReady
 * callback, which walks one cursor over the marker rows, adds a pin per row and closes the cursor
 * before moving the camera.
 */
package net.ixreria.darlmobile;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The markers stored in DARL.db as pins on a map, titled with their file names, the camera on the
 * last one.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity, so the database is read only
        // once the map exists.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Cursor cur = new DBDARL(this).read_marker();
        LatLng last = null;
        while (cur.moveToNext()) {
            last = new LatLng(cur.getDouble(3), cur.getDouble(4));
            // Column 7 holds the file path and only the text after the last '/' is kept, so
            // '/p/b.jpg' becomes 'b.jpg'; a path with no '/' stays whole, since lastIndexOf gives
            // -1.
            googleMap.addMarker(new MarkerOptions().position(last)
                    .title(cur.getString(7).substring(cur.getString(7).lastIndexOf("/") + 1)));
        }
        cur.close();
        // With no rows, last stays null and the camera keeps its default position.
        if (last != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(last));
        }
    }
}
