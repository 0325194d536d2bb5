/*
 * Stand-in for Google Play services vision's CameraSource, the camera being a device: once
 * started it takes its one frame from the image file that the darl.camera.image setting names
 * (none set, no frame) and hands it to the detector.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        String image = System.getProperty("darl.camera.image");
        if (image != null) {
            BufferedImage frame = ImageIO.read(new File(image));
            int w = frame.getWidth(), h = frame.getHeight();
            detector.receiveFrame(w, h, frame.getRGB(0, 0, w, h, null, 0, w));
        }
        return this;
    }

    public void stop() {
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
