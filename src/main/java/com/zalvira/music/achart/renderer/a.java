package com.zalvira.music.achart.renderer;

import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

/**
 * BasicStroke: how a series line is stroked, f solid and g dashed.
 */
public class a {
    public static final a f = new a(null);
    public static final a g = new a(new float[]{10, 10});

    private final float[] intervals;

    private a(float[] intervals) {
        this.intervals = intervals;
    }

    public PathEffect getPathEffect() {
        return intervals == null ? null : new DashPathEffect(intervals, 0);
    }
}
