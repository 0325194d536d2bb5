/*
 * Lets the user create, view, update or delete one fuel movement record on a remote HTTP API. The
 * record is either an acquisto (fornitore to cisterna), a rifornimento (cisterna to elicottero) or
 * a travaso (cisterna to cisterna). Typing in any of the four lookup fields sends a search
 * request, and the results fill a RecyclerView under that field. Tapping a result stores it in one
 * of the m_fornitore, m_origine, m_destinazione or m_elicottero fields, and saving later reads the
 * ids from those fields. Every request goes through the inner AsyncFetch task, which posts form
 * parameters on a background thread and then uses the request URL to choose how to handle the JSON
 * reply on the UI thread. A camera preview with a barcode detector can also be toggled on to read
 * a QR or EAN-13 code into a text field.
 */
package net.ixreria.darlmobile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the edit_carburante layout; it keeps the form state in fields that the anonymous
 * listeners and AsyncFetch read and write directly.
 */
public class EditCarburante extends AppCompatActivity {
    /**
     * Base endpoint; each request appends an apicall name to it. Because this is a compile-time
     * constant, expressions like API_URL + "read_fornitore" are constants too, so
     * AsyncFetch.onPostExecute can use them as switch cases on the request URL.
     */
    private static final String     API_URL = "https://www.service.example/app/db/app_api.php?apicall=";

    /**
     * A record id of 0 selects create on save; any other value selects update of that record.
     * It stays 0 when the screen is started with no extras.
     */
    private Integer                 m_idcarburante = 0, m_idoperatore;
    /**
     * Inputs for date, the four lookup fields and the quantity; the four lookup fields are shown
     * or hidden according to the checked movement type.
     */
    private TextInputEditText       et_datope, et_fornitore, et_origine, et_destinazione, et_elicottero, et_quantita;
    /**
     * Suggestion lists, one under each lookup field, shown only while their field has focus.
     */
    private RecyclerView            rv_fornitore, rv_origine, rv_destinazione, rv_elicottero;
    /**
     * Each of these lists is replaced by a fresh list on every matching reply; it holds only the
     * most recent search results.
     */
    private List<DataFornitore>     fornitori;
    private List<DataCisterna>      origini;
    private List<DataCisterna>      destinazioni;
    private List<DataCarburante>    carburantes;
    private List<DataElicottero>    elicotteri;
    private Button                  ib;
    private RadioGroup              rGTipo;
    private RadioButton             acquisto, rifornimento, travaso;
    private String                  m_datope;
    DatePickerDialog                datePickerDialog;
    private SurfaceView             surfaceView;
    private BarcodeDetector         detector;
    private CameraSource            cameraSource;
    private String                  m_barcode;
    /**
     * Lookup gate for the four text watchers: while false, a text change sends no search, so that
     * filling a field from code does not start a new request.
     */
    boolean                         m_ric = true;
    /**
     * Stock value read from the last read_giacenze reply, kept as the raw string the server sent.
     */
    String                          m_giacenza;
    /**
     * Current selections for the four lookups; the save requests read their ids. Tapping a
     * suggestion replaces the whole object, while a loaded record only updates the ids of
     * m_origine and m_elicottero.
     */
    private DataFornitore           m_fornitore = new DataFornitore();
    private DataCisterna            m_origine = new DataCisterna();
    private DataCisterna            m_destinazione = new DataCisterna();
    private DataElicottero          m_elicottero = new DataElicottero();

