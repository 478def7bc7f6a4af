package com.zalvira.music.achart.model;

import java.util.Date;

/**
 * An XYSeries whose x values are times in milliseconds.
 */
public class TimeSeries extends XYSeries {
    public TimeSeries(String title) {
        super(title, 0);
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
