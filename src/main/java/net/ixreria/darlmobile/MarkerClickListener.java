/*
 * Callback receiving a clicked View with its DataMarker; MarkersActivity uses it to offer
 * deletion.
 */
package net.ixreria.darlmobile;

import android.view.View;

interface MarkerClickListener {
    void onItemClick(View v, DataMarker obj);
}
