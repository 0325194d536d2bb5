/*
 * Callback receiving a clicked view together with a DataFornitore item.
 */
package net.ixreria.darlmobile;

import android.view.View;

interface FornitoreClickListener {
    void onItemClick(View v, DataFornitore mDataFornitore);
}
