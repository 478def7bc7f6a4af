package com.zalvira.music.achart.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * XYMultipleSeriesRenderer: the chart-wide style (margins, axes, labels, y range, x text labels)
 * and one series renderer per series, matched by position.
 */
public class e_2 {

    /** The colour and line width of a highlighted x text label's tick. */
    public static class b {
        public final int color;
        public final int width;

        public b(int color, int width) {
            this.color = color;
            this.width = width;
        }
    }

    public String xTitle = "";
    public String yTitle = "";
    public float axisTitleTextSize = 12;
    public float pointSize = 3;
    public int axesColor = Color.LTGRAY;
    public float labelsTextSize = 10;
    public int labelsColor = Color.LTGRAY;
    public float legendTextSize = 12;
    public int xLabelsColor = Color.LTGRAY;
    public int yLabelsColor = Color.LTGRAY;
    public boolean showLegend = true;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    /** top, left, bottom, right */
    public int[] margins = {20, 30, 10, 20};
    public final List<f> renderers = new ArrayList<>();
    /** 0 leaves the margins undrawn. */
    public int marginsColor = 0;
    public boolean panXEnabled = true;
    public boolean panYEnabled = true;
    public int xLabels = 5;
    public int yLabels = 5;
    /** NaN takes the bound from the data. */
    public double yAxisMin = Double.NaN;
    public double yAxisMax = Double.NaN;
    public final Map<Double, String> xTextLabels = new TreeMap<>();
    public final Map<Double, b> xTextLabelHighlights = new HashMap<>();
    /** 0 leaves the plot area undrawn. */
    public int backgroundColor = 0;
    public boolean showGrid;
    public int gridColor = Color.argb(75, 200, 200, 200);
    // Settings whose meaning the callers don't pin: kept, not drawn.
    public boolean w, v0, i0, g3X, g3Y, w0, x0, u0, t0, z0X, z0Y, y0, r0;
    public int c3;
    public float h0;

    public void W(boolean value) {
        w = value;
    }

    /** setXTitle */
    public void Q2(String title) {
        xTitle = title;
    }

    /** setYTitle */
    public void e3(String title) {
        yTitle = title;
    }

    /** setAxisTitleTextSize */
    public void c0(float size) {
        axisTitleTextSize = size;
    }

    /** setPointSize */
    public void p2(float size) {
        pointSize = size;
    }

    /** setAxesColor */
    public void Z(int color) {
        axesColor = color;
    }

    /** setLabelsTextSize */
    public void k0(float size) {
        labelsTextSize = size;
    }

    /** setLabelsColor */
    public void j0(int color) {
        labelsColor = color;
    }

    /** setLegendTextSize */
    public void m0(float size) {
        legendTextSize = size;
    }

    /** setXLabelsColor */
    public void N2(int color) {
        xLabelsColor = color;
    }

    /** setYLabelsColor; one y scale is drawn, so the colour holds for every scale. */
    public void b3(int scale, int color) {
        yLabelsColor = color;
    }

    /** setShowLegend */
    public void A0(boolean show) {
        showLegend = show;
    }

    /** setYLabelsAlign */
    public void Y2(Paint.Align align) {
        yLabelsAlign = align;
    }

    /** setMargins */
    public void n0(int[] margins) {
        this.margins = margins;
    }

    /** addSeriesRenderer */
    public void b(f renderer) {
        renderers.add(renderer);
    }

    /** removeAllRenderers */
    public void U() {
        renderers.clear();
    }

    /** getSeriesRendererAt */
    public f p(int index) {
        return renderers.get(index);
    }

    /** setMarginsColor */
    public void y2(int color) {
        marginsColor = color;
    }

    /** setPanEnabled */
    public void A2(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public void v0(boolean value) {
        v0 = value;
    }

    /** setYLabels */
    public void X2(int count) {
        yLabels = count;
    }

    /** setXLabels */
    public void K2(int count) {
        xLabels = count;
    }

    /** setYAxisMax */
    public void S2(double max) {
        yAxisMax = max;
    }

    /** setYAxisMin */
    public void U2(double min) {
        yAxisMin = min;
    }

    public void i0(boolean value) {
        i0 = value;
    }

    public void c3(int value) {
        c3 = value;
    }

    public void g3(boolean valueX, boolean valueY) {
        g3X = valueX;
        g3Y = valueY;
    }

    /** setBackgroundColor of the plot area */
    public void a0(int color) {
        backgroundColor = color;
    }

    /** setShowGrid */
    public void Y(boolean show) {
        showGrid = show;
    }

    /** setGridColor */
    public void s2(int color) {
        gridColor = color;
    }

    public void w0(boolean value) {
        w0 = value;
    }

    public void x0(boolean value) {
        x0 = value;
    }

    public void h0(float value) {
        h0 = value;
    }

    public void u0(boolean value) {
        u0 = value;
    }

    public void z0(boolean valueX, boolean valueY) {
        z0X = valueX;
        z0Y = valueY;
    }

    public void t0(boolean value) {
        t0 = value;
    }

    public void y0(boolean value) {
        y0 = value;
    }

    public void r0(boolean value) {
        r0 = value;
    }

    /** addXTextLabel: a text under the x axis at x. */
    public void M0(double x, String text) {
        xTextLabels.put(x, text);
        xTextLabelHighlights.remove(x);
    }

    /** An x text label whose tick is drawn over the plot in the given colour and width. */
    public void N0(double x, String text, b highlight) {
        xTextLabels.put(x, text);
        xTextLabelHighlights.put(x, highlight);
    }
}
