package com.zalvira.music.achart.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvira.music.achart.model.XYMultipleSeriesDataset;
import com.zalvira.music.achart.renderer.XYMultipleSeriesRenderer;

/**
 * A line chart with a vertical marker line at an x value.
 */
public class MarkerLineChart extends LineChart {
    private float markX = Float.NaN;

    public MarkerLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    /** Puts the marker at markX (x units); it shows from the next draw. */
    public void setMarkX(float markX) {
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
