/*
 * Two fixed stroke styles; the private constructor leaves SOLID and DASHED as the only instances.
 */
package com.zalvira.music.achart.renderer;

import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

/**
 * How a series line is stroked.
 */
public class BasicStroke {
    public static final BasicStroke SOLID = new BasicStroke(null);
    /**
     * 10 pixels drawn, 10 skipped, repeating.
     */
    public static final BasicStroke DASHED = new BasicStroke(new float[]{10, 10});

    private final float[] intervals;

    private BasicStroke(float[] intervals) {
        this.intervals = intervals;
    }

    /**
     * SOLID gives null, which clears any dash on the paint; DASHED builds a new effect per call.
     */
    public PathEffect getPathEffect() {
        return intervals == null ? null : new DashPathEffect(intervals, 0);
    }
}
