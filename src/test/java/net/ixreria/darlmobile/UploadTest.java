/*
 * Checks the upload of pending markers that starts when MarkersActivity receives a connectivity
 * broadcast. Each marker still flagged 0 whose file exists is expected to go up by FTP, be posted
 * to the web API and have its flag set to 1. setUp starts the API server on port 443 and an FTP
 * server on port 21, rooted in a temporary folder. It also makes a folder for photos and opens the
 * app's local database. connect() sets the active network, builds the activity and sends the
 * broadcast. The tests then read the FTP folder, the markers the API received and the flags in the
 * database.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;
import stubs.FtpLauncher;

/** Upload of pending markers, from MarkersActivity's own registration of NetworkStateChecker. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private ApiServer api;
    private FtpServer ftp;
    /**
     * Root of the FTP server; uploaded files land in ftpdata/upload below it.
     */
    private File home;
    /**
     * Holds the marker files the tests create, apart from the FTP root, so a file's presence there
     * proves it was sent.
     */
    private File photos;
    private DBDARL db;

    @Before
    public void setUp() throws Exception {
        api = Stubs.startApi();
        home = Files.createTempDirectory("ftp").toFile();
        ftp = FtpLauncher.start(home.getPath(), 21);
        photos = Files.createTempDirectory("photos").toFile();
        db = new DBDARL(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Both servers are stopped after every test so the next setUp can bind the same ports
        // again.
        ftp.stop();
        api.stop();
    }

    /**
     * Writes a small file whose content names it, so the FTP copy can be compared byte for byte.
     */
    private String photo(String name) throws Exception {
        File file = new File(photos, name);
        Files.write(file.toPath(), ("image " + name).getBytes());
        return file.getPath();
    }

    private MarkersActivity connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network at all; any other value gives a connected
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        MarkersActivity activity = Robolectric.buildActivity(MarkersActivity.class).setup().get();
        // The activity registers its receiver during setup, so the broadcast sent afterwards is
        // what starts the upload.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return activity;
    }

    private Map<String, Integer> uploadFlags() {
        Map<String, Integer> flags = new HashMap<>();
        Cursor cur = db.read_marker();
        while (cur.moveToNext()) flags.put(new File(cur.getString(7)).getName(), cur.getInt(10));
        return flags;
    }

    @Test
    public void pendingMarkersAreSentAndMarkedUploaded() throws Exception {
        db.create_marker("2026-12-16", "10:00:00", 45.1, 9.2, 120.0, "uno", photo("a.jpg"), 1, 0, 0);
        db.create_marker("2026-12-16", "10:05:00", 45.2, 9.3, 130.0, "due", photo("b.mp4"), 1, 0, 0);
        // Already uploaded, with last argument 1, so it must not be sent again.
        db.create_marker("2026-12-15", "09:00:00", 45.3, 9.4, 140.0, "", photo("c.jpg"), 1, 0, 1);
        // Flagged as pending but its file is never written, so it cannot be sent and its flag
        // stays at 0.
        db.create_marker("2026-12-16", "11:00:00", 45.4, 9.5, 150.0, "", new File(photos, "missing.jpg").getPath(), 1, 0, 0);

        MarkersActivity activity = connect(ConnectivityManager.TYPE_WIFI);
        File upload = new File(home, "ftpdata/upload");
        RecyclerView rv = activity.findViewById(R.id.rv_markers);
        // Waits for all three effects: two markers received by the API, b.mp4's flag set, and the
        // list's first card refreshed to uploaded; only a.jpg and b.mp4 qualify.
        Stubs.waitFor(() -> api.markers().length() == 2 && uploadFlags().get("b.mp4") == 1
                && ((AdapterMarkers) rv.getAdapter()).markers.get(0).getUpload() == 1);

        assertEquals("image a.jpg", new String(Files.readAllBytes(new File(upload, "a.jpg").toPath())));
        // Exactly two entries, one for each marker that was sent.
        assertEquals(2, upload.list().length);
        JSONObject first = api.markers().getJSONObject(0);
        assertEquals("a.jpg", first.getString("nomefile"));
        assertEquals("uno", first.getString("note"));
        assertEquals(Integer.valueOf(1), uploadFlags().get("a.jpg"));
        assertEquals(Integer.valueOf(0), uploadFlags().get("missing.jpg"));

        rv.measure(0, 0);
        // The layout gives the RecyclerView its children, so the first card's status icon can be
        // read.
        rv.layout(0, 0, 480, 1600);
        assertEquals(R.drawable.success, shadowOf(rv.getChildAt(0).findViewById(R.id.imageViewStatus).getBackground()).getCreatedFromResId());
    }

    @Test
    public void markerRefusedByTheApiStaysPending() throws Exception {
        db.create_marker("2026-12-16", "10:00:00", 45.1, 9.2, 120.0, "", photo("a.jpg"), 1, 0, 0);
        // With the API stopped the marker post fails, and the app reports it with a toast.
        api.stop();
        connect(ConnectivityManager.TYPE_WIFI);
        Stubs.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The file already went up by FTP before the failed post, yet the flag stays 0, so the
        // marker is still pending.
        assertTrue(new File(home, "ftpdata/upload/a.jpg").exists());
        assertEquals(Integer.valueOf(0), uploadFlags().get("a.jpg"));
    }

    @Test
    public void receiversAreRegisteredOnlyWhileResumed() {
        ActivityController<MarkersActivity> markers = Robolectric.buildActivity(MarkersActivity.class).setup();
        // A pause and resume cycle must not leave a second registration, so each action has
        // exactly one receiver while resumed.
        markers.pause().resume();
        assertEquals(1, receivers(MarkersActivity.DATA_SAVED_BROADCAST));
        assertEquals(1, receivers(ConnectivityManager.CONNECTIVITY_ACTION));
        markers.pause();
        // After pause, both receivers are gone.
        assertEquals(0, receivers(MarkersActivity.DATA_SAVED_BROADCAST) + receivers(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static long receivers(String action) {
        // Counts the application's registered receivers whose filter lists the action.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(action)).count();
    }

    @Test
    public void withoutActiveNetworkNothingIsSent() throws Exception {
        db.create_marker("2026-12-16", "10:00:00", 45.1, 9.2, 120.0, "", photo("a.jpg"), 1, 0, 0);
        connect(-1);
        // Nothing should happen here, so there is no condition to wait for; the test sleeps a
        // second and drains the main looper before checking that nothing arrived.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, api.markers().length());
        assertFalse(new File(home, "ftpdata/upload/a.jpg").exists());
        assertEquals(Integer.valueOf(0), uploadFlags().get("a.jpg"));
    }
}
