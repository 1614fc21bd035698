package com.my.ldnpy.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code images with zxing: dark modules in the given colour on white, an optional logo
 * in the middle (high error correction keeps the code readable under it).
 */
public class QrCodeGenerator {

    /**
     * The bitmap is width × height; content is encoded as UTF-8.
     */
    public static Bitmap createBitmap(String color, String content, int width, int height, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H can restore about 30% of codewords, which leaves room for the logo drawn over
        // the centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module instead of ZXing's default four.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // color must be "#RRGGBB", "#AARRGGBB" or a colour name Android knows, or parseColor
        // throws IllegalArgumentException.
        int dark = Color.parseColor(color);
        // One int per pixel: 500 × 500 needs 250000 ints, about 1 MB.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? dark : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The logo is a centred square a fifth of the shorter side: 500 × 500 gives 100 × 100
            // at (200, 200). The whole logo is scaled to fit it.
            int size = Math.min(width, height) / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        return bitmap;
    }

    /**
     * Writes the code for content as a PNG to filePath; false when it could not be made.
     */
    public static boolean generate(Context context, String color, String content, int width, int height, Bitmap logo, String filePath) {
        try (OutputStream out = new FileOutputStream(filePath)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            return createBitmap(color, content, width, height, logo).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
