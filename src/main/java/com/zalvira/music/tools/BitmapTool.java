package com.zalvira.music.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Bitmap helpers. */
public class BitmapTool {

    /**
     * A box blur of the given radius (two passes, horizontal then vertical). With reuse the source
     * bitmap is written over when it is mutable, else a copy is blurred.
     */
    public static Bitmap doBlur(Bitmap source, int radius, boolean reuse) {
        Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurPass(pixels, width, height, radius, 1, width);
        blurPass(pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Averages each line of length points (step apart; lines lineStep apart) over a window of 2*radius+1. */
    private static void blurPass(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, count++) {
                    a += line[k] >>> 24;
                    r += line[k] >> 16 & 0xff;
                    g += line[k] >> 8 & 0xff;
                    b += line[k] & 0xff;
                }
                pixels[l * lineStep + i * step] = a / count << 24 | r / count << 16 | g / count << 8 | b / count;
            }
        }
    }

    /** The bitmap stretched to width x height. */
    public static Bitmap scaleByMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
