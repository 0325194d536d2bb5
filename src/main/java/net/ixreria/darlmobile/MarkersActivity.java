/*
 * Lists the locally stored markers for the operator given in the intent extras and keeps that list
 * current. onResume reloads from DBDARL and registers two receivers, which onPause unregisters.
 * One reloads on DATA_SAVED_BROADCAST, which NetworkStateChecker sends after the server stores a
 * marker. The other is a NetworkStateChecker on connectivity changes, which uploads pending
 * markers. Tapping a marker asks whether to delete it, and the menu opens other screens with the
 * operator id.
 */
package net.ixreria.darlmobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MarkersActivity  extends AppCompatActivity {
    /**
     * Action that NetworkStateChecker broadcasts after the server stores a marker, and the filter
     * onResume listens on.
     */
    public static final String DATA_SAVED_BROADCAST = "net.ixreria.darlmobile";
    /**
     * Flag value written through update_markeruploaded once the server confirms a marker.
     */
    public static final int NAME_SYNCED_WITH_SERVER = 1;
    public static final int NAME_NOT_SYNCED_WITH_SERVER = 0;
    private BroadcastReceiver broadcastReceiver;
    private NetworkStateChecker networkStateChecker;
    private DBDARL db;
    private DataMarker m_marker;
    private String m_data;
    private int m_idoperatore;
    private String m_pin;
    private String m_operatore;
    private List<DataMarker> markers;
    private RecyclerView rv_markers;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false) ;

        // Without extras the fields keep their defaults, so the title is null and the operator id
        // is 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_data = extras.getString("data");
            m_idoperatore = extras.getInt("idoperatore");
            m_pin = extras.getString("pin");
            m_operatore = extras.getString("operatore");
        }
        getSupportActionBar().setTitle(m_operatore);
        rv_markers = findViewById(R.id.rv_markers);
        rv_markers.setLayoutManager(new LinearLayoutManager(this));
        rv_markers.setHasFixedSize(true);
        db = new DBDARL(this);
        markers = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()){
            case R.id.menu_aggiungi:
                intent = new Intent(getApplicationContext(),Main4Activity.class);
                intent.putExtra("idoperatore", m_idoperatore);
                // A negative request code makes startActivityForResult behave like startActivity,
                // so no result comes back to this activity.
                startActivityForResult(intent, -1);
                return true;
            case R.id.menu_carburante:
                intent = new Intent(getApplicationContext(),EditCarburante.class);
                intent.putExtra("idoperatore", m_idoperatore);
                startActivityForResult(intent, -1);
                return true;
            case R.id.menu_annulla:
                finish();
                return true;
            case R.id.menu_presenze:
                intent = new Intent(getApplicationContext(),PresenzeActivity.class);
                intent.putExtra("idoperatore", m_idoperatore);
                intent.putExtra("pin", m_pin);
                startActivityForResult(intent, -1);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up changes to the stored markers made while another
        // screen was in front.
        loadMarkers();

        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadMarkers();
            }
        }, new IntentFilter(DATA_SAVED_BROADCAST));
        // Uploads are triggered only while this screen is resumed, since the receiver is
        // registered here and removed in onPause.
        registerReceiver(networkStateChecker = new NetworkStateChecker(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers both again.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(networkStateChecker);
    }

    /**
     * Rebuilds the whole list on each call: it clears, copies each row by column index (0 id, 3 to
     * 5 position, 6 note, 7 path, 8 operator, 10 upload flag), then installs a new adapter.
     */
    private void loadMarkers() {
        markers.clear();
        Cursor cur = db.read_marker();
        if (cur.moveToFirst()){
            do {
                DataMarker marker = new DataMarker();
                marker.setIdmarker(cur.getInt(0));
                marker.setLatitudine(cur.getDouble(3));
                marker.setLongitudine(cur.getDouble(4));
                marker.setAltitudine(cur.getDouble(5));
                marker.setNote(cur.getString(6));
                // Only the part after the last slash is kept, so "/dir/a.jpg" becomes "a.jpg"; a
                // path with no slash stays whole because lastIndexOf returns -1.
                marker.setNomefile(cur.getString(7).substring(cur.getString(7).lastIndexOf("/")+1));
                marker.setIdoperatore(cur.getInt(8));
                marker.setUpload(cur.getInt(10));

               markers.add(marker);
            }
            while (cur.moveToNext());

        }
        cur.close();

        // Each reload creates a fresh adapter and listener; confirming the dialog deletes by id
        // and reloads, which builds another adapter.
        AdapterMarkers ada = new AdapterMarkers(markers, new MarkerClickListener() {
            @Override
            public void onItemClick(View v, DataMarker obj) {
                m_marker = obj;
                AlertDialog.Builder builder= new AlertDialog.Builder(MarkersActivity.this);
                builder.setTitle("Cancella marker?");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the captured obj, so the row deleted is always the one tapped.
                        db.deleteData(obj.getIdmarker());
                        loadMarkers();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });
        rv_markers.setAdapter(ada);
    }
}
