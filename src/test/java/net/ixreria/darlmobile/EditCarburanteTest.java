/*
 * Robolectric tests of EditCarburante, the fuel movement editor, run against a stub web API that
 * each test starts and stops. The activity is driven through its date picker, suggestion lists and
 * menu items. Results are checked by posting straight to the same API with RequestHandler: tank
 * stock through read_giacenze and the saved movement through read_carburante. Operator 2 is stored
 * in the preferences before any activity is built.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EditCarburanteTest {
    /**
     * The apicall name is appended to this base to form each request URL.
     */
    private static final String API = "https://www.service.example/app/db/app_api.php?apicall=";
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = Stubs.startApi();
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putInt("idoperatore", 2).commit();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Arguments alternate key, value; an odd count throws when the last key looks for its value.
     */
    private static String post(String apicall, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return new RequestHandler().sendPostRequest(API + apicall, params);
    }

    /**
     * The first row's 'giacenza' for the chosen tank, the figure each test compares after a save
     * or delete.
     */
    private static double stock(int idcisterna) throws Exception {
        return new JSONObject(post("read_giacenze", "idcisterna", Integer.toString(idcisterna)))
                .getJSONArray("carburante").getJSONObject(0).getDouble("giacenza");
    }

    /**
     * An idcarburante of 0 opens the editor for a new movement; another id loads that movement.
     */
    private static EditCarburante open(int idcarburante) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCarburante.class).putExtra("idcarburante", idcarburante);
        return Robolectric.buildActivity(EditCarburante.class, intent).setup().get();
    }

    /** Types in a field, waits for its suggestion list and taps the first card. */
    private static void pick(EditCarburante activity, int field, int list, String typed) throws Exception {
        ((EditText) activity.findViewById(field)).setText(typed);
        RecyclerView rv = activity.findViewById(list);
        // The suggestions load in the background, so it polls until the adapter has at least one
        // item.
        Stubs.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // The first card is built and bound by hand and its view clicked, rather than waiting for
        // layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();
    }

    @Test
    public void newRefuellingSendsChosenIdsAndMovesStock() throws Exception {
        EditCarburante activity = open(0);
        activity.findViewById(R.id.qiet_datope).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 0 is the first month; the field then shows day/month/year.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5/1/2026", ((EditText) activity.findViewById(R.id.qiet_datope)).getText().toString());
        pick(activity, R.id.qiet_origine, R.id.qirv_origine, "nord");
        assertEquals("Cisterna Nord", ((EditText) activity.findViewById(R.id.qiet_origine)).getText().toString());
        // Choosing the origin tank shows its stock as a toast, here 5000 litres.
        Stubs.waitFor(() -> "5000 Litri".equals(ShadowToast.getTextOfLatestToast()));
        pick(activity, R.id.qiet_elicottero, R.id.qirv_elicottero, "elib");
        ((EditText) activity.findViewById(R.id.qiet_quantita)).setText("100");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_salva));
        Stubs.waitFor(activity::isFinishing);
        assertEquals("Movimento 1 salvato", ShadowToast.getTextOfLatestToast());
        // Refuelling takes the 100 from the origin tank: 5000 - 100 = 4900.
        assertEquals(4900.0, stock(1), 0.001);
        JSONObject saved = new JSONObject(post("read_carburante", "idcarburante", "1")).getJSONArray("carburante").getJSONObject(0);
        assertEquals("I-ELIB", saved.getString("elicottero"));
        // The saved date is year-month-day without zero padding, unlike the field's
        // day/month/year.
        assertEquals("2026-1-5", saved.getString("datope"));
        // The operator name comes from idoperatore 2 in the preferences.
        assertEquals("Lucia", saved.getString("operatore"));
    }

    @Test
    public void purchaseAddsToDestinationTank() throws Exception {
        // Started with no extras at all, as a new movement.
        EditCarburante activity = Robolectric.buildActivity(EditCarburante.class).setup().get();
        activity.findViewById(R.id.rBAcquisto).performClick();
        // The purchase option shows the supplier field and hides origin and helicopter.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qiet_fornitore).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qiet_origine).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qiet_elicottero).getVisibility());
        pick(activity, R.id.qiet_fornitore, R.id.qirv_fornitore, "PETROLI");
        pick(activity, R.id.qiet_destinazione, R.id.qirv_destinazione, "sud");
        ((EditText) activity.findViewById(R.id.qiet_quantita)).setText("300");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_salva));
        Stubs.waitFor(activity::isFinishing);
        // A purchase adds to the destination tank: 300 brings tank 2 to 1500, so it held 1200
        // before.
        assertEquals(1500.0, stock(2), 0.001);
        // The supplier's name is stored in the movement's origine field.
        assertEquals("Petroli Riuniti", new JSONObject(post("read_carburante", "idcarburante", "1"))
                .getJSONArray("carburante").getJSONObject(0).getString("origine"));
    }

    @Test
    public void existingMovementLoadsUpdatesAndDeletes() throws Exception {
        // The movement is created straight through the API, from tank 1 to tank 2 with 50 units.
        post("create_carburante", "data", "2025-6-30", "tipo", "1", "idorigine", "1", "iddestinazione", "2",
                "quantita", "50", "iddipendente", "1");
        EditCarburante activity = open(1);
        EditText quantita = activity.findViewById(R.id.qiet_quantita);
        // Quantities come back as doubles, so 50 shows as '50.0' once loading finishes.
        Stubs.waitFor(() -> quantita.getText().toString().equals("50.0"));
        assertEquals("Cisterna Nord", ((EditText) activity.findViewById(R.id.qiet_origine)).getText().toString());
        assertEquals("I-ELIB", ((EditText) activity.findViewById(R.id.qiet_elicottero)).getText().toString());

        quantita.setText("80");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_salva));
        Stubs.waitFor(activity::isFinishing);
        // Changing 50 to 80 leaves tank 1 at 5000 - 80 = 4920, and the creation date is kept.
        assertEquals(4920.0, stock(1), 0.001);
        assertEquals("2025-6-30", new JSONObject(post("read_carburante", "idcarburante", "1"))
                .getJSONArray("carburante").getJSONObject(0).getString("datope"));

        EditCarburante again = open(1);
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancella));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stubs.waitFor(again::isFinishing);
        // Deleting returns the 80 to tank 1, back to 5000, and reading the id then reports error
        // true.
        assertEquals(5000.0, stock(1), 0.001);
        assertTrue(new JSONObject(post("read_carburante", "idcarburante", "1")).getBoolean("error"));
    }
}
