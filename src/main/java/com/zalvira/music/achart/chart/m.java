package com.zalvira.music.achart.chart;

/**
 * PointStyle: what marks each point of a series, c a circle and g a one-pixel point.
 */
public enum m {
    c, g
}
