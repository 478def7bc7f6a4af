package com.zalvira.music.achart.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The chart-wide style (margins, axes, labels, grid, y range, x text labels) and one series
 * renderer per series, matched by position.
 */
public class XYMultipleSeriesRenderer {

    /** The colour and line width of a highlighted x text label's tick. */
    public static class LabelHighlight {
        public final int color;
        public final int width;

        public LabelHighlight(int color, int width) {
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
    public float yLabelsPadding = 4;
    /** top, left, bottom, right */
    public int[] margins = {20, 30, 10, 20};
    public final List<XYSeriesRenderer> renderers = new ArrayList<>();
    /** 0 leaves the margins undrawn. */
    public int marginsColor = 0;
    public int xLabels = 5;
    public int yLabels = 5;
    /** NaN takes the bound from the data. */
    public double yAxisMin = Double.NaN;
    public double yAxisMax = Double.NaN;
    public final Map<Double, String> xTextLabels = new TreeMap<>();
    public final Map<Double, LabelHighlight> xTextLabelHighlights = new HashMap<>();
    public boolean applyBackgroundColor;
    /** The plot area's colour, drawn when applyBackgroundColor is set. */
    public int backgroundColor = Color.BLACK;
    public boolean antialiasing = true;
    public boolean showAxes = true;
    public boolean showXLabels = true, showYLabels = true;
    /** Grid lines at the x labels (vertical), at the y labels (horizontal), at the x text labels. */
    public boolean showGridX, showGridY, showCustomTextGridX;
    public int gridColor = Color.argb(75, 200, 200, 200);
    public float gridLineWidth = 1;
    // Touch settings: the chart view takes no touch, so they are kept, not used.
    public boolean panXEnabled = true, panYEnabled = true, zoomXEnabled = true, zoomYEnabled = true, inScroll;
    public boolean showCustomTextGridY;

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /** One y scale is drawn, so the colour holds for every scale. */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    /** The gap between the y labels and the y axis. */
    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeAllRenderers() {
        renderers.clear();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomXEnabled = enabledX;
        zoomYEnabled = enabledY;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setShowAxes(boolean show) {
        showAxes = show;
    }

    public void setShowLabels(boolean show) {
        setShowLabels(show, show);
    }

    public void setShowLabels(boolean showX, boolean showY) {
        showXLabels = showX;
        showYLabels = showY;
    }

    public void setShowGrid(boolean show) {
        showGridX = show;
        showGridY = show;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public void setShowGridY(boolean show) {
        showGridY = show;
    }

    public void setShowCustomTextGridX(boolean show) {
        showCustomTextGridX = show;
    }

    /** Kept: the chart has no y text labels. */
    public void setShowCustomTextGridY(boolean show) {
        showCustomTextGridY = show;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    /** A text under the x axis at x. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
        xTextLabelHighlights.remove(x);
    }

    /** An x text label whose tick is drawn over the plot in the given colour and width. */
    public void addXTextLabel(double x, String text, LabelHighlight highlight) {
        xTextLabels.put(x, text);
        xTextLabelHighlights.put(x, highlight);
    }
}
