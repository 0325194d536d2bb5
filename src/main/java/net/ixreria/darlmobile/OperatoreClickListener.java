/*
 * Callback receiving a clicked View together with its DataOperatore.
 */
package net.ixreria.darlmobile;

import android.view.View;

interface OperatoreClickListener {
    void onItemClick(View v, DataOperatore obj);
}
