package com.valrotra.codex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes, scales, rotates and saves cover images.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Null when the bytes are no image.
     */
    public static Bitmap decode(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the bitmap as a JPEG file. False for a null bitmap or a write failure.
     */
    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the image file to fit in maxWidth by maxHeight pixels. A smaller image is enlarged
     * only with upscale. Null when the file is no image.
     */
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight, boolean upscale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1 || (upscale && scale > 1)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * As loadBitmap, with the bounds in density-independent pixels of the display.
     */
    public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight, boolean upscale,
            DisplayMetrics metrics) {
        return loadBitmap(path, Math.round(maxWidth * metrics.density), Math.round(maxHeight * metrics.density),
                upscale);
    }

    /**
     * The list thumbnail of a cover.
     */
    public static Bitmap decodeScaled(String path, DisplayMetrics metrics) {
        return decodeScaled(path, 48, 64, false, metrics);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
