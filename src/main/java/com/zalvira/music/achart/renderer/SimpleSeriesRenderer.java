package com.zalvira.music.achart.renderer;

import android.graphics.Color;

/**
 * The style any series has: its colour and line stroke, and whether the legend lists it.
 */
public class SimpleSeriesRenderer {
    public int color = Color.BLUE;
    public BasicStroke stroke = BasicStroke.SOLID;
    public boolean showLegendItem = true;

    public void setColor(int color) {
        this.color = color;
    }

    public void setStroke(BasicStroke stroke) {
        this.stroke = stroke;
    }

    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }
}
