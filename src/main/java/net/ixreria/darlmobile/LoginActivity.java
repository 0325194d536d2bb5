/*
 * Login screen that checks a typed PIN against a remote web API and, on a single match, opens
 * MarkersActivity for that employee. A button click checks the PIN length, then AsyncFetch posts
 * the PIN through RequestHandler on a background thread and parses the JSON reply back on the UI
 * thread. A successful login stores the employee id under idoperatore in the private UserInfo
 * preferences and passes the id, PIN and name to the next screen as extras. Failures are reported
 * by a field error or a toast.
 */
package net.ixreria.darlmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    final String LOGTAG = "LoginActivity";

    EditText editTextPIN;
    Button buttonGO;
    private Dipendente m_dipendente;
    private List<Dipendente> dipendenti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Get Source
        editTextPIN = findViewById(R.id.editTextPIN);
        buttonGO = findViewById(R.id.buttonGO);

        //Assign Listener
        buttonGO.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == buttonGO) {
            //Get Value from Edittext
            String mPassword = editTextPIN.getText().toString();

            //Default Error Status
            boolean cancel = false;

            //Check for a valid pin; an empty one is not.
            if (!isPasswordValid(mPassword)) {
                editTextPIN.setError("PIN non valido!");
                cancel = true;
            }

            if (!cancel) {
                //Call Asynctask to perform network operation on separate thread
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("pin", mPassword);
                // The pin entry is the only parameter sent with the read_dipendente call.
                new AsyncFetch("https://www.service.example/app/db/app_api.php?apicall=read_dipendente", hashMap).execute();
            }
        }
    }

    private boolean isPasswordValid(String password) {
        // Only the length is checked: "1234" and "abcd" pass, while "123" and "12345" are refused
        // before any request is made.
        return password.length() == 4;
    }

    private class AsyncFetch extends AsyncTask<Void, Void, String> {

        String url;
        HashMap<String, String> hashMap;

        public AsyncFetch(String url, HashMap<String, String> hashMap) {
            this.url = url;
            this.hashMap = hashMap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on a worker thread, which keeps the blocking network call off the UI thread;
            // the response string goes unchanged to onPostExecute.
            RequestHandler requestHandler = new RequestHandler();
            Log.i(LOGTAG, "async url is: " + url);
            //make a request to url and get response
            String response = requestHandler.sendPostRequest(url, hashMap);
            return response;
        }

        //Where we come after doInBackground() complete is execution
        @Override
        protected void onPostExecute(String s) {

            // The reply can be the bare text no rows, which is not JSON, so it is handled here
            // instead of ending up in the catch below.
            if (s.equals("no rows")) {
                Toast.makeText(LoginActivity.this, "Archivio vuoto!", Toast.LENGTH_LONG).show();
                return;
            }

            //result has retured
            try {

                //Convert response to JSON Object
                JSONObject jsonObject = new JSONObject(s);

                // A missing error key throws JSONException, which lands in the catch and shows the
                // raw reply.
                if (jsonObject.getBoolean("error")) {
                    Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                } else {

                    // Only the read_dipendente URL is handled; for any other URL a successful
                    // reply does nothing.
                    switch (url) {
                        case "https://www.service.example/app/db/app_api.php?apicall=read_dipendente":
                            JSONArray jsonArray = jsonObject.getJSONArray("dipendente");
                            // Exactly one matching employee is required; zero entries and several
                            // entries both end in access refused.
                            if (jsonArray.length() == 1) {
                                    JSONObject dipendente = jsonArray.getJSONObject(0);
                                    //Send User to MarkersActivity
                                    Toast.makeText(LoginActivity.this, "Benvenuto " + dipendente.getString("nome"), Toast.LENGTH_LONG).show();
                                    Intent mIntent = new Intent(getApplicationContext(), MarkersActivity.class);
                                    //Prepare to send messages
                                    mIntent.putExtra("idoperatore", dipendente.getInt("iddipendente"));
                                    mIntent.putExtra("pin", dipendente.getString("pin"));
                                    mIntent.putExtra("operatore", dipendente.getString("nome"));
                                    //STORE DATA IN SHARED PREFERENCE FOR FUTURE USES
                                    SharedPreferences InfoSP = getSharedPreferences("UserInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = InfoSP.edit();
                                    editor.putInt("idoperatore", dipendente.getInt("iddipendente"));
                                    // commit writes synchronously before the next activity starts,
                                    // so the stored idoperatore can already be read there.
                                    editor.commit();
                                    //Start the MarkersActivity
                                    startActivityForResult(mIntent, RESULT_OK);
                            } else {
                                Toast.makeText(LoginActivity.this, "Accesso non consentito!", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }

            } catch (JSONException e) {

                // Any reply that is not valid JSON is shown to the user as raw text.
                Toast.makeText(LoginActivity.this, s, Toast.LENGTH_LONG).show();
            }

        }
    }
}
