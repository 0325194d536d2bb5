/*
 * Captures or picks a photo or video, burns a text overlay into it with FFmpeg, and stores a
 * marker row for it in the local DBDARL database. The capture methods snapshot the date (m_data,
 * m_ora) and position (cLatitude, cLongitude, cAltitude) into shared fields before the camera
 * starts, and onActivityResult reads those fields later on a worker thread. Picked files instead
 * take their date and position from EXIF or video metadata, falling back to the current time and
 * fix. A GPS listener is registered in onResume and removed in onPause; it keeps the current*
 * fields fresh and, while the track label is green, appends each fix to DBTrack. After a result is
 * handled, MarkersActivity.DATA_SAVED_BROADCAST is sent.
 */
package net.ixreria.darlmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the track label and the five media buttons, and onClick tells
 * them apart by comparing view references.
 */
public class Main4Activity extends AppCompatActivity implements View.OnClickListener {
    private Button buttonFoto;
    private Button buttonVideo;
    private Button buttonAudio;
    private Button buttonChooseFoto;
    private Button buttonChooseVideo;
    private Button buttonUpload;
    private VideoView vView;
    private ImageView fView;
    private TextView tTrack;
    private TextView textView;
    private TextView textViewResponse;
    private TextInputEditText et_Note;

    /**
     * Resolved in onCreate. It is padded to four digits by cod for file names and sent to the
     * server as a string.
     */
    private int m_idoperatore = 0;

