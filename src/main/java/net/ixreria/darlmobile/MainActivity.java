/*
 * Records a fuel transfer from a form with a quantity in litres, an origin and a destination. The
 * origin is a Cisterna or external text, and the destination is a Cisterna, an Elicottero or
 * external text. onCreate starts two background loads that fill the spinners from
 * DatabaseRemoteProxy and cache the lists in fields. On confirm, ValidaTrasferimento checks the
 * form, then AddTrasferimentoAsync fetches a Dipendente with the "pin" intent extra, stores it in
 * dip and sends it with the form values. A failed load or save shows a dialog that closes the
 * activity, and a successful save clears the form.
 */
package net.ixreria.darlmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled once by GetCisterneAsync and kept for the activity's life, so cleanForm can rebind
     * the spinners without another query.
     */
    List<Cisterna> cisterne;
    List<Elicottero> elicotteri;
    /**
     * Set by AddTrasferimentoAsync just before the save call; GetIdDipendente, GetNome and
     * GetCognome read it, so they only give values after VerificaPIN has returned.
     */
    Dipendente dip;

    /**
     * Returns the selected origin Cisterna id, or null when the external-origin checkbox is
     * ticked; in that case the origin is meant to come from GetOrigineEsterna.
     */
    private Integer GetIdCisternaOrigine()
    {
        CheckBox ckbOrigineEsterna = findViewById(R.id.chkOrigineEsterna);
        if (!ckbOrigineEsterna.isChecked()) {
            Spinner spnCisternaOr = findViewById(R.id.spnCisternaOrigine);
            Cisterna cisterna = (Cisterna) spnCisternaOr.getSelectedItem();
            return cisterna.getId();
        } else
            return null;
    }

    /**
     * Gives the destination Cisterna id only while the Cisterna radio button is checked; the
     * Elicottero or external choice yields null here.
     */
    private Integer GetIdCisternaDestinazione()
    {
        RadioButton rdoCisterna = findViewById(R.id.radioCisterna);
        if (rdoCisterna.isChecked()) {
            Spinner spnCisternaDestinaz = findViewById(R.id.spnCisternaDestinazione);
            Cisterna cisterna = (Cisterna) spnCisternaDestinaz.getSelectedItem();
            return cisterna.getId();
        } else
            return null;

    }

    /**
     * Mirrors GetIdCisternaDestinazione: an id only while the Elicottero radio button is checked,
     * otherwise null.
     */
    private Integer GetIdElicottero()
    {
        RadioButton rdoElicottero = findViewById(R.id.radioElicottero);
        if (rdoElicottero.isChecked()) {
            Spinner spnElicottero = findViewById(R.id.spnElicottero);
            Elicottero elicottero = (Elicottero) spnElicottero.getSelectedItem();
            return elicottero.getId();
        } else
            return null;
    }

    /**
     * ValidaTrasferimento has ruled out an empty field before the save reads this, so for example
     * "12.5" is parsed to 12.5.
     */
    private Double GetLitriCarburante()
    {
        EditText edtQta = findViewById(R.id.edtQuantitaCarburante);
        return Double.parseDouble(edtQta.getText().toString());
    }

    /**
     * Read regardless of the checkbox state, so the text is sent alongside the origin Cisterna id
     * even when the spinner is the visible control.
     */
    private String GetOrigineEsterna()
    {
        EditText edtOrEst = findViewById(R.id.edtOrigineEsterna);
        return edtOrEst.getText().toString();
    }

    private String GetDestinazioneEsterna()
    {
        EditText edtDestinazioneEsterna = findViewById(R.id.edtDestinazioneEsterna);
        return edtDestinazioneEsterna.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitializeComponent();
    }

    /**
     * The two loads run concurrently and each binds its own spinners in onPostExecute, so the
     * spinners stay empty until their data arrives.
     */
    private void InitializeComponent() {
        setContentView(R.layout.activity_main);

        GetCisterneAsync getCisterneAsync = new GetCisterneAsync();
        getCisterneAsync.execute();

        GetElicotteriAsync getElicotteriAsync = new GetElicotteriAsync();
        getElicotteriAsync.execute();
    }

    /**
     * Message gathers one line per failed check; the save starts only when validation passes,
     * otherwise the gathered lines are shown in a toast.
     */
    public void onButtonConfermaClicked(View view) {
        Message msg = new Message();
        Boolean valida = ValidaTrasferimento(msg);

        if (valida) {
            AddTrasferimentoAsync addTrasferimentoAsync = new AddTrasferimentoAsync();
            addTrasferimentoAsync.execute();
        } else
            ShowMessage(msg.getMessage());
    }

    public void onButtonEsciClicked(View view) {
        finish();
    }

    /**
     * Origin and destination get separate adapters over the same list, so each spinner keeps its
     * own selection. A null list is the failure signal from GetCisterneAsync and closes the
     * activity via the dialog.
     */
    private void bindCisterne(List<Cisterna> cisterne) {
        if (cisterne != null) {
            Spinner spnCisternaOr = findViewById(R.id.spnCisternaOrigine);
            ArrayAdapter<Cisterna> cisterneOrAdapter = new ArrayAdapter<Cisterna>(this,
                    android.R.layout.simple_spinner_item,
                    cisterne);
            spnCisternaOr.setAdapter(cisterneOrAdapter);

            Spinner spnCisternaDest = findViewById(R.id.spnCisternaDestinazione);
            ArrayAdapter<Cisterna> cisterneDestAdapter = new ArrayAdapter<Cisterna>(this,
                    android.R.layout.simple_spinner_item,
                    cisterne);
            spnCisternaDest.setAdapter(cisterneDestAdapter);
        }
        else
            ShowMessageAndClose(R.string.erroreDiConnessione);
    }

    private void bindElicotteri(List<Elicottero> elicotteri) {
        if (elicotteri!=null) {
            Spinner elicotteriSpinner = findViewById(R.id.spnElicottero);
            ArrayAdapter<Elicottero> elicotteriAdapter = new ArrayAdapter<Elicottero>(this,
                    android.R.layout.simple_spinner_item,
                    elicotteri);
            elicotteriSpinner.setAdapter(elicotteriAdapter);
        }
        else
            ShowMessageAndClose(R.string.erroreDiConnessione);
    }

    /**
     * Fresh adapters reset both Cisterna spinners to their first item; the cached list is reused
     * rather than fetched again.
     */
    private void cleanForm() {
        EditText edtQuantitaCarburante = findViewById(R.id.edtQuantitaCarburante);
        edtQuantitaCarburante.setText("");

        bindCisterne(cisterne);

        ShowMessage(R.string.trasferimentoEffettuato);
    }

    private void ShowMessage(int resourceId) {
        Toast.makeText(getApplicationContext(), GetStringById(resourceId), Toast.LENGTH_LONG).show();
    }

    private String GetStringById(int idResource) {
        Resources res = getResources();
        return res.getString(idResource);
    }

    private void ShowMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
     */
    private void ShowMessageAndClose(int resourceId) {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(res.getString(resourceId))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each failing check appends one line to msg and clears valida; at present only an empty
     * quantity field fails.
     */
    private Boolean ValidaTrasferimento(Message msg)  {
        Boolean valida = true;
        EditText edtQuantitaCarburante = findViewById(R.id.edtQuantitaCarburante);
        if (edtQuantitaCarburante.getText().toString().isEmpty()){
            msg.ConcatMessage(GetStringById(R.string.quantitaCarburanteObbligatoria));
            valida = false;
        }

        return valida;
    }

    /**
     * Runs off the main thread: if the cached field is already set it is returned with no query.
     * An SQLException returns null, which bindCisterne treats as a connection error.
     */
    private class GetCisterneAsync extends AsyncTask<Boolean, Void, List<Cisterna>> {
        @Override
        protected List<Cisterna> doInBackground(Boolean... params) {
            if (cisterne == null ) {
                try {
                    cisterne = DatabaseRemoteProxy.GetAllCisterne();
                }
                catch(SQLException e) {
                    return null;
                }
            }

            return cisterne;
        }

        @Override
        protected void onPostExecute(List<Cisterna> cisterne) {
            bindCisterne(cisterne);
        }
    }

    /**
     * Same cache-or-load pattern as GetCisterneAsync, feeding the Elicottero spinner through
     * bindElicotteri.
     */
    private class GetElicotteriAsync extends AsyncTask<Boolean, Void, List<Elicottero>>{
        @Override
        protected List<Elicottero> doInBackground(Boolean... params) {
            if (elicotteri == null) {
                try {
                    elicotteri = DatabaseRemoteProxy.GetAllElicotteri();
                }
                catch(SQLException e) {
                    return null;
                }
            }

            return elicotteri;
        }

        @Override
        protected void onPostExecute(List<Elicottero> elicotteri) {
            bindElicotteri(elicotteri);
        }
    }

    /**
     * Ticked shows the external-origin text field and hides the origin spinner, unticked does the
     * reverse; INVISIBLE keeps each control's space in the layout.
     */
    public void onCheckboxOrigineEsternaClicked(View view){
        CheckBox chkOrigineEsterna = (CheckBox)(view);
        if (chkOrigineEsterna.isChecked()){
            Spinner spnCisternaOrigine = findViewById(R.id.spnCisternaOrigine);
            spnCisternaOrigine.setVisibility(View.INVISIBLE);

            EditText edtOrigineEsterna = findViewById(R.id.edtOrigineEsterna);
            edtOrigineEsterna.setVisibility(View.VISIBLE);
        }
        else {
            Spinner spnCisternaOrigine = findViewById(R.id.spnCisternaOrigine);
            spnCisternaOrigine.setVisibility(View.VISIBLE);

            EditText edtOrigineEsterna = findViewById(R.id.edtOrigineEsterna);
            edtOrigineEsterna.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves exactly one of the three destination controls visible, matching the clicked radio
     * button; the Get methods test the radio state, not visibility.
     */
    public void onRadioButtonClicked(View view){
        Spinner spnCisternaDestinazione = findViewById(R.id.spnCisternaDestinazione);
        EditText edtDestinazioneEsterna = findViewById(R.id.edtDestinazioneEsterna);
        Spinner spnElicottero = findViewById(R.id.spnElicottero);

        switch(view.getId()){
            case R.id.radioCisterna:
                spnCisternaDestinazione.setVisibility(View.VISIBLE);
                edtDestinazioneEsterna.setVisibility(View.INVISIBLE);
                spnElicottero.setVisibility(View.INVISIBLE);
                break;
            case R.id.radioElicottero:
                spnCisternaDestinazione.setVisibility(View.INVISIBLE);
                edtDestinazioneEsterna.setVisibility(View.INVISIBLE);
                spnElicottero.setVisibility(View.VISIBLE);
                break;
            case R.id.radioDestinazioneEsterna:
                spnCisternaDestinazione.setVisibility(View.INVISIBLE);
                edtDestinazioneEsterna.setVisibility(View.VISIBLE);
                spnElicottero.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * The Dipendente must be fetched first because GetIdDipendente, GetNome and GetCognome read
     * dip for the save call. An SQLException from either call returns false.
     */
    private class AddTrasferimentoAsync extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                dip = DatabaseRemoteProxy.VerificaPIN(getIntent().getStringExtra("pin"));
                DatabaseRemoteProxy.AddTrasferimentoCarburante(GetIdDipendente(),
                        GetNome(),
                        GetCognome(),
                        GetLitriCarburante(),
                        GetIdCisternaOrigine(),
                        GetIdCisternaDestinazione(),
                        GetIdElicottero(),
                        GetOrigineEsterna(),
                        GetDestinazioneEsterna()
                );
            }
            catch(SQLException e)
            {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Success clears the quantity and confirms with a toast; failure shows the connection
            // error and closes the activity.
            if(success)
                cleanForm();
            else
                ShowMessageAndClose(R.string.erroreDiConnessione);
        }
    }

    /**
     * dip is null until AddTrasferimentoAsync has assigned it.
     */
    public Integer GetIdDipendente(){
        return dip.getId();
    }

    public String GetCognome() {
        return dip.getCognome();
    }

    public String GetNome() {
        return dip.getNome();
    }

}
