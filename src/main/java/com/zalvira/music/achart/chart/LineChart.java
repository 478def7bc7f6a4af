/*
 * Draws every series of a dataset as a polyline in a rectangle of a canvas, styled by a chart-wide
 * renderer and one series renderer per series. The draw method works in a fixed order: it fills
 * the margins, shrinks the rectangle to a plot area with room below for x labels, x title and
 * legend, then computes the value ranges, draws the y and x labels and grid lines, the axes, the
 * clipped series, the titles and finally the legend. The plot bounds and value ranges are fields
 * that each draw sets and that toX, toY and the helpers read, so they hold meaning only after draw
 * has reached computeRanges.
 */
package com.zalvira.music.achart.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.zalvira.music.achart.model.XYMultipleSeriesDataset;
import com.zalvira.music.achart.model.XYSeries;
import com.zalvira.music.achart.renderer.XYMultipleSeriesRenderer;
import com.zalvira.music.achart.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each series of the dataset as a line over linear x and y axes, styled by the series
 * renderer at the same position (a series without one is not drawn).
 */
public class LineChart extends AbstractChart {
    /**
     * Read afresh on every draw, so series added or changed later show at the next invalidate.
     */
    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    /** The plot area and value ranges of the last draw. */
    protected float left, top, right, bottom;
    /**
     * Set by computeRanges; maxX is always above minX and maxY above minY after it runs.
     */
    protected double minX, maxX, minY, maxY;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Linear map from minX..maxX onto left..right; e.g. range 0..10 over left 30, right 230 sends
     * x 5 to 130.
     */
    protected float toX(double x) {
        return (float) (left + (x - minX) * (right - left) / (maxX - minX));
    }

