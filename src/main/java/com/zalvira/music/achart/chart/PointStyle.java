package com.zalvira.music.achart.chart;

/**
 * What marks each point of a series.
 */
public enum PointStyle {
    CIRCLE, POINT
}
