package com.zalvira.music.achart.model;

import java.util.Date;

/**
 * TimeSeries: an XYSeries whose x values are times in milliseconds.
 */
public class f extends h_2 {
    public f(String title) {
        super(title, 0);
    }

    /** add(Date, double) */
    public void B(Date x, double y) {
        a(x.getTime(), y);
    }
}
