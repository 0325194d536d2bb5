/*
 * Checks screens and list cards whose behaviour depends only on the data handed to them. Layouts
 * and menus must inflate, and the markers menu must start each screen with the operator id.
 * Operator cards must report the tapped item, and marker cards must show their upload state and
 * delete only after confirmation. The last test writes two markers through DBDARL before opening
 * MarkersActivity, so the screen reads them from that local database.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The screens and cards that only show what they are given. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void carburanteAndMenusInflate() {
        CarburanteActivity carburante = Robolectric.buildActivity(CarburanteActivity.class).setup().get();
        assertTrue(carburante.findViewById(android.R.id.content) != null);

        MarkersActivity markers = Robolectric.buildActivity(MarkersActivity.class).setup().get();
        Menu list = new RoboMenu(markers);
        markers.getMenuInflater().inflate(R.menu.menu_list, list);
        // The list menu has four items and the edit menu three; a change to either menu resource
        // changes these counts.
        assertEquals(4, list.size());
        Menu edit = new RoboMenu(markers);
        markers.getMenuInflater().inflate(R.menu.menu_edit, edit);
        assertEquals(3, edit.size());
    }

    @Test
    public void markersMenuOpensEachScreen() {
        // Operator 4 and a PIN are passed in, so the test can check that the id is forwarded to
        // every screen started.
        android.content.Intent login = new android.content.Intent().putExtra("idoperatore", 4).putExtra("pin", "1234");
        MarkersActivity markers = Robolectric.buildActivity(MarkersActivity.class, login).setup().get();
        int[] items = {R.id.menu_aggiungi, R.id.menu_carburante, R.id.menu_presenze};
        Class<?>[] screens = {Main4Activity.class, EditCarburante.class, PresenzeActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each item must be handled, returning true, and must start its matching screen;
            // getNextStartedActivity consumes one started intent per call, so the loop checks them
            // in order.
            assertTrue(markers.onOptionsItemSelected(new RoboMenuItem(items[i])));
            android.content.Intent next = shadowOf(markers).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(4, next.getIntExtra("idoperatore", 0));
        }
        // The cancel item closes the markers screen instead of starting another.
        assertTrue(markers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_annulla)));
        assertTrue(markers.isFinishing());
    }

    @Test
    public void cardsReportTheTappedItem() {
        DataOperatore operatore = new DataOperatore(7, "Rossi", 0, 0);
        List<DataOperatore> tapped = new ArrayList<>();
        // The listener receives the view and the bound object, and the test keeps the object so it
        // can check identity and not mere equality.
        AdapterOperatori adapter = new AdapterOperatori(Collections.singletonList(operatore), (v, obj) -> tapped.add(obj));
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        AdapterOperatori.OperatoreViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Rossi", ((TextView) holder.itemView.findViewById(R.id.o_operatore)).getText().toString());
        holder.itemView.performClick();
        // assertSame shows that the card hands back the very instance bound at position 0.
        assertSame(operatore, tapped.get(0));
    }

    @Test
    public void markerCardsShowUploadStateAndDeleteOnConfirm() {
        DBDARL db = new DBDARL(RuntimeEnvironment.getApplication());
        db.create_marker("2026-12-16", "10:00:00", 45.1, 9.2, 120.0, "", "/p/a.jpg", 1, 0, 0);
        // The two markers differ only in photo and last argument, which the card shows as its
        // upload state: 0 gives the stopwatch icon and 1 the success icon.
        db.create_marker("2026-12-16", "10:00:00", 45.1, 9.2, 120.0, "", "/p/b.jpg", 1, 0, 1);
        MarkersActivity markers = Robolectric.buildActivity(MarkersActivity.class).setup().get();
        RecyclerView rv = markers.findViewById(R.id.rv_markers);
        // Without measure and layout the RecyclerView creates no child views, and getChildAt would
        // return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getAdapter().getItemCount());
        // With an empty note the card shows the photo's file name, a.jpg from /p/a.jpg.
        assertEquals("a.jpg", ((TextView) rv.getChildAt(0).findViewById(R.id.m_note)).getText().toString());
        assertEquals(R.drawable.stopwatch, icon(rv, 0));
        assertEquals(R.drawable.success, icon(rv, 1));

        rv.getChildAt(0).performClick();
        // Tapping a card opens a confirmation dialog, and only its positive button deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work, so the list update is applied before the items are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // The marker is removed from the database too, not only from the list.
        assertEquals(1, db.read_marker().getCount());
    }

    private static int icon(RecyclerView rv, int position) {
        // Reads the resource id that the status image's background was created from, to tell the
        // two icons apart.
        return shadowOf(rv.getChildAt(position).findViewById(R.id.imageViewStatus).getBackground()).getCreatedFromResId();
    }
}
