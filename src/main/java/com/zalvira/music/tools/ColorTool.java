package com.zalvira.music.tools;

import android.graphics.Color;

/** Colour arithmetic on "#AARRGGBB" / "#RRGGBB" strings. */
public class ColorTool {

    /** The colour fraction (0..1) of the way from start to end, each channel apart, as "#AARRGGBB". */
    public static String caculateColor(String start, String end, float fraction) {
        int from = Color.parseColor(start);
        int to = Color.parseColor(end);
        int color = Color.argb(mix(Color.alpha(from), Color.alpha(to), fraction), mix(Color.red(from), Color.red(to), fraction),
                mix(Color.green(from), Color.green(to), fraction), mix(Color.blue(from), Color.blue(to), fraction));
        return String.format("#%08X", color);
    }

    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
