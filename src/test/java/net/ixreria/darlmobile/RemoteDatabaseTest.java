/*
 * Drives MainActivity and PresenzeActivity through Robolectric against a MariaDB server on the
 * local host, and checks the rows and stock levels the app writes. setUp empties the fuel and
 * staff tables before every test. It then inserts two tanks of 9000 capacity holding 5000 and
 * 1000, helicopter 7, and employee 3 with PIN 1234. Each screen test opens the activity, waits for
 * its background loading with Stubs.waitFor and acts on the widgets. It then reads the database
 * through the test's own connection. One test holds a row lock from a second connection, to check
 * that a concurrent change to the same tank is not lost.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Fuel transfer (MainActivity) and Presenze against MariaDB, on rows the test makes. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDatabaseTest {
    /**
     * Opened afresh in setUp and closed in tearDown; the test's own reads and the server status
     * queries go through it.
     */
    private Connection db;

    @Before
    public void setUp() throws Exception {
        // The URL makes fuelmanager the default database, so the unqualified table names below
        // resolve there, while staffmanager's table needs its schema prefix.
        db = DriverManager.getConnection("jdbc:mysql://127.0.0.1/fuelmanager", "root", "DB_PASSWORD");
        Statement st = db.createStatement();
        for (String table : new String[]{"fuelmanager.caricoscaricocarburante", "fuelmanager.cisterna",
                "fuelmanager.elicottero", "fuelmanager.tipologiacisterna", "staffmanager.dipendenti"}) {
            // TRUNCATE also resets the auto-increment counters, so each test starts with an empty
            // transfer history and only the rows inserted next.
            st.execute("TRUNCATE TABLE " + table);
        }
        st.execute("INSERT INTO tipologiacisterna (Id, Descrizione) VALUES (1, 'Fissa')");
        // Tank 1 (Nord) holds 5000 and tank 2 (Sud) 1000; every expected stock value in the tests
        // is computed from these.
        st.execute("INSERT INTO cisterna (Id, Capienza, Giacenza, Nome, IdTipologiaCisterna) VALUES (1, 9000, 5000, 'Nord', 1), (2, 9000, 1000, 'Sud', 1)");
        st.execute("INSERT INTO elicottero (Id, Marca, Modello) VALUES (7, 'Agusta', 'AW139')");
        // PIN 1234 is the one the activities receive in their intents, so it resolves to employee
        // 3, Rossi Mario.
        st.execute("INSERT INTO staffmanager.dipendenti (Id, Cognome, Nome, PIN) VALUES (3, 'Rossi', 'Mario', '1234')");
    }

    @After
    public void tearDown() throws Exception {
        db.close();
        // Points the host property back at the local server after
        // unreachableDatabaseShowsErrorAndCloses sets port 1, so later tests in the same JVM
        // connect again.
        System.setProperty("darl.db.host", "127.0.0.1");
    }

    /**
     * Opens the transfer screen with PIN 1234 and waits until both spinners have adapters, which
     * appear only once tanks and helicopters have loaded; before that setSelection would have no
     * items to pick from.
     */
    private MainActivity openTransfer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pin", "1234");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Spinner origine = activity.findViewById(R.id.spnCisternaOrigine);
        Spinner elicottero = activity.findViewById(R.id.spnElicottero);
        Stubs.waitFor(() -> origine.getAdapter() != null && elicottero.getAdapter() != null);
        return activity;
    }

    /**
     * Types the quantity, taps confirm and waits for any toast, since the screen reports both
     * success and refusal that way.
     */
    private void confirm(MainActivity activity, String litres) throws Exception {
        ((EditText) activity.findViewById(R.id.edtQuantitaCarburante)).setText(litres);
        activity.findViewById(R.id.buttonConferma).performClick();
        Stubs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Reads one tank's current stock straight from the database; the tank must exist, as the
     * result of next() is not checked.
     */
    private double giacenza(int id) throws Exception {
        ResultSet rs = db.createStatement().executeQuery("SELECT Giacenza FROM cisterna WHERE Id=" + id);
        rs.next();
        return rs.getDouble(1);
    }

    @Test
    public void tankToHelicopter() throws Exception {
        // Origin index 0 with the helicopter radio: 100 litres leave tank 1 (5000 to 4900), and
        // tank 2 stays at 1000 because the destination is helicopter 7, not a tank.
        MainActivity activity = openTransfer();
        ((Spinner) activity.findViewById(R.id.spnCisternaOrigine)).setSelection(0);
        activity.findViewById(R.id.radioElicottero).performClick();
        confirm(activity, "100");

        assertEquals(activity.getString(R.string.trasferimentoEffettuato), ShadowToast.getTextOfLatestToast());
        // A successful transfer also clears the quantity field.
        assertEquals("", ((EditText) activity.findViewById(R.id.edtQuantitaCarburante)).getText().toString());
        assertEquals(4900.0, giacenza(1), 0.001);
        assertEquals(1000.0, giacenza(2), 0.001);
        // The row takes the employee's id and names from the PIN, and leaves
        // IdCisternaDestinazione null when the fuel went to a helicopter.
        ResultSet rs = db.createStatement().executeQuery("SELECT IdDipendente, NomeDipendente, CognomeDipendente, IdCisternaOrigine, IdCisternaDestinazione, IdElicottero, Litri FROM caricoscaricocarburante");
        assertTrue(rs.next());
        assertEquals(3, rs.getInt(1));
        assertEquals("Mario", rs.getString(2));
        assertEquals("Rossi", rs.getString(3));
        assertEquals(1, rs.getInt(4));
        assertNull(rs.getObject(5));
        assertEquals(7, rs.getInt(6));
        assertEquals(100.0, rs.getDouble(7), 0.001);
    }

    /** A number that the server reports, for the waits below. */
    private int reported(String sql, int column) {
        // Checked exceptions are rethrown unchecked, so this can run inside the BooleanSupplier
        // lambdas given to Stubs.waitFor, which cannot throw them.
        try {
            ResultSet rs = db.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(column);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private int connections() {
        // SHOW STATUS returns a name and a value column, so column 2 is the number of open client
        // connections, this test's own included.
        return reported("SHOW STATUS LIKE 'Threads_connected'", 2);
    }

    @Test
    public void concurrentTransferFromTheSameTankKeepsBothChanges() throws Exception {
        // Traced result: tank 1 starts at 5000, the other connection removes 50 and this transfer
        // 100, which gives 4850 only if the app's write does not overwrite the stock with a value
        // read before the lock was released.
        MainActivity activity = openTransfer();
        ((Spinner) activity.findViewById(R.id.spnCisternaOrigine)).setSelection(0);
        activity.findViewById(R.id.radioElicottero).performClick();
        // Another device is moving 50 litres out of the same tank while this transfer runs.
        try (Connection other = DriverManager.getConnection("jdbc:mysql://127.0.0.1/fuelmanager", "root", "DB_PASSWORD")) {
            // With autocommit off, the SELECT ... FOR UPDATE below keeps a lock on tank 1's row
            // until commit, so the app's statements on that row block.
            other.setAutoCommit(false);
            other.createStatement().executeQuery("SELECT Giacenza FROM cisterna WHERE Id=1 FOR UPDATE");
            ((EditText) activity.findViewById(R.id.edtQuantitaCarburante)).setText("100");
            activity.findViewById(R.id.buttonConferma).performClick();
            // The transfer waits once one of its statements on the tank has run for half a second.
            Stubs.waitFor(() -> reported("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID <> CONNECTION_ID() AND INFO LIKE '%cisterna%' AND TIME_MS > 500", 1) > 0);
            other.createStatement().execute("UPDATE cisterna SET Giacenza=Giacenza-50 WHERE Id=1");
            // Commit releases the lock, and the app's blocked statement then proceeds against
            // stock already lowered to 4950.
            other.commit();
        }
        Stubs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(4850.0, giacenza(1), 0.001);
    }

    @Test
    public void databaseCallsCloseTheirConnections() throws Exception {
        // The count taken before any call; the test passes only once the count returns to it, so a
        // call that leaves its connection open makes waitFor fail after 20 seconds.
        int before = connections();
        DatabaseRemoteProxy.GetAllCisterne();
        DatabaseRemoteProxy.GetAllElicotteri();
        DatabaseRemoteProxy.VerificaPIN("1234");
        // Records 10 litres from tank 1 to tank 2, with no helicopter or other optional field.
        DatabaseRemoteProxy.AddTrasferimentoCarburante(3, "Mario", "Rossi", 10, 1, 2, null, null, null);
        Stubs.waitFor(() -> connections() == before);
    }

    @Test
    public void externalOriginToTank() throws Exception {
        // An external origin is a free-text name, so no tank is debited: tank 1 stays at 5000
        // while tank 2 goes from 1000 to 1200.
        MainActivity activity = openTransfer();
        activity.findViewById(R.id.chkOrigineEsterna).performClick();
        // performClick toggles the box, and the assert confirms that it is ticked before the
        // origin text is filled in.
        assertTrue(((CheckBox) activity.findViewById(R.id.chkOrigineEsterna)).isChecked());
        ((EditText) activity.findViewById(R.id.edtOrigineEsterna)).setText("Deposito Valle");
        ((Spinner) activity.findViewById(R.id.spnCisternaDestinazione)).setSelection(1);
        confirm(activity, "200");

        assertEquals(5000.0, giacenza(1), 0.001);
        assertEquals(1200.0, giacenza(2), 0.001);
        ResultSet rs = db.createStatement().executeQuery("SELECT IdCisternaOrigine, IdCisternaDestinazione, OrigineEsterna FROM caricoscaricocarburante");
        assertTrue(rs.next());
        // With an external origin the tank origin column is null and the name goes into
        // OrigineEsterna.
        assertNull(rs.getObject(1));
        assertEquals(2, rs.getInt(2));
        assertEquals("Deposito Valle", rs.getString(3));
    }

    @Test
    public void emptyQuantityIsRefused() throws Exception {
        MainActivity activity = openTransfer();
        // An empty quantity is refused before any write, so the transfer table stays empty.
        confirm(activity, "");
        // The toast text is trimmed before the comparison, so whitespace around the resource
        // string does not matter.
        assertEquals(activity.getString(R.string.quantitaCarburanteObbligatoria), ShadowToast.getTextOfLatestToast().trim());
        assertFalse(db.createStatement().executeQuery("SELECT * FROM caricoscaricocarburante").next());
    }

    @Test
    public void unreachableDatabaseShowsErrorAndCloses() throws Exception {
        // Port 1 on the local host refuses connections, so the activity's first database call
        // fails.
        System.setProperty("darl.db.host", "127.0.0.1:1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stubs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.erroreDiConnessione),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing the dialog's positive button must end the activity, which waitFor checks
        // through isFinishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stubs.waitFor(activity::isFinishing);
    }

    @Test
    public void presenzeShowsTheEmployeeOfThePin() throws Exception {
        // PIN 1234 belongs to employee 3, and the screen shows the surname before the name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PresenzeActivity.class)
                .putExtra("idoperatore", 3).putExtra("pin", "1234");
        PresenzeActivity activity = Robolectric.buildActivity(PresenzeActivity.class, intent).setup().get();
        TextView dipendente = activity.findViewById(R.id.textViewDipendente);
        Stubs.waitFor(() -> dipendente.getText().length() > 0);
        assertEquals("Rossi Mario", dipendente.getText().toString());
    }
}