    /**
     * Path of the file handled by the latest result. Once the overlay succeeds it holds the
     * overlay_ output path.
     */
    private String selectedPath;
    /**
     * Request codes that onActivityResult matches on. REQUEST_CODE_AUDIO has no branch there, so
     * an OK result under it only sends the broadcast.
     */
    private static final int REQUEST_CODE_FOTO = 1000;
    private static final int REQUEST_CODE_VIDEO = 1001;
    private static final int REQUEST_CODE_AUDIO = 1002;
    private static final int REQUEST_CODE_SELECT_FOTO = 10000;
    private static final int REQUEST_CODE_SELECT_VIDEO = 10010;
    static final int CAMERA_PERMISSION_REQUEST_CODE = 1004;
    static final int EXTERNAL_PERMISSION_REQUEST_CODE = 1005;
    final String FolderPicture = "DARLMobile";
    /**
     * Evaluated once when the activity is constructed. The trailing slash lets file names be
     * appended directly, as in directoryCompleta + nomeFoto.
     */
    final String directoryCompleta = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + "/" + FolderPicture + "/";
    /**
     * Pads the operator id to at least four digits: 7 becomes "0007", while 12345 stays "12345".
     */
    DecimalFormat cod = new DecimalFormat("0000");
    /**
     * Gives a fifteen-character stamp (8 date digits, underscore, 6 time digits). Followed by cod,
     * it makes names of nineteen or more characters before the extension.
     */
    SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALY);
    /**
     * m_data and m_ora use these two patterns, and getInfoOverlay parses them back as "yyyy-MM-dd
     * HH:mm:ss". A change here must be matched there, or the date line drops out of the overlay.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
    SimpleDateFormat oraFormat = new SimpleDateFormat("HH:mm:ss", Locale.ITALY);
    String latestPicture = "";
    String latestVideo = "";
    String m_data = null;
    String m_ora = null;
    /**
     * The file path passed from the capture methods to onActivityResult. It is replaced by the
     * overlay output path once the overlay is done.
     */
    String nomeFoto = "";
    String nomeVideo = "";
    /**
     * Latest fix from onResume or the location listener. Zero until a fix arrives.
     */
    double currentLongitude = 0;
    double currentLatitude = 0;
    double currentAltitude = 0;
    /**
     * Position stored with the marker being captured. It is copied from current* at launch, or
     * overwritten from a picked file's metadata.
     */
    double cLongitude = 0;
    double cLatitude = 0;
    double cAltitude = 0;
    private String providerId = LocationManager.GPS_PROVIDER;
    private Geocoder geo = null;
    private LocationManager locationManager = null;
    /**
     * Minimum distance and interval passed to requestLocationUpdates in onResume.
     */
    private static final int MIN_DIST = 10; // meters
    private static final int MIN_PERIOD = 10000; // milliseconds (10 sec.)
    /**
     * Besides red and green, WHITE marks a provider that is off or not yet confirmed. Only GREEN
     * makes onLocationChanged write to DBTrack.
     */
    int m_track = Color.WHITE; // red is not tracking; green is tracking
    private DBDARL dbdarl;
    private DBTrack dbtrack;
    private String getImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main4);

        // The SharedPreferences value below replaces any id from the intent extras. With no stored
        // value, the id becomes 0.
        Bundle param = getIntent().getExtras();
        if (param != null) {
            m_idoperatore = param.getInt("idoperatore");
        }
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        m_idoperatore = sharedPreferences.getInt("idoperatore", 0);

        dbdarl = new DBDARL(this);
        dbtrack = new DBTrack(this);

        buttonFoto = findViewById(R.id.buttonFoto);
        buttonVideo = findViewById(R.id.buttonVideo);
        buttonAudio = findViewById(R.id.buttonAudio);
        buttonChooseFoto = findViewById(R.id.buttonChooseFoto);
        buttonChooseVideo = findViewById(R.id.buttonChooseVideo);
        buttonUpload = findViewById(R.id.buttonUpload);
        fView = findViewById(R.id.fView);
        vView = findViewById(R.id.vView);
        tTrack = findViewById(R.id.track);
        // Matches the initial WHITE value of m_track, so the label and doTrack's state agree at
        // start.
        tTrack.setBackgroundColor(Color.WHITE);
        textView = findViewById(R.id.textView);
        textViewResponse = findViewById(R.id.textViewResponse);
        et_Note = findViewById(R.id.et_Note);

        tTrack.setOnClickListener(this);
        buttonFoto.setOnClickListener(this);
        buttonVideo.setOnClickListener(this);
        buttonAudio.setOnClickListener(this);
        buttonChooseFoto.setOnClickListener(this);
        buttonChooseVideo.setOnClickListener(this);

        // The capture methods write into this folder, so it must exist before the camera opens.
        // mkdirs returns false when the folder already exists, and that result is ignored.
        File destinazione = new File(directoryCompleta);
        destinazione.mkdirs(); // Crea la directory se non c'è

    } // End onCreate

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

            // A cancelled capture or pick writes no marker and sends no broadcast.
            if (resultCode == RESULT_OK) {
                // The overlay asks the server for more lines and encodes the file, so the result
                // is handled on a background thread; the marker list is told once the row is
                // written.
                AsyncTask.execute(() -> {
                    // For camera captures, nomeFoto, m_data, m_ora and the c* position were all
                    // set by the launching method before the camera started.
                    if (requestCode == REQUEST_CODE_FOTO) {
                        selectedPath = textOverlayAttachment(nomeFoto);
                        nomeFoto = selectedPath;
                        runOnUiThread(() -> textView.setText(nomeFoto));

                        // The two trailing arguments fill the vehicle and upload columns that
                        // registraAudio lists. The row is flagged NAME_NOT_SYNCED_WITH_SERVER.
                        dbdarl.create_marker(m_data, m_ora, cLatitude, cLongitude, cAltitude,
                                et_Note.getText().toString(), nomeFoto, m_idoperatore, 0, MarkersActivity.NAME_NOT_SYNCED_WITH_SERVER);
                    }

                    // Videos go through the low-res variant, which re-encodes with libx264 and
                    // copies the audio stream.
                    if (requestCode == REQUEST_CODE_VIDEO) {
                        selectedPath = textOverlayAttachmentLowRes(nomeVideo);
                        nomeVideo = selectedPath;
                        runOnUiThread(() -> textView.setText(nomeVideo));
                        dbdarl.create_marker(m_data, m_ora, cLatitude, cLongitude, cAltitude,
                                et_Note.getText().toString(), nomeVideo, m_idoperatore, 0, MarkersActivity.NAME_NOT_SYNCED_WITH_SERVER);
                    }

                    if (requestCode == REQUEST_CODE_SELECT_FOTO) {
                        Uri uri = data.getData();
                        try {
                            // Turns the content Uri into a file path. On URISyntaxException the
                            // task returns early, so no marker is written and no broadcast is
                            // sent.
                            selectedPath = PathUtil.getPath(this, uri);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The defaults are the current time and current fix. Each EXIF read below
                        // replaces only the values it manages to get.
                        Calendar calendario = Calendar.getInstance();
                        m_data = dataFormat.format(calendario.getTime());
                        m_ora = oraFormat.format(calendario.getTime());
                        cLatitude = currentLatitude;
                        cLongitude = currentLongitude;
                        cAltitude = currentAltitude;
                        // Data, ora e posizione dai metadati EXIF, se presenti
                        try {
                            ExifInterface exifInterface = new ExifInterface(selectedPath);
                            // EXIF DateTime uses colons in the date. If the tag is missing, parse
                            // receives null and throws, the exception is caught, and the "now"
                            // values stay.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                            java.util.Date d = null;
                            try {
                                d = sdf.parse(exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
                                m_data = dataFormat.format(d);
                                m_ora = oraFormat.format(d);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                float[] latLong = new float[2];
                                // getLatLong returns false for a photo without GPS tags, so the
                                // current fix is kept. getAltitude(0), however, always assigns a
                                // value: 0 when the tag is absent.
                                if (exifInterface.getLatLong(latLong)) {
                                    cLatitude = latLong[0];
                                    cLongitude = latLong[1];
                                }
                                cAltitude = exifInterface.getAltitude(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The overlay is written next to the picked file with an overlay_ prefix.
                        // If FFmpeg fails, the original path is returned and stored instead.
                        String imageOverlay = textOverlayAttachment(selectedPath);
                        nomeFoto = imageOverlay;
                        selectedPath = imageOverlay;
                        runOnUiThread(() -> textView.setText(nomeFoto));
                        dbdarl.create_marker(m_data, m_ora, cLatitude, cLongitude, cAltitude,
                                et_Note.getText().toString(), nomeFoto, m_idoperatore, 0, MarkersActivity.NAME_NOT_SYNCED_WITH_SERVER);
                    }

                    if (requestCode == REQUEST_CODE_SELECT_VIDEO) {
                        Uri uri = data.getData();
                        try {
                            selectedPath = PathUtil.getPath(this, uri);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return;
                        }
                        Calendar calendario = Calendar.getInstance();
                        m_data = dataFormat.format(calendario.getTime());
                        m_ora = oraFormat.format(calendario.getTime());
                        cLatitude = currentLatitude;
                        cLongitude = currentLongitude;
                        cAltitude = currentAltitude;
                        // If the path does not resolve to an existing file, the metadata step is
                        // skipped and the time and position stay at "now" and the current fix.
                        File fileMoviePath = new File(selectedPath);
                        if (fileMoviePath.exists()) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(fileMoviePath.getAbsolutePath());
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                // The retriever's date is read as UTC and formatted by dataFormat and
                                // oraFormat in the default time zone. The marker therefore stores
                                // local time. parse(String) reads only the leading "yyyyMMdd'T'HHmmss"
                                // part, so any trailing fraction or zone text is ignored. Without a
                                // date tag the exception is caught and the "now" values stay.
                                java.util.Date date = formatter.parse(mediaMetadataRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
                                m_data = dataFormat.format(date);
                                m_ora = oraFormat.format(date);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String metaLocation = mediaMetadataRetriever.
                                        extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                                if (!TextUtils.isEmpty(metaLocation)) {
                                    // Formato ISO 6709: la longitudine inizia dal secondo segno + o -
                                    String latitude = null;
                                    String longitude = null;
                                    int i = 0;
                                    // The location is ISO 6709, so the second '+' or '-' starts the
                                    // longitude. For example "+45.4642+009.1900/" splits into
                                    // "+45.4642" and "+009.1900". The first character is skipped
                                    // because it is the latitude's own sign.
                                    for (char c : metaLocation.toCharArray()) {
                                        if ((c == '+' || c == '-') && i > 0) {
                                            latitude = metaLocation.substring(0, i);
                                            // The longitude ends at the altitude's sign or the closing '/'.
                                            longitude = metaLocation.substring(i, metaLocation.length()).split("(?!^)[+/-]")[0];
                                            break;
                                        }
                                        i++;
                                    }
                                    // If no second sign is found, latitude stays null and
                                    // parseDouble throws. The catch then leaves the current fix in
                                    // place. The altitude in the location string is never read, so
                                    // cAltitude stays at the current altitude.
                                    cLatitude = Double.parseDouble(latitude);
                                    cLongitude = Double.parseDouble(longitude);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Frees the retriever's resources once both reads are done,
                                // whether or not they succeeded.
                                mediaMetadataRetriever.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String videoOverlay = textOverlayAttachmentLowRes(selectedPath);
                        nomeVideo = videoOverlay;
                        selectedPath = videoOverlay;
                        runOnUiThread(() -> textView.setText(nomeVideo));
                        dbdarl.create_marker(m_data, m_ora, cLatitude, cLongitude, cAltitude,
                                et_Note.getText().toString(), nomeVideo, m_idoperatore, 0, MarkersActivity.NAME_NOT_SYNCED_WITH_SERVER);
                    }
                    // Sent after every OK result that avoids the early returns, including request
                    // codes that match no branch.
                    sendBroadcast(new Intent(MarkersActivity.DATA_SAVED_BROADCAST));
                });

            }
        } // End onActivityResult

        /**
         * Posts the capture date, time and operator id to the server and turns the reply into two
         * overlay lines. An empty list is returned on any exception, when "error" is true, or when
         * "more_info" does not hold exactly one record.
         */
        private ArrayList<String> getMoreInfoOverlay() {

            final ArrayList<String> listMoreInfoInt = new ArrayList<String>();

            final String dataImg = m_data;
            final String oraImg = m_ora;
            final String idOperatore = String.valueOf(m_idoperatore);

            // Lifts StrictMode checks for the calling thread, so the blocking POST below is not
            // rejected even when this runs on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                HashMap<String, String> mapParam = new HashMap<>();
                mapParam.put("dataimg", dataImg);
                mapParam.put("oraimg", oraImg);
                mapParam.put("idoperatore", idOperatore);
                RequestHandler rh = new RequestHandler();
                // The POST runs on the calling thread: onActivityResult's background work waits
                // for the server reply.
                String s = rh.sendPostRequest(
                        "https://www.service-api.example/db/api.php?apicall=read_more_info_dipendente", mapParam);
                JSONObject jsonOBJ = new JSONObject(s);
                boolean error = jsonOBJ.getBoolean("error");
                if (!error) {
                    JSONArray listMoreInfo = jsonOBJ.getJSONArray("more_info");
                    // Zero or several records yield no lines; only a single record is used.
                    if (listMoreInfo.length() == 1) {
                        JSONObject itemObj = listMoreInfo.getJSONObject(0);
                        String targa = itemObj.getString("targa_veicolo");
                        String base = itemObj.getString("base");

                        listMoreInfoInt.add("Elicottero - " + targa);
                        listMoreInfoInt.add("Base - " + base);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return listMoreInfoInt;
        }

        /**
         * Builds the overlay lines in a fixed order: the capture date, the position, the altitude,
         * the note, and then any server lines. At least three lines are always returned, because
         * position, altitude and note are added unconditionally.
         */
        private ArrayList<String> getInfoOverlay() {

            final ArrayList<String> listInfoOverlay = new ArrayList<String>();

            try {
                SimpleDateFormat simpleOverlayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // If m_data or m_ora is still null, the parsed text is "null null". The
                // ParseException is swallowed and the date line is left out.
                Date date = simpleOverlayDateFormat.parse(m_data + " " + m_ora);
                // Changes "yyyy-MM-dd HH:mm:ss" into "dd/MM/yyyy HH.mm.ss", with dots in the time.
                simpleOverlayDateFormat = new SimpleDateFormat("dd/MM/yyyy HH.mm.ss", Locale.ITALY);
                String dataOra = simpleOverlayDateFormat.format(date);

                listInfoOverlay.add("Data Acquisizione - " + dataOra);
            } catch (Exception e) {
            }
            // Concatenates the raw doubles, for example "45.4642 / 9.19". A position never fixed
            // shows as "0.0 / 0.0".
            String locazione = cLatitude + " / " + cLongitude;
            listInfoOverlay.add("Posizione - " + locazione);
            listInfoOverlay.add("Altitudine - " + cAltitude);
            listInfoOverlay.add("Note - " + et_Note.getText().toString());

            listInfoOverlay.addAll(getMoreInfoOverlay());

            return listInfoOverlay;
        }

        /**
         * Escapes a line for drawtext's text option, which is read three times: in the filter
         * graph, as an option value, and as drawtext's own text with its % expansions.
         */
        private static String escapeDrawText(String text) {
            // Each pass also escapes the backslashes added by the passes before it, so reordering
            // them changes the output. For example, "a:b" becomes "a\:b" after the second pass and
            // "a\\:b" after the third. "50%" ends with four backslashes before the percent sign.
            return text.replaceAll("[\\\\%]", "\\\\$0").replaceAll("[\\\\':]", "\\\\$0")
                    .replaceAll("[\\\\'\\[\\],;]", "\\\\$0");
        }

        /**
         * Draws one boxed drawtext per info line and returns the overlay file's path. The filters
         * are chained with commas and wrapped in [in]...[out] labels.
         */
        private String textOverlayAttachment(String filePath) {
            try {
                ArrayList<String> listInfoOverlay = getInfoOverlay();
                // Lines are spaced 45 px apart starting at 20. Six lines land at y = 20, 65, 110,
                // 155, 200 and 245. The x expression 20/2 evaluates to 10.
                int y = 20;
                String drawTextFilter = "";
                for (int i = 0; i < listInfoOverlay.size(); i++) {
                    drawTextFilter += "drawtext=" +
                            "'fontsize=18" +
                            ":fontcolor=white@0.8" +
                            ":box=1" +
                            ":boxcolor=black@0.75" +
                            ":boxborderw=16" +
                            ":fontfile=/system/fonts/Roboto-Regular.ttf" +
                            ":text='" + escapeDrawText(listInfoOverlay.get(i)) +
                            "':x=20/2" +
                            ":y=" + y +
                            "'";
                    drawTextFilter += ",";
                    y += 45;
                }
                // Drops the trailing comma left by the loop. The list always has at least three
                // entries, so the string is never empty here.
                String CMD = drawTextFilter.substring(0, drawTextFilter.length() - 1);
                CMD = "[in]" + CMD + "[out]";
                // For "/a/b/IMG.jpg" the name is "IMG.jpg" and the new path is
                // "/a/b/overlay_IMG.jpg". With no slash, lastIndexOf gives -1, so the whole path
                // is the name.
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                String newfilepath = filePath.replace(fileName, "overlay_" + fileName);
                // The overlay path is returned when the encode succeeds, and the input path when
                // it fails or an exception is thrown.
                FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-y", "-i", filePath,
                        "-vf", CMD, "-codec:a", "copy", "-acodec", "aac", newfilepath});
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    return newfilepath;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return filePath;
        }

        /**
         * Draws all info lines in a single smaller drawtext block at the top-left corner. The
         * video is re-encoded with libx264 using the ultrafast preset. It returns the overlay path
         * on success, and the input path otherwise.
         */
        private String textOverlayAttachmentLowRes(String filePath) {

            try {
                ArrayList<String> listInfoOverlay = getInfoOverlay();
                StringBuilder stringBuilder = new StringBuilder();
                // Joins the lines with newlines. trim() below removes the final newline, so no
                // empty line is drawn.
                for (int i = 0; i < listInfoOverlay.size(); i++) stringBuilder.append( listInfoOverlay.get(i) ).append("\n");
                // The three %d slots all receive 10: the box border, x and y.
                String CMD = String.format("drawtext='fontsize=12:" +
                                "fontcolor=white@0.8:" +
                                "box=1:" +
                                "boxcolor=black@0.75:" +
                                "line_spacing=2:" +
                                "boxborderw=%d:" +
                                "x=%d:y=%d':" +
                                "fontfile=/system/fonts/Roboto-Regular.ttf:" +
                                "text=%s", 10, 10, 10, escapeDrawText(stringBuilder.toString().trim()));
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                String newfilepath = filePath.replace(fileName, "overlay_" + fileName);

                FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-y", "-i", filePath,
                        "-vf", CMD, "-c:v", "libx264", "-preset:v", "ultrafast",
                        "-codec:a", "copy", newfilepath });
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    return newfilepath;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return filePath;
        }

    @Override
    protected void onResume() {
        super.onResume();

        // --- Converte Lat-Lon in Address ---

        geo = new Geocoder(this, Locale.getDefault());

        // --- Gestisce l'invio della posizione ---

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Location permission is requested only when both fine and coarse are denied. If either is
        // granted, the else branch reads the last fix and registers for updates.
        if (ActivityCompat.checkSelfPermission( this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        } else {
            // Seeds current* and the on-screen fields from the last GPS fix. This way a capture
            // made before the first update still has a position.
            Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (loc != null) {
                this.currentLatitude = loc.getLatitude();
                this.currentLongitude = loc.getLongitude();
                this.currentAltitude = loc.getAltitude();

                this.updateGUI(loc);
            }
            if (locationManager != null && locationManager
                    .isProviderEnabled(providerId)) {
                // The "TRUE"/"FALSE" text written here is what doTrack reads to decide whether
                // white may turn green.
                updateText(R.id.enabled, "TRUE");
                m_track = Color.GREEN;
            } else {
                updateText(R.id.enabled, "FALSE");
                m_track = Color.WHITE;
            }
            // Registers the same listener object that onPause removes, so each resume/pause pair
            // leaves no registration behind.
            locationManager.requestLocationUpdates(providerId, MIN_PERIOD,
                    MIN_DIST, locationListener);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // --- Gestisce l'invio della posizione ---

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }


    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
            currentAltitude = location.getAltitude();

            updateGUI(location);
            if (m_track == Color.GREEN) writeTrack(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            // These provider callbacks keep the enabled text, m_track and the label colour in
            // step.
            updateText(R.id.enabled, "TRUE");
            m_track = Color.GREEN;
            tTrack.setBackgroundColor(m_track);
        }

        @Override
        public void onProviderDisabled(String provider) {
            updateText(R.id.enabled, "FALSE");
            m_track = Color.WHITE;
            tTrack.setBackgroundColor(m_track);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // we're not doing anything here (only looking at the
            // coordinates)
        }
    };

    /**
     * Shows the fix on screen and inserts it into DBTrack together with the current note text. The
     * timestamp is Date.toString() of the fix time, in the default time zone.
     */
    public void writeTrack(Location loc) {
        updateText(R.id.timestamp, (new Date(loc.getTime())).toString());
        updateText(R.id.latitude, String.valueOf(loc.getLatitude()));
        updateText(R.id.longitude, String.valueOf(loc.getLongitude()));
        updateText(R.id.altitude, String.valueOf(loc.getAltitude()));
        dbtrack.insertData((new Date(loc.getTime())).toString(), loc.getLatitude(), loc.getLongitude(),
                loc.getAltitude(), et_Note.getText().toString(), 0, 0);
    }

    private void updateGUI(Location loc) {
        updateText(R.id.timestamp, (new Date(loc.getTime())).toString());
        updateText(R.id.latitude, String.valueOf(loc.getLatitude()));
        updateText(R.id.longitude, String.valueOf(loc.getLongitude()));
        updateText(R.id.altitude, String.valueOf(loc.getAltitude()));
    }

    /**
     * Used by doTrack to read back the "TRUE"/"FALSE" flag that updateText wrote.
     */
    private String readText(int id) {
        TextView v = findViewById(id);
        return (String) v.getText();
    }

    private void updateText(int id, String txt) {
        TextView et = findViewById(id);
        et.setText(txt);
    }

    /**
     * Returns only the path component of the Uri, with no content resolution.
     */
    public String getPath(Uri uri) {
        return uri.getPath();
    }

    private void doTrack() {
        // m_track starts at Color.WHITE. Tapping switches between red and green,
        // and leaves white only when the provider shows "TRUE".
        if (m_track == Color.RED) {
            m_track = Color.GREEN;
            tTrack.setBackgroundColor(Color.GREEN);
        }
        else if (m_track == Color.GREEN) {
            m_track = Color.RED;
            tTrack.setBackgroundColor(Color.RED);
        }

        else if (m_track == Color.WHITE && "TRUE".equals(readText(R.id.enabled))) {
            m_track = Color.GREEN;
            tTrack.setBackgroundColor(Color.GREEN);
        }

    }

    // Visualizza lista localizzazioni
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Sends a POST in the background and reports the outcome with toasts on the UI thread. A reply
     * of "no rows" shows an empty-archive toast. The upload toast appears only for a JSON reply
     * with "error" false whose url exactly equals the create_marker endpoint. JSON parse errors
     * are ignored.
     */
    private class AsyncFetch extends AsyncTask<Void, Void, String> {
        HashMap<String, String> params;
        String url;

        public AsyncFetch(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {
            RequestHandler rh = new RequestHandler();
            String s = rh.sendPostRequest(url, params);
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("no rows")) {
                Toast.makeText(Main4Activity.this,"Archivio vuoto!",Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject objJSON = new JSONObject(s);
                    boolean error = objJSON.getBoolean("error");
                    if (!error) {
                        switch (url) {
                            case "https://www.service-api.example/db/api.php?apicall=create_marker":
                                Toast.makeText(Main4Activity.this,"Upload eseguito",Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException exc) {
                }
            }
        }
    }

    /**
     * The file name carries milliseconds ("yyyyMMdd_HHmmssSSS"). nomeFoto holds only the name,
     * while latestPicture holds the full path in directoryCompleta.
     */
    public void onClickbtnScattaFoto(View view) {
        // archiviare all'interno della directory Environment.DIRECTORY_PICTURES
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            Calendar calendario = Calendar.getInstance();
            SimpleDateFormat meta = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ITALY);
            nomeFoto = meta.format(calendario.getTime()) + ".jpg";
            latestPicture = directoryCompleta + nomeFoto;
            File file = new File(latestPicture);
            try {
                // Creates an empty file at the path before the camera writes to it. An IOException
                // is printed and the intent is still sent.
                file.createNewFile();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            Uri outputFileUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, REQUEST_CODE_FOTO);
        }
    }

    public void onClickbtnRegistraVideo(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{ Manifest.permission.CAMERA },
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            Calendar calendario = Calendar.getInstance();
            SimpleDateFormat meta = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ITALY);
            nomeVideo = meta.format(calendario.getTime()) + ".mp4";
            latestVideo = directoryCompleta + nomeVideo;
            File file = new File(latestVideo);
            try {
                file.createNewFile();
            } catch (IOException exc) {
            }
            Uri outputFileUri = Uri.fromFile(file);
            Intent inti = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            inti.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            inti.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); // qualità bassa
            inti.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 240); // 4 minuti
            // 8388608 bytes is 8 × 1024 × 1024.
            inti.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 8388608); // 8 MB
            startActivityForResult(inti, REQUEST_CODE_VIDEO);
        }
    }

    /**
     * Also sets m_data and m_ora, so the stored date matches the time in the file name. With
     * operator 42 the name ends in "0042" before fileType. Only a File object is built; nothing is
     * written to disk.
     */
    private File createImageFile(String fileType) throws IOException {
        // Create an image file name
        Calendar calendario = Calendar.getInstance();
        m_data = dataFormat.format(calendario.getTime());
        m_ora = oraFormat.format(calendario.getTime());
        String timeStamp = fileFormat.format(calendario.getTime())+cod.format(m_idoperatore);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, timeStamp + fileType);
        return image;
    }

    private void scattaFoto24() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // If no camera app resolves the intent, or the file cannot be prepared, nothing
                // starts and the shared fields stay as they were.
                photoFile = createImageFile(".jpg");
                nomeFoto = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "net.ixreria.darlmobile.fileprovider",
                        photoFile);
                cLatitude = currentLatitude;
                cLongitude = currentLongitude;
                cAltitude = currentAltitude;
                latestPicture = photoURI.getPath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_FOTO);
            }
        }
    }

    /**
     * Video counterpart of scattaFoto24. It writes to the same app-specific Pictures folder and
     * sets no duration or size limits.
     */
    private void registraVideo24() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the video should go
            File videoFile = null;
            try {
                videoFile = createImageFile(".mp4");
                nomeVideo = videoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (videoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "net.ixreria.darlmobile.fileprovider",
                        videoFile);
                cLatitude = currentLatitude;
                cLongitude = currentLongitude;
                cAltitude = currentAltitude;
                latestVideo = photoURI.getPath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_VIDEO);
            }
        }
    }

    private void scattaFoto() {
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                         ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{ Manifest.permission.CAMERA },
                    CAMERA_PERMISSION_REQUEST_CODE);
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                    EXTERNAL_PERMISSION_REQUEST_CODE);
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    EXTERNAL_PERMISSION_REQUEST_CODE);
        } else {
            Calendar calendario = Calendar.getInstance();
            m_data = dataFormat.format(calendario.getTime());
            m_ora = oraFormat.format(calendario.getTime());
            nomeFoto = fileFormat.format(calendario.getTime())+cod.format(m_idoperatore) + ".jpg";
            cLatitude = currentLatitude;
            cLongitude = currentLongitude;
            cAltitude = currentAltitude;
            latestPicture = directoryCompleta + nomeFoto;
            File file = new File(latestPicture);
            try {
                file.createNewFile();
                // nomeFoto becomes the absolute path only if createNewFile does not throw.
                // Otherwise it keeps the bare file name.
                nomeFoto = file.getAbsolutePath();
            } catch (IOException exc) {

            }
            Uri outputFileUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, REQUEST_CODE_FOTO);
        }
    }

    /**
     * Video counterpart of scattaFoto, with a 120-second limit and a 64 MB size cap (64 × 1024 ×
     * 1024 = 67108864).
     */
    private void registraVideo() {
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{ Manifest.permission.CAMERA },
                    CAMERA_PERMISSION_REQUEST_CODE);
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                    EXTERNAL_PERMISSION_REQUEST_CODE);
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    EXTERNAL_PERMISSION_REQUEST_CODE);
        } else {
            Calendar calendario = Calendar.getInstance();
            m_data = dataFormat.format(calendario.getTime());
            m_ora = oraFormat.format(calendario.getTime());
            nomeVideo = fileFormat.format(calendario.getTime())+cod.format(m_idoperatore) + ".mp4";
            cLatitude = currentLatitude;
            cLongitude = currentLongitude;
            cAltitude = currentAltitude;
            latestVideo = directoryCompleta + nomeVideo;
            File file = new File(latestVideo);
            try {
                file.createNewFile();
                nomeVideo = file.getAbsolutePath();
            } catch (IOException exc) {

            }
            Uri outputFileUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            intent.putExtra (MediaStore.EXTRA_VIDEO_QUALITY, 0); // qualità bassa
            intent.putExtra (MediaStore.EXTRA_DURATION_LIMIT, 120); // 2 minuti
            intent.putExtra (MediaStore.EXTRA_SIZE_LIMIT, 67108864); // 64 MB
            startActivityForResult(intent, REQUEST_CODE_VIDEO);
        }
    }

    /**
     * Starts MapsActivity through a chooser under REQUEST_CODE_AUDIO. It then reads every marker
     * row and lists them in a dialog on this activity. An empty table shows an error dialog
     * instead. The cursor is closed on both paths.
     */
    private void registraAudio() {

        startActivityForResult(
                Intent.createChooser(new Intent(getApplicationContext(),

                        MapsActivity.class), "Mappa Realtime "), REQUEST_CODE_AUDIO);

        Cursor res = dbdarl.read_marker();
        if (res.getCount() == 0) {
            res.close();
            showMessage("Errore", "Nessuna traccia!");
            return;
        }
        StringBuffer buffer = new StringBuffer();
        while (res.moveToNext()) {
            // Column order follows the marker table: id, date, time, latitude, longitude,
            // altitude, note, file name, operator, vehicle, upload flag.
            buffer.append("Id :" + res.getString(0) + "\n");
            buffer.append("Data :" + res.getString(1) + "\n");
            buffer.append("Ora :" + res.getString(2) + "\n");
            buffer.append("Latitudine :" + res.getString(3) + "\n");
            buffer.append("Longitudine :" + res.getString(4) + "\n");
            buffer.append("Altitudine :" + res.getString(5) + "\n");
            buffer.append("Note :" + res.getString(6) + "\n");
            buffer.append("NomeFile :" + res.getString(7) + "\n");
            buffer.append("IDOperatore :" + res.getString(8) + "\n");
            buffer.append("IDVeicolo :" + res.getString(9) + "\n");
            buffer.append("Upload :" + res.getString(10) + "\n\n");
        }
        res.close();
        showMessage("Traccia", buffer.toString());

    }

    /**
     * The result arrives under REQUEST_CODE_SELECT_FOTO, where the date and position are taken
     * from EXIF.
     */
    private void chooseFileFoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, "Seleziona una foto "), REQUEST_CODE_SELECT_FOTO);
    }

    /**
     * The result arrives under REQUEST_CODE_SELECT_VIDEO, where the date and position are taken
     * from the video's metadata.
     */
    private void chooseFileVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, "Seleziona un video "), REQUEST_CODE_SELECT_VIDEO);
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs, but a view matches at most one of them.
        if (v == tTrack) {
            doTrack();
        }
        if (v == buttonFoto) {
            // The permission request is asynchronous, so the recheck below still fails on a first
            // tap. The camera opens on a later tap, once permission is granted.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // 24 is Android 7.0. From that level on, the FileProvider variants are used.
                if (Build.VERSION.SDK_INT >= 24){
                    scattaFoto24();
                } else{
                    scattaFoto();
                }
            }

        }

        if (v == buttonVideo) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 24){
                    registraVideo24();
                } else{
                    registraVideo();
                }
            }
        }

        if (v == buttonAudio) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 1);
            }
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            // registraAudio runs only when all three permissions are already granted at the moment
            // of the tap.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                registraAudio();
            }

        }

        if (v == buttonChooseFoto) {
            chooseFileFoto();
        }

        if (v == buttonChooseVideo) {
            chooseFileVideo();
        }
    }

    /**
     * Reverse-geocodes a fix to address text using the first Geocoder result. It returns null when
     * the lookup throws IOException or finds no address. onPostExecute ignores the result.
     */
    private class AddressSolver extends AsyncTask<Location,Void,String> {

        @Override
        protected String doInBackground( Location... params) {
            String ret = null;
            Location loc = params[0];
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            List<Address> list = null;
            try {
                list = geo.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
            }

            if (list != null)  {
                if (list.isEmpty()) return null;

                if (list.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    Address address = list.get(0);
                    for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i) +"\n");
                    }

                    ret = sb.toString();
                }
            }
            return ret;
        }
        @Override
        protected void onPostExecute(String feed) {
        }
    }

    /**
     * Sends a fixed sample marker to the create_marker endpoint. nomefile is the four-digit
     * operator id, and success shows the "Upload eseguito" toast through AsyncFetch.
     */
    private void createMarker() {
        String dataimg = "2018-04-30";
        String oraimg = "13:00";
        double latitudine = 0.123;
        double longitudine = 0.456;
        double altitudine = 0.789;
        String note = "";

        HashMap<String, String> params = new HashMap<>();
        params.put("data", dataimg);
        params.put("ora", oraimg);
        params.put("latitudine", Double.toString(latitudine));
        params.put("longitudine", Double.toString(longitudine));
        params.put("altitudine", Double.toString(altitudine));
        params.put("note", note);
        params.put("nomefile", cod.format(m_idoperatore));
        params.put("idoperatore", Integer.toString(m_idoperatore));
        new AsyncFetch("https://www.service-api.example/db/api.php?apicall=create_marker", params).execute();
    }

    /**
     * Stores the output Uri in fileUri. The result comes back under REQUEST_CODE_FOTO, whose
     * branch in onActivityResult works from nomeFoto.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        fileUri = CameraUtils.getOutputMediaFileUri(this);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, REQUEST_CODE_FOTO);
    }

    /**
     * Set only by captureImage.
     */
    private Uri fileUri = null;

} // End Class
