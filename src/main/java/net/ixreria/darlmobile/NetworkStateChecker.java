/*
 * Uploads pending markers when connectivity changes. On Wi-Fi or mobile data, onReceive reads
 * read_markertoupload rows and starts a NetTask that sends each marker's picture over FTP. For
 * each stored picture, createMarker posts the marker fields through an AsyncFetch. When the JSON
 * reply has no error, the row is flagged as synced and DATA_SAVED_BROADCAST makes MarkersActivity
 * reload. The file and marker lists are built in the same order, so index i pairs a file with its
 * marker.
 */
package net.ixreria.darlmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.io.CopyStreamException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateChecker extends BroadcastReceiver {

    static final String LOGTAG = "NetworkStateChecker";
    private Context context;
    private DBDARL db;
    /**
     * Scratch variable while reading the cursor; each row gets a new instance, so the lists never
     * share one object.
     */
    private DataMarker m_marker;

    /**
     * One POST per marker; createMarker sets idmarker after construction and before execute, so
     * the reply can flag the right local row.
     */
    private class AsyncFetch extends AsyncTask<Void, Void, String> {
        HashMap<String, String> params;
        String url;
        int idmarker;

        public AsyncFetch(String url, HashMap<String, String> params){
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {
            RequestHandler requestHandler = new RequestHandler();
            String result = requestHandler.sendPostRequest(this.url, params);
            return result;
        }

        @Override
        protected void onPostExecute(String re) {
            // A "no rows" reply is ignored; any other reply must be JSON with a boolean "error"
            // field, otherwise the raw reply is shown as a toast.
            if (!re.equals("no rows")) {
                try {
                    JSONObject obj = new JSONObject(re);
                    if (!obj.getBoolean("error")) {
                        // Only the create_marker URL has a follow-up; a successful reply from any
                        // other URL does nothing.
                        switch(url){
                            case "https://www.host.example/app/db/api.php?apicall=create_marker":
                                // Flagged only once the server has stored the marker, so a
                                // failed call leaves it to be sent again.
                                db.update_markeruploaded(idmarker, MarkersActivity.NAME_SYNCED_WITH_SERVER);
                                try {
                                    context.sendBroadcast(new Intent(MarkersActivity.DATA_SAVED_BROADCAST));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, re, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, re, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in fields because AsyncFetch.onPostExecute needs the context and db after this
        // method returns.
        this.context = context;
        db = new DBDARL(context);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            // No active network or any other network type skips the upload entirely, before the
            // cursor is opened.
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                Cursor cur = db.read_markertoupload();

                List<String> mNomifile = new ArrayList<>();
                List<DataMarker> markers = new ArrayList<>();
                // With no pending rows no NetTask starts; both lists grow together, so index i of
                // each refers to the same row.
                if (cur.moveToFirst()) {
                    do {
                        m_marker = new DataMarker();
                        m_marker.setIdmarker(cur.getInt(0));
                        m_marker.setData(cur.getString(1));
                        m_marker.setOra(cur.getString(2));
                        m_marker.setLatitudine(cur.getDouble(3));
                        m_marker.setLongitudine(cur.getDouble(4));
                        m_marker.setAltitudine(cur.getDouble(5));
                        m_marker.setNote(cur.getString(6));
                        // The full local path is kept here, unlike in MarkersActivity, because
                        // NetTask opens the file by it.
                        m_marker.setNomefile(cur.getString(7));
                        m_marker.setIdoperatore(cur.getInt(8));
                        m_marker.setIdveicolo(cur.getInt(9));

                        mNomifile.add(m_marker.getNomefile());
                        markers.add(m_marker);
                    }
                    while (cur.moveToNext());

                    NetTask netTask = new NetTask("ftp.host.example", mNomifile, markers);
                    netTask.execute();
                }
                cur.close();
            }
        }
    }

    final String FolderPicture =  "DARLMobile";
    final String directoryCompleta = Environment.DIRECTORY_PICTURES;


    /**
     * Prefix of the URLs NetTask collects: a stored "a.jpg" yields this prefix followed by
     * "/a.jpg".
     */
    final String DARL_UPLOAD_URL = "https://www.host.example/app/upload";

    /**
     * Sends only the file name after the last slash, matching the name NetTask stores the picture
     * under over FTP.
     */
    private void createMarker(DataMarker obj){
        HashMap<String, String> params = new HashMap<>();
        params.put("data", obj.getData());
        params.put("ora", obj.getOra());
        params.put("latitudine", Double.toString(obj.getLatitudine()));
        params.put("longitudine", Double.toString(obj.getLongitudine()));
        params.put("altitudine", Double.toString(obj.getAltitudine()));
        params.put("note", obj.getNote());
        String foto = obj.getNomefile().substring(obj.getNomefile().lastIndexOf("/")+1);
        params.put("nomefile", foto);
        params.put("idoperatore", Integer.toString(obj.getIdoperatore()));
        params.put("idveicolo", Integer.toString(obj.getIdveicolo()));

        AsyncFetch asyncFetch = new AsyncFetch("https://www.host.example/app/db/api.php?apicall=create_marker", params);
        // Must be set before execute so onPostExecute knows which local row to flag.
        asyncFetch.idmarker = obj.getIdmarker();
        asyncFetch.execute();
    }

    /**
     * Runs one FTP session for the whole batch. After login it stores each file under its bare
     * name. A failed file is logged and skipped without stopping the rest. Only a stored file
     * triggers createMarker for the marker at the same index, and a session-level error replaces
     * the result list with the single entry "Errore".
     */
    public class NetTask extends AsyncTask<String, Integer, List<String>> {
        private final List<DataMarker> dataMarkers;
        private List<String> nomifile;
        String url;

        public NetTask(String url, List<String> nomifile, List<DataMarker> dataMarkers){
            this.url = url;
            this.nomifile = nomifile;
            this.dataMarkers = dataMarkers;
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            int i;
            List<String> uploaded_files = new ArrayList<>();
            FTPClient ftp = new FTPClient();
            try
            {
                // Host name or IP address
                Log.i(LOGTAG, "FTP host: " + url);
                String address = url;

                // A value that is not an IP address is resolved by name first, which can throw
                // UnknownHostException.
                if (!Patterns.IP_ADDRESS.matcher(url).matches())
                    address = InetAddress.getByName(url).getHostAddress();
                Log.i(LOGTAG, "FTP address: " + address);

                // The configured value is multiplied into milliseconds, which setConnectTimeout
                // expects; for example 10 becomes 10000.
                ftp.setConnectTimeout(DarlConfig.DARL_FTP_CONN_TIMEOUT*1000);
                ftp.connect(address);
                // A refused login skips every upload and returns an empty list.
                if(ftp.login(DarlConfig.DARL_FTP_USER, DarlConfig.DARL_FTP_PASS))
                {
                    Log.i(LOGTAG, "FTP client authenticated");
                    // In passive mode the client opens each data connection to the server.
                    ftp.enterLocalPassiveMode();
                    ftp.changeWorkingDirectory(DarlConfig.DARL_FTP_WORKDIR);

                    // Binary type sends the picture bytes unchanged, whereas FTP's default ASCII
                    // type may rewrite line endings.
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);

                    for (i = 0; i < nomifile.size(); i++) {
                        try {
                            String nome = nomifile.get(i);
                            String name = nome.substring(nome.lastIndexOf("/")+1);
                            FileInputStream srcFileStream = new FileInputStream(new File(nome));
                            Log.i(LOGTAG, "Uploading file: " + name);
                            boolean success = ftp.storeFile(name, srcFileStream);
                            if (success){
                                Log.i(LOGTAG, "Upload OK");
                            }
                            else {
                                Log.e(LOGTAG, "Upload FAIL");
                            }
                            srcFileStream.close();
                            // A picture that fails to store never reaches createMarker, so its row
                            // stays unflagged and is retried on a later connectivity broadcast.
                            if (success) {
                                DataMarker obj = dataMarkers.get(i);
                                createMarker(obj);
                                uploaded_files.add(DARL_UPLOAD_URL + "/" + name);
                            }
                        } catch (FileNotFoundException e) {
                            Log.e(LOGTAG, "File not found");
                            e.printStackTrace();
                        } catch (FTPConnectionClosedException e) {
                            e.printStackTrace();
                        } catch (CopyStreamException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ftp.logout();
                }
            } catch (UnknownHostException e) {
                // Any failure outside the per-file handling, such as name lookup or connecting,
                // discards collected URLs so only "Errore" is returned.
                e.printStackTrace();
                uploaded_files.clear();
                uploaded_files.add("Errore");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                uploaded_files.clear();
                uploaded_files.add("Errore");
            } catch (IOException e) {
                e.printStackTrace();
                uploaded_files.clear();
                uploaded_files.add("Errore");
            } finally {
                // However the session ends: refused login, error or done.
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return uploaded_files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<String> uploaded_files) {
            super.onPostExecute(uploaded_files);
        }
    }
}
