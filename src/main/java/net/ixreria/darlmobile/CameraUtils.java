/*
 * Names a new JPEG in the app's external pictures folder after the current second and wraps it in
 * a FileProvider content Uri, so another app can be handed a place to write; the file itself is
 * not created here.
 */
package net.ixreria.darlmobile;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtils {

    /**
     * The FileProvider Uri of a new timestamped .jpg in the app's own pictures folder.
     */
    public static Uri getOutputMediaFileUri(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALY).format(new Date());
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + timeStamp + ".jpg");
        return FileProvider.getUriForFile(context, "net.ixreria.darlmobile.fileprovider", file);
    }
}
