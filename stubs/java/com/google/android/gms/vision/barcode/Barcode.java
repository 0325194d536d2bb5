/* Stand-in for Google Play services vision (not served): one code read, with its text. */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int EAN_13 = 32;
    public static final int QR_CODE = 256;

    public String displayValue;
}
