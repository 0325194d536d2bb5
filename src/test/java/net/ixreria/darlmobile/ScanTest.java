/*
 * Checks that the fuel form's scan button reads a QR code from the camera preview into its date
 * field and then hides the preview. With an image holding no code, the field and the preview must
 * stay as they were. scan() writes the given image to a temporary PNG and points the
 * darl.camera.image property at it. It then grants the camera permission, opens the form, taps
 * scan and fires the surface callbacks that start the preview.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** The code scan of EditCarburante, the camera's view being an image file the test makes. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @After
    public void tearDown() {
        // Cleared so that a later test does not read this test's image file.
        System.clearProperty("darl.camera.image");
    }

    /** Opens the form, taps the scan button and lets the device create the preview surface. */
    private static EditCarburante scan(BufferedImage view) throws Exception {
        File image = File.createTempFile("camera", ".png");
        ImageIO.write(view, "png", image);
        System.setProperty("darl.camera.image", image.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditCarburante activity = Robolectric.buildActivity(EditCarburante.class).setup().get();
        activity.findViewById(R.id.qi_qrcode).performClick();
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        assertEquals(View.VISIBLE, surface.getVisibility());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates a surface on its own, so each registered
        // callback is told by hand; without this the code waiting for the surface would not run.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return activity;
    }

    @Test
    public void qrCodeFillsTheFieldAndHidesThePreview() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("CIST-NORD-01", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage view = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Set module bits become black pixels and the rest white, which gives a 300 by 300 QR
        // image of the text.
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) view.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        EditCarburante activity = scan(view);
        assertEquals("CIST-NORD-01", ((EditText) activity.findViewById(R.id.qiet_datope)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.surface_view).getVisibility());
    }

    @Test
    public void imageWithoutCodeLeavesTheField() throws Exception {
        // A new TYPE_INT_RGB image has every pixel at zero, that is black, so it holds no code to
        // find.
        BufferedImage view = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        EditCarburante activity = scan(view);
        EditText field = activity.findViewById(R.id.qiet_datope);
        // The field keeps the value the form put there at start, three digit groups separated by
        // slashes, and the preview stays visible.
        assertTrue(field.getText().toString().matches("\\d+/\\d+/\\d+"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surface_view).getVisibility());
    }
}
