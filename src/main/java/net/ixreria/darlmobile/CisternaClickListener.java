/*
 * Callback that AdapterCisterne calls with the tapped card's view and its bound cistern.
 */
package net.ixreria.darlmobile;

import android.view.View;

interface CisternaClickListener {
    void onItemClick(View v, DataCisterna cisterna);
}
