package com.zalvira.music.achart.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * AbstractChart: a chart that draws itself into a rectangle of a canvas.
 */
public abstract class a {
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
