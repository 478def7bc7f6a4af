package com.zalvira.music.achart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zalvira.music.achart.chart.AbstractChart;

/**
 * The view that shows a chart over its whole area; invalidate() redraws it from its data.
 */
public class GraphicalView extends View {
    private final AbstractChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
    }

    public AbstractChart getChart() {
        return chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }
}
