/*
 * Callback receiving a clicked view together with a DataElicottero item.
 */
package net.ixreria.darlmobile;

import android.view.View;

interface ElicotteroClickListener {
    void onItemClick(View v, DataElicottero mDataElicottero);
}
