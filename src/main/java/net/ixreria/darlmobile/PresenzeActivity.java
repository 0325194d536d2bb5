/*
 * Takes the PIN from the starting intent and looks it up on a background thread through
 * DatabaseRemoteProxy.VerificaPIN. Back on the main thread it either writes the employee's text
 * into the layout or shows a connection-error toast.
 */
package net.ixreria.darlmobile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

/**
 * Shows the employee whose PIN the activity is started with, read from the staff database.
 */
public class PresenzeActivity extends AppCompatActivity {
    /**
     * Stays null when the intent has no extras or no 'pin' entry, and is passed to the lookup as
     * it is.
     */
    private String m_pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenze);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_pin = extras.getString("pin");
        }
        new VerificaPINAsync().execute();
    }

    private class VerificaPINAsync extends AsyncTask<Void, Void, Dipendente> {
        @Override
        protected Dipendente doInBackground(Void... params) {
            try {
                return DatabaseRemoteProxy.VerificaPIN(m_pin);
            } catch (SQLException e) {
                // A SQLException becomes null, which onPostExecute treats the same as a missing
                // employee.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Dipendente dipendente) {
            if (dipendente != null) {
                ((TextView) findViewById(R.id.textViewDipendente)).setText(dipendente.toString());
            } else {
                Toast.makeText(PresenzeActivity.this, R.string.erroreDiConnessione, Toast.LENGTH_LONG).show();
            }
        }
    }
}
