/*
 * Stand-in for Google Play services vision (not served): reads the formats it was built for with
 * ZXing.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<Barcode> detect(int width, int height, int[] pixels) {
        List<BarcodeFormat> possible = new ArrayList<>();
        // Only the QR and EAN-13 bits count here; the library's detector reads its other formats
        // too.
        if ((formats & Barcode.QR_CODE) != 0) possible.add(BarcodeFormat.QR_CODE);
        if ((formats & Barcode.EAN_13) != 0) possible.add(BarcodeFormat.EAN_13);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        SparseArray<Barcode> items = new SparseArray<>();
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
            Barcode barcode = new Barcode();
            barcode.displayValue = result.getText();
            // At most one code per frame, at key 0, unlike the library, which reports each code it
            // finds.
            items.put(0, barcode);
        } catch (ReaderException e) {
            // No code of those formats in this frame.
        }
        return items;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
