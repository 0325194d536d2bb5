/*
 * Robolectric tests that press Main4Activity's photo, video and picker buttons, answer the started
 * intents with generated files, then read the newest DBDARL marker to check its date, position,
 * altitude and overlay file. Each test starts a stub web API and a fresh activity for operator 1.
 * The helpers record the marker count before delivering a result, so lastMarker can wait for the
 * background work to add its row. Location fixes go through the shadow LocationManager.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.ApiServer;

/**
 * Photo and video capture in Main4Activity. The host does only a device's part: permissions,
 * the camera or picker answering with a real file, the location fixes and the media metadata.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private LocationManager lm;
    private Main4Activity activity;
    /**
     * Marker row count taken just before a result is delivered; lastMarker waits until the table
     * grows past it.
     */
    private int markersBefore;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots for the process; each test here has other storage folders.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        api = Stubs.startApi();
        // Permissions are granted before the activity is built, so its setup finds them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One fake camera activity is registered for both capture actions, so the intents the
        // buttons start resolve to a handler.
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "device.camera";
            camera.activityInfo.name = "Camera";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on; the activity's enabled field reports this as 'TRUE'.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSharedPreferences("UserInfo", 0).edit().putInt("idoperatore", 1).commit();
        activity = Robolectric.buildActivity(Main4Activity.class, new Intent().putExtra("idoperatore", 1)).setup().get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Advances the shadow clock by 11 seconds, then sends one GPS location with the given
     * latitude, longitude and altitude, stamped with the current wall and elapsed times.
     */
    private void fix(double lat, double lng, double alt) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAltitude(alt);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(loc);
        // Idling the main looper delivers the location to the activity's listener before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 320 by 320 JPEG of one gray colour; with withExif it also carries a capture time
     * and a GPS position, where the rationals 45/1,30/1,0/1 north and 9/1,15/1,0/1 east mean
     * 45°30' and 9°15', that is 45.5 and 9.25 degrees.
     */
    private static File image(boolean withExif) throws Exception {
        BufferedImage view = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 320; y++) for (int x = 0; x < 320; x++) view.setRGB(x, y, 0xC8C8C8);
        File file = File.createTempFile("pick", ".jpg");
        ImageIO.write(view, "jpg", file);
        if (withExif) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, "2025:07:14 08:30:00");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "45/1,30/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "9/1,15/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * Runs the host's ffmpeg to make a one-second 320x240 gray H.264 clip, discarding its console
     * output; waitFor blocks until the process ends.
     */
    private static File video() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=gray:s=320x240:d=1", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", file.getPath()).redirectErrorStream(true)
                .redirectOutput(new File("/dev/null")).start().waitFor();
        return file;
    }

    /** The camera answers: the bytes go to the Uri the app handed it. */
    private void camera(int button, File content) throws Exception {
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The output Uri the app chose is read back from the started intent, and the content
        // resolver writes through it as a camera would.
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(content.toPath()));
        }
        // Counted before the result is delivered, so the row that result produces is the one
        // lastMarker waits for.
        markersBefore = new DBDARL(app).read_marker().getCount();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
    }

    /** The picker answers with the chosen file. */
    private void pick(int button, File chosen) {
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        markersBefore = new DBDARL(app).read_marker().getCount();
        // The picker's answer carries the chosen file as a file Uri in the data field.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
    }

    /** The marker that the last capture or pick wrote, once its background work is done. */
    private Cursor lastMarker() throws Exception {
        // Polls until a new row appears, then idles the main looper so the UI updates posted by
        // that work run too.
        Stubs.waitFor(() -> new DBDARL(app).read_marker().getCount() > markersBefore);
        shadowOf(Looper.getMainLooper()).idle();
        Cursor cur = new DBDARL(app).read_marker();
        cur.moveToLast();
        return cur;
    }

    /** Red of a pixel at the left edge, inside the box drawn behind overlay line 'line' (0-based). */
    private static int boxRed(File image, int line) throws Exception {
        return (ImageIO.read(image).getRGB(3, 20 + 45 * line + 10) >> 16) & 0xFF;
    }

    @Test
    public void photoIsOverlaidWithServerLinesAndStored() throws Exception {
        fix(45.1, 9.2, 300);
        camera(R.id.buttonFoto, image(false));

        Cursor marker = lastMarker();
        File overlay = new File(marker.getString(7));
        // Columns 1, 3, 5 and 7 hold date, latitude, altitude and file path; the overlay's name is
        // 'overlay_' followed by the date with its dashes removed.
        assertTrue(overlay.getName().startsWith("overlay_" + marker.getString(1).replace("-", "")));
        assertEquals(overlay.getPath(), ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals(45.1, marker.getDouble(3), 1e-9);
        assertEquals(300.0, marker.getDouble(5), 1e-9);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), marker.getString(1));
        // Six lines: date, position, altitude, note, then helicopter and base from the server.
        assertTrue(boxRed(overlay, 5) < 100);
        // A dark pixel at index 5 means a box sits behind the sixth line; the fill's red is 0xC8,
        // which is 200, so above 150 at index 6 means plain picture with only JPEG drift and no
        // seventh line.
        assertTrue(boxRed(overlay, 6) > 150);
    }

    @Test
    public void resultIsHandledOffTheUiThread() throws Exception {
        // While the web API stand-in is held, it answers nothing.
        synchronized (api) {
            long start = System.currentTimeMillis();
            camera(R.id.buttonFoto, image(false));
            // The stub cannot answer while held, yet camera() has to return within 5 seconds, so
            // the result handling cannot wait on the web request on the main thread.
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
        // Once the monitor is released the request can finish and the overlay file has to exist.
        assertTrue(new File(lastMarker().getString(7)).exists());
    }

    @Test
    public void noteWithPunctuationIsOverlaidAndAFailedEncodeKeepsThePick() throws Exception {
        ((TextView) activity.findViewById(R.id.et_Note)).setText("l'elica: ok, 100% [a;b]");
        // The note set just above mixes an apostrophe, colon, comma, percent sign, brackets and a
        // semicolon, and the overlay still has to be written.
        camera(R.id.buttonFoto, image(false));
        File overlay = new File(lastMarker().getString(7));
        assertTrue(overlay.getName().startsWith("overlay_") && overlay.exists());

        // An empty temp file is not a decodable JPEG, so no overlay can be made and the marker
        // keeps the picked path itself.
        File broken = File.createTempFile("broken", ".jpg");
        pick(R.id.buttonChooseFoto, broken);
        assertEquals(broken.getPath(), lastMarker().getString(7));
    }

    @Test
    public void withoutServerInfoTheOverlayHasFourLines() throws Exception {
        // Operator 2 comes only from the preferences, since this activity gets no intent; with no
        // server lines expected for it, four lines remain, a box at index 3 and none at index 4.
        app.getSharedPreferences("UserInfo", 0).edit().putInt("idoperatore", 2).commit();
        activity = Robolectric.buildActivity(Main4Activity.class).setup().get();
        camera(R.id.buttonFoto, image(false));
        File overlay = new File(lastMarker().getString(7));
        assertTrue(boxRed(overlay, 3) < 100);
        assertTrue(boxRed(overlay, 4) > 150);
    }

    @Test
    public void videoIsOverlaidWithLibx264() throws Exception {
        camera(R.id.buttonVideo, video());
        File overlay = new File(lastMarker().getString(7));
        assertTrue(overlay.getName().startsWith("overlay_") && overlay.getName().endsWith(".mp4"));
        byte[] head = Files.readAllBytes(overlay.toPath());
        // Bytes 4 to 7 of an MP4 file name its first box, 'ftyp', so the overlay output is a real
        // MP4 container.
        assertEquals("ftyp", new String(head, 4, 4));
    }

    @Test
    public void chosenPhotoTakesExifDateAndPositionOrKeepsNow() throws Exception {
        pick(R.id.buttonChooseFoto, image(true));
        Cursor marker = lastMarker();
        // The EXIF date and time replace the current ones, split over columns 1 and 2, and the
        // EXIF position gives 45.5 and 9.25.
        assertEquals("2025-07-14", marker.getString(1));
        assertEquals("08:30:00", marker.getString(2));
        assertEquals(45.5, marker.getDouble(3), 1e-6);
        assertEquals(9.25, marker.getDouble(4), 1e-6);
        // The overlay is named 'overlay_' plus the picked file's name, whose temp prefix is
        // 'pick'.
        assertTrue(new File(marker.getString(7)).getName().startsWith("overlay_pick"));

        pick(R.id.buttonChooseFoto, image(false));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), lastMarker().getString(1));
    }

    @Test
    public void chosenVideoTakesContainerDateAndIso6709Location() throws Exception {
        File clip = video();
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DATE, "20250714T083000.000Z");
        // ISO 6709 packs signed latitude then signed longitude, so '+45.4642-073.5000' reads as
        // 45.4642 and -73.5.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_LOCATION, "+45.4642-073.5000");
        pick(R.id.buttonChooseVideo, clip);
        Cursor marker = lastMarker();
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The container date ends in Z and is therefore UTC; the expected day is that instant
        // formatted in the local zone, which can differ from the UTC day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(utc.parse("20250714T083000")), marker.getString(1));
        assertEquals(45.4642, marker.getDouble(3), 1e-9);
        assertEquals(-73.5, marker.getDouble(4), 1e-9);
        assertTrue(new File(marker.getString(7)).exists());

        // The usual form ends with '/' and may carry an altitude; without a date "now" stays.
        File undated = video();
        // Here '+120.5' is an altitude before the closing '/', and only latitude 45.1 and
        // longitude 9.2 are checked.
        ShadowMediaMetadataRetriever.addMetadata(undated.getPath(), MediaMetadataRetriever.METADATA_KEY_LOCATION, "+45.1000+009.2000+120.5/");
        pick(R.id.buttonChooseVideo, undated);
        marker = lastMarker();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), marker.getString(1));
        assertEquals(45.1, marker.getDouble(3), 1e-9);
        assertEquals(9.2, marker.getDouble(4), 1e-9);
    }

    @Test
    public void fixIsShownAndTrackedOnlyWhileGreen() throws Exception {
        assertEquals("TRUE", ((TextView) activity.findViewById(R.id.enabled)).getText().toString());
        fix(45.1, 9.2, 300);
        assertEquals("45.1", ((TextView) activity.findViewById(R.id.latitude)).getText().toString());
        assertEquals("300.0", ((TextView) activity.findViewById(R.id.altitude)).getText().toString());
        DBTrack track = new DBTrack(app);
        // The first fix is both shown and stored, giving one DBTrack row.
        assertEquals(1, track.getAllData().getCount());

        // The first click on track stops storing: the next fix still updates the latitude shown,
        // but the row count stays 1.
        activity.findViewById(R.id.track).performClick();
        fix(45.2, 9.3, 310);
        assertEquals("45.2", ((TextView) activity.findViewById(R.id.latitude)).getText().toString());
        assertEquals(1, track.getAllData().getCount());

        // A second click resumes storing, so the third fix becomes row 2, with its latitude in
        // column 2.
        activity.findViewById(R.id.track).performClick();
        fix(45.3, 9.4, 320);
        Cursor rows = track.getAllData();
        assertEquals(2, rows.getCount());
        rows.moveToLast();
        assertEquals(45.3, rows.getDouble(2), 1e-9);
    }

    @Test
    public void mapAndTableListTheStoredMarkers() throws Exception {
        activity.findViewById(R.id.buttonAudio).performClick();
        // With no markers stored, the button shows this alert instead of the table.
        assertEquals("Nessuna traccia!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        DBDARL db = new DBDARL(app);
        db.create_marker("2026-12-16", "10:00:00", 45.1, 9.2, 120.0, "", "/p/a.jpg", 1, 0, 0);
        db.create_marker("2026-12-16", "11:00:00", 45.2, 9.3, 130.0, "", "/p/b.jpg", 1, 0, 0);
        // Discards one queued started intent so the next read returns the chooser from the second
        // click.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.buttonAudio).performClick();
        AlertDialog table = ShadowAlertDialog.getLatestAlertDialog();
        // The table message gives each value after a label and ' :', e.g. the path after NomeFile
        // and the latitude followed by a line break.
        assertTrue(shadowOf(table).getMessage().toString().contains("NomeFile :/p/b.jpg"));
        assertTrue(shadowOf(table).getMessage().toString().contains("Latitudine :45.2\n"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent maps = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, maps).setup().get();
        // Under this test setup the map fragment's view is a TextView listing each pin as title
        // and position, ending with the camera target, here the last marker.
        String shown = ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertTrue(shown.contains("a.jpg 45.1,9.2"));
        assertTrue(shown.contains("b.jpg 45.2,9.3"));
        assertTrue(shown.endsWith("camera 45.2,9.3"));
    }
}
