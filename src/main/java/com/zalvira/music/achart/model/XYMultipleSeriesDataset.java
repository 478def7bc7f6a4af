/*
 * Holds the series a chart draws; list position pairs each series with the renderer at the same
 * index. Every method locks the dataset, though getSeriesCount and a later getSeriesAt are
 * separate locked calls.
 */
package com.zalvira.music.achart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series a chart draws, in drawing order.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public synchronized void removeSeries(XYSeries xySeries) {
        series.remove(xySeries);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
