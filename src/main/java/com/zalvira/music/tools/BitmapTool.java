package com.zalvira.music.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Bitmap helpers. */
public class BitmapTool {

    /** The bitmap stretched to width x height. */
    public static Bitmap scaleByMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
