/*
 * One titled series of (x, y) points kept as two-element arrays in insertion order, which is also
 * the order LineChart joins them. All point methods lock the series.
 */
package com.zalvira.music.achart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled line of (x, y) points, kept in the order they are added.
 */
public class XYSeries {
    private final String title;
    private final int scaleNumber;
    /**
     * Each entry is {x, y}; getX(k) and getY(k) read the same entry.
     */
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized void clear() {
        points.clear();
    }

    public String getTitle() {
        return title;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    /**
     * An index outside 0..getItemCount()-1 throws from the list.
     */
    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