    /**
     * Binds views and listeners, sets the default date and layout, starts the barcode setup and,
     * for an existing record, requests its data.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_carburante);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_idcarburante = extras.getInt("idcarburante");
        }

        // Operator id saved in the "UserInfo" preferences; 0 is used when none is stored, and it
        // is sent as iddipendente on create and update.
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        m_idoperatore = sp.getInt("idoperatore", 0);

        et_datope = findViewById(R.id.qiet_datope);
        // The date is kept in two forms: day/month/year for display and year-month-day in m_datope
        // for the server, with Calendar's zero-based month shifted by one and no zero padding. For
        // example, day 5 with month index 2 shows "5/3/<year>" and sends "<year>-3-5".
        final Calendar cldr = Calendar.getInstance();
        et_datope.setText(cldr.get(Calendar.DAY_OF_MONTH) + "/" + (cldr.get(Calendar.MONTH)+1) + "/" + cldr.get(Calendar.YEAR));
        m_datope = cldr.get(Calendar.YEAR) + "-" + (cldr.get(Calendar.MONTH)+1) + "-" + cldr.get(Calendar.DAY_OF_MONTH);
        et_datope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // The picker always opens on today's date, not on the date chosen earlier or the
                // one loaded from the record.
                datePickerDialog = new DatePickerDialog(EditCarburante.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Both forms are updated together so that what is shown and what
                                // is sent stay the same.
                                et_datope.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                m_datope = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        rGTipo = findViewById(R.id.rGTipo);
        // Only the visibility of the four lookup fields changes here; the stored selections are
        // kept, so a hidden field's earlier choice stays in its m_ field.
        rGTipo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Acquisto shows fornitore and destinazione, rifornimento shows origine and
                // elicottero, and every other id (travaso) shows origine and destinazione. These
                // are the same pairs that createCarburante and updateCarburante read.
                if (checkedId == R.id.rBAcquisto) {
                    et_fornitore.setVisibility(View.VISIBLE);
                    et_origine.setVisibility(View.GONE);
                    et_destinazione.setVisibility(View.VISIBLE);
                    et_elicottero.setVisibility(View.GONE);
                } else if (checkedId == R.id.rBRifornimento) {
                    et_fornitore.setVisibility(View.GONE);
                    et_origine.setVisibility(View.VISIBLE);
                    et_destinazione.setVisibility(View.GONE);
                    et_elicottero.setVisibility(View.VISIBLE);
                } else {
                    et_fornitore.setVisibility(View.GONE);
                    et_origine.setVisibility(View.VISIBLE);
                    et_destinazione.setVisibility(View.VISIBLE);
                    et_elicottero.setVisibility(View.GONE);
                }
            }
        });

        acquisto = findViewById(R.id.rBAcquisto);
        rifornimento = findViewById(R.id.rBRifornimento);
        travaso = findViewById(R.id.rBSpostamento);

        // The four lookup blocks share the same pattern: a vertical list, a focus listener that
        // toggles it, and a text watcher that posts the typed text to a read_ endpoint.
        rv_fornitore = findViewById(R.id.qirv_fornitore);
        rv_fornitore.setLayoutManager(new LinearLayoutManager(this));
        rv_fornitore.setHasFixedSize(true);
        fornitori = new ArrayList<>();
        et_fornitore = findViewById(R.id.qiet_fornitore);
        et_fornitore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    rv_fornitore.setVisibility(View.VISIBLE);
                }else{
                    rv_fornitore.setVisibility(View.GONE);
                }
            }
        });
        // Each edit posts the whole current text, so typing three characters sends three separate
        // requests and the reply that arrives last sets the list.
        et_fornitore.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Empty text sends no request, so clearing the field leaves the previous results
                // in the list.
                if (!cs.toString().equals("") && m_ric) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("fornitore", cs.toString());
                    String url = API_URL + "read_fornitore";
                    AsyncFetch asyncFetch = new AsyncFetch(url, params);
                    asyncFetch.execute();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        rv_origine = findViewById(R.id.qirv_origine);
        rv_origine.setLayoutManager(new LinearLayoutManager(this));
        rv_origine.setHasFixedSize(true);
        origini = new ArrayList<>();
        et_origine = findViewById(R.id.qiet_origine);
        et_origine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    rv_origine.setVisibility(View.VISIBLE);
                }else{
                    rv_origine.setVisibility(View.GONE);
                }
            }
        });
        et_origine.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Origine searches use the parameter key "cisterna" on read_origine; destinazione
                // sends the same key to read_destinazione.
                if (!cs.toString().equals("") && m_ric) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("cisterna", cs.toString());
                    String url = API_URL + "read_origine";
                    AsyncFetch asyncFetch = new AsyncFetch(url, params);
                    asyncFetch.execute();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        rv_destinazione = findViewById(R.id.qirv_destinazione);
        rv_destinazione.setLayoutManager(new LinearLayoutManager(this));
        rv_destinazione.setHasFixedSize(true);
        destinazioni = new ArrayList<>();
        et_destinazione = findViewById(R.id.qiet_destinazione);
        et_destinazione.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    rv_destinazione.setVisibility(View.VISIBLE);
                }else{
                    rv_destinazione.setVisibility(View.GONE);
                }
            }
        });
        et_destinazione.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (!cs.toString().equals("") && m_ric) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("cisterna", cs.toString());
                    String url = API_URL + "read_destinazione";
                    AsyncFetch asyncFetch = new AsyncFetch(url, params);
                    asyncFetch.execute();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        rv_elicottero = findViewById(R.id.qirv_elicottero);
        rv_elicottero.setLayoutManager(new LinearLayoutManager(this));
        rv_elicottero.setHasFixedSize(true);
        elicotteri = new ArrayList<>();
        et_elicottero = findViewById(R.id.qiet_elicottero);
        et_elicottero.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    rv_elicottero.setVisibility(View.VISIBLE);
                }else{
                    rv_elicottero.setVisibility(View.GONE);
                }
            }
        });
        et_elicottero.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Helicopter search uses the key "elicottero"; the reply's idveicolo and targa
                // become the id and label.
                if (!cs.toString().equals("") && m_ric) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("elicottero", cs.toString());
                    String url = API_URL + "read_elicottero";
                    AsyncFetch asyncFetch = new AsyncFetch(url, params);
                    asyncFetch.execute();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Initial layout matches the rifornimento case of the radio listener; the listener runs
        // only when the checked button changes, so this state has to be set here by hand.
        et_fornitore.setVisibility(View.GONE);
        et_origine.setVisibility(View.VISIBLE);
        et_destinazione.setVisibility(View.GONE);
        et_elicottero.setVisibility(View.VISIBLE);

        et_quantita = findViewById(R.id.qiet_quantita);

        ib = findViewById(R.id.qi_qrcode);

        // Toggles the camera preview; showing the surface creates it and starts the camera through
        // the surface callback, and hiding it destroys the surface and stops the camera.
        ib.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                if (surfaceView.getVisibility() == View.GONE) {
                    surfaceView.setVisibility(View.VISIBLE);
                } else {
                    surfaceView.setVisibility(View.GONE);
                }
            }
        });

        // Must run after surfaceView's layout is set, and before the preview can first be shown,
        // so that the surface callback is already registered.
        leggi_qrcode();

        // An existing movement is loaded from the server.
        if (m_idcarburante != 0) {
            readCarburante();
        }
    }

    /**
     * Builds a detector for QR and EAN-13 codes and connects it to a camera source that draws on
     * surfaceView. Detected values reach the UI through the processor below.
     */
    public void leggi_qrcode() {
        surfaceView = findViewById(R.id.surface_view);
        detector = new BarcodeDetector.Builder(getApplicationContext())
                .setBarcodeFormats(Barcode.QR_CODE | Barcode.EAN_13).build();
        // If the detector cannot run on this device, the method returns before the surface
        // callback is registered, so showing the preview never starts the camera and cameraSource
        // stays unset.
        if (!detector.isOperational()) {
            return;
        }
        cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                activateCamera();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Called when the preview is hidden or the activity goes away, so the camera is
                // released whenever the surface is gone.
                cameraSource.stop();
            }
        });
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {}
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Detections arrive on a detector thread, so the view changes are posted to the UI
                // thread.
                final SparseArray<Barcode> items = detections.getDetectedItems();
                if (items.size() != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first detected code is used; it is written into et_datope,
                            // and the preview is hidden, which stops the camera.
                            String displayValue = items.valueAt(0).displayValue;
                            et_datope.setText(displayValue);
                            et_datope.requestFocus();
                            surfaceView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the camera on the preview surface when camera permission is already granted;
     * otherwise it may request the permission. It is called only from surfaceCreated, so after a
     * grant the camera starts the next time the preview is shown.
     */
    private void activateCamera() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, no request is made and the camera
            // does not start.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},1);
            }
        } else {
            try {
                // A failed start throws IOException, which is caught here with no message.
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException ie) {}
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    /**
     * Handles save, delete and cancel from the menu; returning true marks the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.menu_salva) {
            // Id 0 means the record does not exist yet, so save creates it; any other id updates
            // that record.
            if (m_idcarburante==0) {
                createCarburante();
            } else {
                updateCarburante();
            }
            return true;
        } else if (id == R.id.menu_cancella) {
            // Delete runs only after the user confirms; choosing no just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Cancella carburante")
                    .setMessage("Sei sicuro di voler cancellare?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteCarburante();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return true;
        } else if (id == R.id.menu_annulla) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the form into create_carburante parameters. The checked type decides which
     * selections fill idorigine and iddestinazione, and the reply handler closes the screen on
     * success.
     */
    private void createCarburante() {
        HashMap<String, String> params = new HashMap<>();
        String tipo = "";
        String idorigine = "";
        String iddestinazione = "";
        // If no type is checked, no case matches and tipo, idorigine and iddestinazione are sent
        // as empty strings.
        switch(rGTipo.getCheckedRadioButtonId()) {
            case R.id.rBAcquisto:
                tipo = "0"; //acquisto
                idorigine = Integer.toString(m_fornitore.getIdfornitore());
                iddestinazione = Integer.toString(m_destinazione.getIdcisterna());
                break;
            case R.id.rBRifornimento:
                tipo = "1"; //rifornimento
                idorigine = Integer.toString(m_origine.getIdcisterna());
                iddestinazione = Integer.toString(m_elicottero.getIdelicottero());
                break;
            case R.id.rBSpostamento:
                tipo = "2"; //travaso
                idorigine = Integer.toString(m_origine.getIdcisterna());
                iddestinazione = Integer.toString(m_destinazione.getIdcisterna());
                break;
        }
        params.put("data", m_datope);
        params.put("tipo", tipo);
        params.put("idorigine", idorigine);
        params.put("iddestinazione", iddestinazione);
        // Quantity is sent as typed, with no check or parsing on the client.
        params.put("quantita", et_quantita.getText().toString());
        params.put("iddipendente", Integer.toString(m_idoperatore));
        String url = API_URL + "create_carburante";
        AsyncFetch asyncFetch = new AsyncFetch(url, params);
        asyncFetch.execute();
    }

    /**
     * Asks for the record with m_idcarburante; the reply fills the form in onPostExecute.
     */
    private void readCarburante() {
        HashMap<String, String> params = new HashMap<>();
        params.put("idcarburante", Integer.toString(m_idcarburante));
        String url = API_URL + "read_carburante";
        AsyncFetch asyncFetch = new AsyncFetch(url, params);
        asyncFetch.execute();
    }

    /**
     * Sends the same fields as createCarburante plus idcarburante to choose the record; on success
     * the reply handler only closes the screen.
     */
    private void updateCarburante() {
        HashMap<String, String> params = new HashMap<>();
        String tipo = "";
        String idorigine = "";
        String iddestinazione = "";
        switch(rGTipo.getCheckedRadioButtonId()) {
            case R.id.rBAcquisto:
                tipo = "0"; //acquisto
                idorigine = Integer.toString(m_fornitore.getIdfornitore());
                iddestinazione = Integer.toString(m_destinazione.getIdcisterna());
                break;
            case R.id.rBRifornimento:
                tipo = "1"; //rifornimento
                idorigine = Integer.toString(m_origine.getIdcisterna());
                iddestinazione = Integer.toString(m_elicottero.getIdelicottero());
                break;
            case R.id.rBSpostamento:
                tipo = "2"; //travaso
                idorigine = Integer.toString(m_origine.getIdcisterna());
                iddestinazione = Integer.toString(m_destinazione.getIdcisterna());
                break;
        }
        params.put("data", m_datope);
        params.put("tipo", tipo);
        params.put("idorigine", idorigine);
        params.put("iddestinazione", iddestinazione);
        params.put("quantita", et_quantita.getText().toString());
        params.put("idcarburante", Integer.toString(m_idcarburante));
        params.put("iddipendente", Integer.toString(m_idoperatore));
        String url = API_URL + "update_carburante";
        AsyncFetch asyncFetch = new AsyncFetch(url, params);
        asyncFetch.execute();
    }

    /**
     * Sends only the id; the reply handler closes the screen when the server reports no error.
     */
    private void deleteCarburante() {
        HashMap<String, String> params = new HashMap<>();
        params.put("idcarburante", Integer.toString(m_idcarburante));
        String url = API_URL + "delete_carburante";
        AsyncFetch asyncFetch = new AsyncFetch(url, params);
        asyncFetch.execute();
    }

    /**
     * One-shot task per request: it posts params to url off the UI thread, and then uses url to
     * decide how the reply is handled. A new instance is made for each request because an
     * AsyncTask can be executed only once.
     */
    private class AsyncFetch extends AsyncTask<Void, Void, String> {
        String url;
        HashMap<String, String> params;

        public AsyncFetch(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected String doInBackground(Void... params) {
            RequestHandler rh = new RequestHandler();
            // RequestHandler gets the full URL with the apicall name, and the map is sent as the
            // POST body.
            String res = rh.sendPostRequest(url, this.params);
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("no rows")) {
                Toast.makeText(EditCarburante.this, "Archivio origine!", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Any reply that is not valid JSON, or that lacks a key read below, lands in
                    // the catch block.
                    JSONObject obj = new JSONObject(s);

                    // When the server sets error to true, its message is shown.
                    if (obj.getBoolean("error")) {
                        Toast.makeText(EditCarburante.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        // The request URL picks the handler, so each endpoint name used when
                        // building a request needs a matching case here; a URL with no case is
                        // simply ignored.
                        switch (url) {
                            case API_URL + "read_fornitore":
                                String lblArrayFornitore = "fornitore";
                                JSONArray fornitoreJson = obj.getJSONArray(lblArrayFornitore);
                                fornitori = new ArrayList<>();
                                for (int i = 0; i < fornitoreJson.length(); i++) {
                                    JSONObject f = fornitoreJson.getJSONObject(i);
                                    DataFornitore data = new DataFornitore();
                                    data.setIdfornitore(f.getInt("idfornitore"));
                                    data.setFornitore(f.getString("fornitore"));
                                    fornitori.add(data);
                                }
                                AdapterFornitori adapterFornitori = new AdapterFornitori(fornitori, new FornitoreClickListener() {
                                    @Override
                                    public void onItemClick(View view, DataFornitore st) {
                                        // The gate stops setText from firing another search for
                                        // the chosen name.
                                        m_ric = false;
                                        et_fornitore.setText(st.getFornitore());
                                        m_ric = true;
                                        // The tapped object becomes the selection whose id is sent
                                        // on save.
                                        m_fornitore = st;
                                    }
                                });
                                rv_fornitore.setAdapter(adapterFornitori);
                                break;
                            case API_URL + "read_origine":
                                String lblArrayOrigine = "cisterna";
                                JSONArray origineJson = obj.getJSONArray(lblArrayOrigine);
                                origini = new ArrayList<>();
                                for (int i = 0; i < origineJson.length(); i++) {
                                    JSONObject f = origineJson.getJSONObject(i);
                                    DataCisterna data = new DataCisterna();
                                    data.setIdcisterna(f.getInt("idcisterna"));
                                    data.setCisterna(f.getString("cisterna"));
                                    origini.add(data);
                                }
                                AdapterCisterne adapterOrigini = new AdapterCisterne(origini, new CisternaClickListener() {
                                    @Override
                                    public void onItemClick(View view, DataCisterna st) {
                                        m_ric = false;
                                        et_origine.setText(st.getCisterna());
                                        m_ric = true;
                                        m_origine = st;
                                        // After an origine is chosen, its stock is requested, and
                                        // the read_giacenze case below shows it.
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("idcisterna",Integer.toString(m_origine.getIdcisterna()));
                                        String url = API_URL + "read_giacenze";
                                        AsyncFetch asyncFetch = new AsyncFetch(url, params);
                                        asyncFetch.execute();
                                    }
                                });
                                rv_origine.setAdapter(adapterOrigini);
                                break;
                            case API_URL + "read_destinazione":
                                String lblArrayDestinazione = "cisterna";
                                JSONArray destinazioneJson = obj.getJSONArray(lblArrayDestinazione);
                                destinazioni = new ArrayList<>();
                                for (int i = 0; i < destinazioneJson.length(); i++) {
                                    JSONObject f = destinazioneJson.getJSONObject(i);
                                    DataCisterna data = new DataCisterna();
                                    data.setIdcisterna(f.getInt("idcisterna"));
                                    data.setCisterna(f.getString("cisterna"));
                                    destinazioni.add(data);
                                }
                                AdapterCisterne adapterDestinazioni = new AdapterCisterne(destinazioni, new CisternaClickListener() {
                                    @Override
                                    public void onItemClick(View view, DataCisterna st) {
                                        m_ric = false;
                                        et_destinazione.setText(st.getCisterna());
                                        m_ric = true;
                                        m_destinazione = st;
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("idcisterna",Integer.toString(m_destinazione.getIdcisterna()));
                                        String url = API_URL + "read_giacenze";
                                        AsyncFetch asyncFetch = new AsyncFetch(url, params);
                                        asyncFetch.execute();
                                    }
                                });
                                rv_destinazione.setAdapter(adapterDestinazioni);
                                break;
                            case API_URL + "read_elicottero":
                                String lblArrayElicottero = "elicottero";
                                JSONArray elicotteroJson = obj.getJSONArray(lblArrayElicottero);
                                elicotteri = new ArrayList<>();
                                for (int i = 0; i < elicotteroJson.length(); i++) {
                                    JSONObject f = elicotteroJson.getJSONObject(i);
                                    DataElicottero data = new DataElicottero();
                                    data.setIdelicottero(f.getInt("idveicolo"));
                                    data.setElicottero(f.getString("targa"));
                                    elicotteri.add(data);
                                }
                                AdapterElicotteri adapterElicotteri = new AdapterElicotteri(elicotteri, new ElicotteroClickListener() {
                                    @Override
                                    public void onItemClick(View view, DataElicottero st) {
                                        m_ric = false;
                                        et_elicottero.setText(st.getElicottero());
                                        m_ric = true;
                                        m_elicottero = st;
                                    }
                                });
                                rv_elicottero.setAdapter(adapterElicotteri);
                                break;
                            // Only the create reply shows the server message before closing;
                            // update and delete close with no message.
                            case API_URL + "create_carburante":
                                Toast.makeText(EditCarburante.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                                finish();
                                break;
                            // Parses every row, but only the first one fills the form.
                            case API_URL + "read_carburante":
                                String lblArrayCarburante = "carburante";
                                JSONArray carburanteJson = obj.getJSONArray(lblArrayCarburante);
                                carburantes = new ArrayList<>();
                                for (int i = 0; i < carburanteJson.length(); i++) {
                                    JSONObject f = carburanteJson.getJSONObject(i);
                                    DataCarburante data = new DataCarburante();
                                    data.setIdcarburante(f.getInt("idcarburante"));
                                    data.setDatope(f.getString("datope"));
                                    data.setIdorigine(f.getInt("idorigine"));
                                    data.setCisterna(f.getString("origine"));
                                    // The helicopter id arrives as idelicottero and is stored as
                                    // the destination id of the record.
                                    data.setIddestinazione(f.getInt("idelicottero"));
                                    data.setElicottero(f.getString("elicottero"));
                                    data.setQuantita(f.getDouble("quantita"));
                                    data.setIdoperatore(f.getInt("idoperatore"));
                                    data.setOperatore(f.getString("operatore"));
                                    carburantes.add(data);
                                }
                                // The gate stays off across all the setText calls, so loading the
                                // record does not trigger the origine or elicottero searches.
                                m_ric = false;
                                et_datope.setText(carburantes.get(0).getDatope());
                                // Saved unchanged, the record keeps its own date.
                                m_datope = carburantes.get(0).getDatope();
                                et_origine.setText(carburantes.get(0).getCisterna());
                                et_elicottero.setText(carburantes.get(0).getElicottero());
                                et_quantita.setText(Double.toString(carburantes.get(0).getQuantita()));
                                // Only the ids of m_origine and m_elicottero are set here, so
                                // saving right after loading sends these ids if rifornimento is
                                // the checked type.
                                m_origine.setIdcisterna(carburantes.get(0).getIdorigine());
                                m_elicottero.setIdelicottero(carburantes.get(0).getIddestinazione());
                                m_ric = true;
                                break;
                            case API_URL + "update_carburante":
                                finish();
                                break;
                            case API_URL + "delete_carburante":
                                finish();
                                break;
                            // Stock reply: the giacenza of the first array element is shown in
                            // litres. An empty array makes getJSONObject(0) throw, and the catch
                            // block then shows the raw reply.
                            case API_URL + "read_giacenze":
                                String lblArrayGiacenze = "carburante";
                                JSONArray giacenzeJson = obj.getJSONArray(lblArrayGiacenze);
                                carburantes = new ArrayList<>();
                                JSONObject f = giacenzeJson.getJSONObject(0);
                                m_giacenza = f.getString("giacenza");
                                Toast.makeText(EditCarburante.this, m_giacenza+" Litri", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // The raw server text is shown as the message, so a non-JSON error page from
                    // the server still reaches the user.
                    Toast.makeText(EditCarburante.this, s, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
