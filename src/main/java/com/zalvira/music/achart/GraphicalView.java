package com.zalvira.music.achart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zalvira.music.achart.chart.a;

/**
 * The view that shows a chart over its whole area; invalidate() redraws it from its data.
 */
public class GraphicalView extends View {
    private final a chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, a chart) {
        super(context);
        this.chart = chart;
    }

    public a getChart() {
        return chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }
}
