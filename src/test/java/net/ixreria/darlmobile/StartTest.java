/*
 * Finds the activity that the manifest marks as launcher through the package manager and starts it
 * with the launcher intent. It then checks that the screen shows a PIN field and a GO button.
 * Finally it prints every text on the screen depth first and draws the whole window into a PNG,
 * which the native graphics mode fills with real pixels.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the manifest's launcher activity as the launcher does, prints the texts on its
 * screen and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensLoginWithPinAndGo() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null here means the manifest declares no launcher activity for the package.
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The launcher intent is handed to the activity, so it starts as it would from the home
        // screen.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        EditText pin = activity.findViewById(R.id.editTextPIN);
        Button go = activity.findViewById(R.id.buttonGO);
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertEquals("GO", go.getText().toString());
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The decor view has its size from the layout pass in setup; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the view tree depth first; Button and EditText are TextView subclasses, so they are
     * printed too, with the hint in brackets when one is set.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("[" + text.getClass().getSimpleName() + "] " + text.getText() + (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
