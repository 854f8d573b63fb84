/*
 * Returns new bitmaps made by applying a Matrix to the whole source, rotated or mirrored, with
 * filtering on.
 */
package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // For 90 or 270 degrees the result's width and height swap, because createBitmap sizes the
        // result to the rotated bounds.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Mirrors the bitmap left to right.
     */
    public static Bitmap getFlipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