    /**
     * Flipped because canvas y grows downward: minY lands on bottom, maxY on top; e.g. range
     * 0..100 over top 20, bottom 120 sends y 25 to 95.
     */
    protected float toY(double y) {
        return (float) (bottom - (y - minY) * (bottom - top) / (maxY - minY));
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = renderer;
        paint.setAntiAlias(r.antialiasing);
        paint.setStyle(Paint.Style.FILL);
        // Colour 0 skips this fill; the plot background, if any, is painted over it later.
        if (r.marginsColor != 0) {
            paint.setColor(r.marginsColor);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        // Room under the plot, e.g. with defaults (bottom margin 10, labels 10 + 4, no x title,
        // legend 12 + 8) and height 200 at y 0, bottom becomes 200 - 10 - 14 - 20 = 156.
        float labelsHeight = r.labelsTextSize + 4;
        left = x + r.margins[1];
        top = y + r.margins[0];
        right = x + width - r.margins[3];
        bottom = y + height - r.margins[2] - labelsHeight
                - (r.xTitle.isEmpty() ? 0 : r.axisTitleTextSize + 4) - (r.showLegend ? r.legendTextSize + 8 : 0);
        // A rectangle too small for a plot area draws only the margin fill and leaves the ranges
        // from the previous draw.
        if (right <= left || bottom <= top) {
            return;
        }
        if (r.applyBackgroundColor) {
            paint.setColor(r.backgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        // Must run before any toX or toY call below.
        computeRanges();

        paint.setTextSize(r.labelsTextSize);
        paint.setTextAlign(r.yLabelsAlign);
        for (double value : labels(minY, maxY, r.yLabels)) {
            float yy = toY(value);
            if (r.showGridY) {
                paint.setColor(r.gridColor);
                paint.setStrokeWidth(r.gridLineWidth);
                canvas.drawLine(left, yy, right, yy, paint);
            }
            if (r.showYLabels) {
                paint.setColor(r.yLabelsColor);
                // LEFT puts the text inside the plot, padding right of the axis; other aligns
                // anchor it padding left of the axis; a third of the text size drops the baseline
                // so the text sits about centred on the line.
                canvas.drawText(format(value), r.yLabelsAlign == Paint.Align.LEFT ? left + r.yLabelsPadding : left - r.yLabelsPadding, yy + r.labelsTextSize / 3, paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // One baseline is shared by numeric x labels and x text labels, just below the plot.
        float labelY = bottom + r.labelsTextSize + 2;
        for (double value : labels(minX, maxX, r.xLabels)) {
            drawXLabel(canvas, paint, toX(value), format(value), r.showGridX ? r.gridColor : 0, r.gridLineWidth, r.xLabelsColor, labelY);
        }
        // A highlight colours both the tick and the text and draws its tick even when
        // showCustomTextGridX is off; keys outside minX..maxX are skipped.
        for (Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
            if (label.getKey() < minX || label.getKey() > maxX) {
                continue;
            }
            XYMultipleSeriesRenderer.LabelHighlight highlight = r.xTextLabelHighlights.get(label.getKey());
            if (highlight != null) {
                drawXLabel(canvas, paint, toX(label.getKey()), label.getValue(), highlight.color, highlight.width, highlight.color, labelY);
            } else {
                drawXLabel(canvas, paint, toX(label.getKey()), label.getValue(), r.showCustomTextGridX ? r.gridColor : 0, r.gridLineWidth, r.xLabelsColor, labelY);
            }
        }
        if (r.showAxes) {
            paint.setColor(r.axesColor);
            paint.setStrokeWidth(1);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }

        // The clip keeps lines and points beyond a fixed y range off the margins; restore lifts it
        // before the titles.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // Series and series renderers pair by index, and extras in either list are not drawn.
        for (int index = 0; index < dataset.getSeriesCount() && index < r.renderers.size(); index++) {
            drawSeries(canvas, paint, dataset.getSeriesAt(index), r.getSeriesRendererAt(index));
        }
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.labelsColor);
        paint.setTextSize(r.axisTitleTextSize);
        if (!r.xTitle.isEmpty()) {
            canvas.drawText(r.xTitle, (left + right) / 2, labelY + r.axisTitleTextSize + 4, paint);
        }
        if (!r.yTitle.isEmpty()) {
            canvas.save();
            // Rotating -90 degrees about the text's anchor makes the y title read bottom to top
            // along the left edge.
            canvas.rotate(-90, x + r.axisTitleTextSize, (top + bottom) / 2);
            canvas.drawText(r.yTitle, x + r.axisTitleTextSize, (top + bottom) / 2, paint);
            canvas.restore();
        }
        if (r.showLegend) {
            drawLegend(canvas, paint, x, y + height - r.margins[2] - 4);
        }
    }

    private void computeRanges() {
        // Start from the extreme opposites so the first point sets both bounds.
        minX = minY = Double.MAX_VALUE;
        maxX = maxY = -Double.MAX_VALUE;
        for (int index = 0; index < dataset.getSeriesCount(); index++) {
            XYSeries series = dataset.getSeriesAt(index);
            for (int k = 0; k < series.getItemCount(); k++) {
                minX = Math.min(minX, series.getX(k));
                maxX = Math.max(maxX, series.getX(k));
                minY = Math.min(minY, series.getY(k));
                maxY = Math.max(maxY, series.getY(k));
            }
        }
        // No points at all leaves min above max, so both axes fall back to 0..1.
        if (minX > maxX) {
            minX = minY = 0;
            maxX = maxY = 1;
        }
        // A non-NaN yAxisMin or yAxisMax replaces the data bound.
        if (!Double.isNaN(renderer.yAxisMin)) {
            minY = renderer.yAxisMin;
        }
        if (!Double.isNaN(renderer.yAxisMax)) {
            maxY = renderer.yAxisMax;
        }
        // Equal bounds would divide by zero in toX or toY, so the span widens by 1; e.g. a single
        // point at x 3 gives 3..4.
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
    }

    /** About count round values (steps of 1, 2 or 5 times a power of ten) from min to max. */
    private static List<Double> labels(double min, double max, int count) {
        List<Double> values = new ArrayList<>();
        if (count <= 0) {
            return values;
        }
        // Example: 0..47 with count 5 gives rawStep 9.4, magnitude 1, ratio 9.4, so step 10 and
        // labels 0, 10, 20, 30, 40.
        double rawStep = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double ratio = rawStep / magnitude;
        double step = magnitude * (ratio <= 1 ? 1 : ratio <= 2 ? 2 : ratio <= 5 ? 5 : 10);
        // Starts at the first step multiple not below min; the step/1000 slack keeps a label at
        // max despite rounding, and multiplying k avoids adding up rounding errors.
        for (long k = (long) Math.ceil(min / step); k * step <= max + step / 1000; k++) {
            values.add(k * step);
        }
        return values;
    }

    /** A tick line over the plot (none for colour 0) and, if x labels show, its text under the x axis. */
    private void drawXLabel(Canvas canvas, Paint paint, float xx, String text, int lineColor, float lineWidth, int textColor, float labelY) {
        if (lineColor != 0) {
            paint.setColor(lineColor);
            paint.setStrokeWidth(lineWidth);
            canvas.drawLine(xx, top, xx, bottom, paint);
        }
        // Text size and alignment come from the caller's paint settings.
        if (renderer.showXLabels) {
            paint.setColor(textColor);
            canvas.drawText(text, xx, labelY, paint);
        }
    }

    private void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer style) {
        int count = series.getItemCount();
        // moveTo needs a first point, so an empty series draws nothing.
        if (count == 0) {
            return;
        }
        // Points join in the order they were added, not sorted by x.
        Path path = new Path();
        path.moveTo(toX(series.getX(0)), toY(series.getY(0)));
        for (int k = 1; k < count; k++) {
            path.lineTo(toX(series.getX(k)), toY(series.getY(k)));
        }
        paint.setColor(style.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(style.lineWidth);
        // The dash effect applies to the line only and is cleared before the point marks.
        paint.setPathEffect(style.stroke.getPathEffect());
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(style.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
        for (int k = 0; k < count; k++) {
            // Circles take the chart-wide pointSize as radius; a POINT mark is one stroke-width
            // dot.
            if (style.pointStyle == PointStyle.CIRCLE) {
                canvas.drawCircle(toX(series.getX(k)), toY(series.getY(k)), renderer.pointSize, paint);
            } else {
                canvas.drawPoint(toX(series.getX(k)), toY(series.getY(k)), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Legend entries run left to right on one line from the left margin.
     */
    private void drawLegend(Canvas canvas, Paint paint, float x, float baseline) {
        paint.setTextSize(renderer.legendTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float xx = x + renderer.margins[1];
        for (int index = 0; index < dataset.getSeriesCount() && index < renderer.renderers.size(); index++) {
            XYSeriesRenderer style = renderer.getSeriesRendererAt(index);
            // A hidden entry also takes no horizontal space.
            if (!style.showLegendItem) {
                continue;
            }
            String title = dataset.getSeriesAt(index).getTitle();
            paint.setColor(style.color);
            paint.setStrokeWidth(style.lineWidth);
            canvas.drawLine(xx, baseline - renderer.legendTextSize / 3, xx + 20, baseline - renderer.legendTextSize / 3, paint);
            canvas.drawText(title, xx + 24, baseline, paint);
            // Advance past the 20-wide sample line, the 4 gap, the title and a 12 gap.
            xx += 24 + paint.measureText(title) + 12;
        }
    }

    /**
     * Near-whole values print without decimals (20.0 as "20"); others go through float, which
     * shortens sums like 3 × 0.1 to "0.3".
     */
    private static String format(double value) {
        return Math.abs(value - Math.rint(value)) < 1e-9 ? String.valueOf(Math.round(value)) : String.valueOf((float) value);
    }
}
