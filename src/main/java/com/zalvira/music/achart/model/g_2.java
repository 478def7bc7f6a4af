package com.zalvira.music.achart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * XYMultipleSeriesDataset: the series a chart draws, in drawing order.
 */
public class g_2 {
    private final List<h_2> series = new ArrayList<>();

    /** addSeries */
    public synchronized void c(h_2 xySeries) {
        series.add(xySeries);
    }

    /** removeSeries */
    public synchronized void h(h_2 xySeries) {
        series.remove(xySeries);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized h_2 getSeriesAt(int index) {
        return series.get(index);
    }
}
