package com.zalvira.music.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Bitmap helpers. */
public class BitmapTool {

    /**
     * A blurred copy of the bitmap: it is shrunk by the radius and scaled back up with filtering.
     * With canReuse the source may be recycled once the copy is made.
     */
    public static Bitmap doBlur(Bitmap source, int radius, boolean canReuse) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / radius), Math.max(1, height / radius), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
        if (small != blurred) {
            small.recycle();
        }
        if (canReuse && source != blurred) {
            source.recycle();
        }
        return blurred;
    }

    /** The bitmap stretched to width x height. */
    public static Bitmap scaleByMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
