package com.zalvira.music.achart.renderer;

import com.zalvira.music.achart.chart.PointStyle;

/**
 * The style of one XY series: line width, point style and fill, and the size and spacing of its
 * value texts.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    public float lineWidth = 1;
    public PointStyle pointStyle = PointStyle.POINT;
    public boolean fillPoints;
    // Value texts are not drawn: no caller turns them on.
    public float chartValuesTextSize = 10;
    public float chartValuesSpacing = 5;
    public int displayChartValuesDistance = 100;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }

    public void setChartValuesSpacing(float spacing) {
        chartValuesSpacing = spacing;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setDisplayChartValuesDistance(int distance) {
        displayChartValuesDistance = distance;
    }
}
