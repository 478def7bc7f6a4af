package com.zalvira.music.achart.renderer;

import android.graphics.Color;

import com.zalvira.music.achart.chart.m;

/**
 * XYSeriesRenderer: the style of one series (colour, line width and stroke, point style).
 */
public class f {
    public int color = Color.BLUE;
    public float lineWidth = 1;
    public a stroke = a.f;
    public m pointStyle = m.g;
    public boolean fillPoints;
    public float chartValuesTextSize = 10;
    public float chartValuesSpacing = 5;
    // Settings whose meaning the callers don't pin: kept, not drawn.
    public int t = 0;
    public boolean u;

    /** setLineWidth */
    public void V(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** setColor */
    public void m(int color) {
        this.color = color;
    }

    /** setChartValuesTextSize */
    public void P(float size) {
        chartValuesTextSize = size;
    }

    /** setChartValuesSpacing */
    public void N(float spacing) {
        chartValuesSpacing = spacing;
    }

    /** setPointStyle */
    public void Y(m style) {
        pointStyle = style;
    }

    /** setFillPoints */
    public void S(boolean fill) {
        fillPoints = fill;
    }

    public void T(int value) {
        t = value;
    }

    public void U(boolean value) {
        u = value;
    }

    /** setStroke */
    public void t(a stroke) {
        this.stroke = stroke;
    }
}
