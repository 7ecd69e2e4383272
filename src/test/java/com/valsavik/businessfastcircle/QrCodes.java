package com.valsavik.businessfastcircle;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Reads the QR code in a picture a screen shows, as a phone's scanner would (zxing). */
final class QrCodes {

    private QrCodes() {
    }

    /** The text of the QR code in the drawable (Glide hands an ImageView a BitmapDrawable), or null while there is none. */
    static String text(Drawable shown) {
        if (!(shown instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError("no QR code in the picture shown", e);
        }
    }
}
