package com.zalvira.music.achart.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvira.music.achart.model.g_2;
import com.zalvira.music.achart.renderer.e_2;

/**
 * A line chart with a vertical marker line at an x value.
 */
public class s extends i {
    private float markX = Float.NaN;

    public s(g_2 dataset, e_2 renderer) {
        super(dataset, renderer);
    }

    /** Puts the marker at markX (x units); it shows from the next draw. */
    public void Q(float markX) {
        this.markX = markX;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        super.draw(canvas, x, y, width, height, paint);
        if (Float.isNaN(markX) || right <= left || bottom <= top || markX < minX || markX > maxX) {
            return;
        }
        paint.setColor(renderer.axesColor);
        paint.setStrokeWidth(2);
        canvas.drawLine(toX(markX), top, toX(markX), bottom, paint);
    }
}
