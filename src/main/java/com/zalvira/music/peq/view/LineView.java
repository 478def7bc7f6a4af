/*
 * Builds and updates a line chart from the app's bundled achart package. One of two create methods
 * makes a dataset holding a single placeholder point at (0,0), a multi-series renderer, and a
 * LineChart wrapped in a GraphicalView. Later calls swap series in that shared dataset field and
 * invalidate the view to redraw it. The dataset, chartRenderer and chartView fields are shared by
 * every update method, so a create method must run first. Methods that restyle or rebuild series
 * renderers also need chartRenderer, which only createSecondaryChartView assigns. Series colors
 * other than the emphasized blue come from a fixed ten-entry palette.
 */
package com.zalvira.music.peq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zalvira.music.R;
import com.zalvira.music.achart.GraphicalView;
import com.zalvira.music.tools.SmartPlayerApplication;

import com.zalvira.music.achart.chart.LineChart;
import com.zalvira.music.achart.chart.PointStyle;
import com.zalvira.music.achart.chart.MarkerLineChart;
import com.zalvira.music.achart.model.TimeSeries;
import com.zalvira.music.achart.model.XYMultipleSeriesDataset;
import com.zalvira.music.achart.model.XYSeries;
import com.zalvira.music.achart.renderer.BasicStroke;
import com.zalvira.music.achart.renderer.XYMultipleSeriesRenderer;
import com.zalvira.music.achart.renderer.XYSeriesRenderer;

import java.util.Date;
import java.util.List;

public class LineView extends View {

    /**
     * Number of zero-valued points that getTimeSeriesDataset seeds; it is public, so callers can
     * change it before that call.
     */
    public int pointCount = 100;// 默认点数

    /**
     * Set only by getTimeSeriesDataset; updateTimeSeries removes, refills and re-adds this same
     * object.
     */
    private TimeSeries timeSeries;
    /**
     * The series that updateSeries replaces; it starts as the (0,0) placeholder.
     */
    private XYSeries lineSeries;
    private GraphicalView chartView;

    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer chartRenderer;

    private Context context;
    public LineView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Ten colors indexed by series position: setSeriesData uses entries 0 to titles.length-2 and
     * setChartDataWithLabels uses entries 0 to titles.length-1. Index 1 is black at alpha 100 and
     * index 2 is fully transparent, so a series at position 2 draws nothing visible.
     */
    private static final int[] linePalette = new int[]{
            Color.BLACK, Color.argb(100, 0, 0, 0),Color.TRANSPARENT,
            Color.rgb(128, 0, 128), Color.GREEN, Color.GRAY, 0xFFFF9800,
            0xFF90EE90, 0xFFFF7F24, 0xFFFF7F00
    };

    public XYMultipleSeriesDataset createDataset() {
        return new XYMultipleSeriesDataset();
    }

    /**
     * Builds the chart once; later calls return the cached view and ignore the new titles. The
     * renderer built here is not kept in chartRenderer, so setRendererStyle, setSeriesData and
     * setChartDataWithLabels need the view from createSecondaryChartView.
     */
    public GraphicalView createChartView(String xTitle, String yTitle) {

        if (chartView == null) {
            dataset = createDataset();
            // A one-point placeholder series gives the chart something to draw before real data
            // arrives.
            double[] x = {0};
            double[] y = {0};
            lineSeries = createSeries(dataset, "", x, y, 0);
            dataset.addSeries(lineSeries);

            XYMultipleSeriesRenderer renderer = buildLineRenderer(xTitle, yTitle);
            LineChart chart = new LineChart(dataset, renderer);

            chartView = new GraphicalView(context, chart);
        }
        return chartView;
    }

    /**
     * Like createChartView, but uses the axis-style renderer and also stores it in chartRenderer
     * for the restyling methods. If either create method already ran, the existing view is
     * returned unchanged.
     */
    public GraphicalView createSecondaryChartView(String xTitle, String yTitle) {

        if (chartView == null) {
            dataset = createDataset();
            double[] x = {0};
			double[] y = {0};
            lineSeries = createSeries(dataset, "", x, y, 0);
            dataset.addSeries(lineSeries);
            XYMultipleSeriesRenderer renderer = chartRenderer = buildAxisRenderer(xTitle, yTitle);
			LineChart chart = new LineChart(dataset, renderer);
            chartView = new GraphicalView(context, chart);
        }
        return chartView;
    }

    /**
     * Renderer for the plain view: one blue 6-pixel series, a fixed Y range of -10 to 10 with 21
     * requested Y labels and 11 X labels, and panning turned off.
     */
    public XYMultipleSeriesRenderer buildLineRenderer(String xTitle, String yTitle) {

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAntialiasing(true);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setAxisTitleTextSize(20);
        renderer.setPointSize(30.0f);
        renderer.setAxesColor(Color.BLACK);
        renderer.setLabelsTextSize(25);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setLegendTextSize(15);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setShowLegend(false);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setMargins(new int[]{5, 5, 0, 5});

        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setLineWidth(6.0f);
        r.setColor(Color.BLUE);
        r.setChartValuesTextSize(15);
        r.setChartValuesSpacing(3);
        r.setPointStyle(PointStyle.POINT);
        r.setFillPoints(true);
        r.setDisplayChartValuesDistance(-1);
        r.setShowLegendItem(true);
        renderer.addSeriesRenderer(r);

        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        renderer.setMarginsColor(-1);
        renderer.setPanEnabled(false, false);
        renderer.setShowGrid(true);
        renderer.setYLabels(21);// 间距
        renderer.setXLabels(11);// x轴刻度
        renderer.setYAxisMax(10.0);
        renderer.setYAxisMin(-10);
        renderer.setInScroll(true);

        return renderer;
    }

    /**
     * Renderer for the secondary view: Y fixed at -13 to 13, panning and zooming off, only
     * horizontal grid lines, a translucent orange background and a faint red grid.
     */
    public XYMultipleSeriesRenderer buildAxisRenderer(String xTitle, String yTitle) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setAxisTitleTextSize(20);
        renderer.setPointSize(30);
        renderer.setAxesColor(Color.BLACK);

        int textSize;
        // The label size comes from a dimension resource, so it follows screen density; any
        // exception while reading it falls back to 8 pixels.
        try {
            textSize = SmartPlayerApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.peq_chart_labels_text_size);
        } catch (Exception e) {
            e.printStackTrace();
            textSize = 8;
        }

        renderer.setLabelsTextSize(textSize);

        renderer.setLabelsColor(Color.BLACK);
        renderer.setLegendTextSize(20);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setShowLegend(false);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(10);
        renderer.setMargins(new int[]{30,42,-6,42});

        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(Color.BLACK);
        r.setChartValuesTextSize(15);
        r.setChartValuesSpacing(3);
        r.setPointStyle(PointStyle.CIRCLE);
        r.setFillPoints(true);
        r.setDisplayChartValuesDistance(-1);
        r.setShowLegendItem(true);
        renderer.addSeriesRenderer(r);

        renderer.setMarginsColor(-1);
        renderer.setPanEnabled(false, false);
        renderer.setYLabels(26);
        renderer.setXLabels(11);// x轴刻度
        renderer.setYAxisMax(13);
        renderer.setYAxisMin(-13);
        renderer.setInScroll(false);
        renderer.setZoomEnabled(false,false);

        // Alpha 200 of 255 makes this orange about 78% opaque.
        renderer.setBackgroundColor( Color.argb(200,255,188,60) );

        renderer.setApplyBackgroundColor(true);
        renderer.setGridColor(Color.argb(50, 255, 0,0));
        renderer.setShowGridX(false);
        renderer.setShowGridY(true);
        renderer.setGridLineWidth(2f);
        renderer.setShowCustomTextGridY(true);

        renderer.setShowLabels(true, true);
        renderer.setShowCustomTextGridX(true);

        return renderer;
    }

    /**
     * Copies the x[i], y[i] pairs in order, so y must be at least as long as x or the loop throws
     * ArrayIndexOutOfBoundsException; the caller adds the returned series to a dataset itself.
     */
    public XYSeries createSeries(XYMultipleSeriesDataset dataset, String title, double[] x,double[] y, int scaleNumber) {

        XYSeries series = new XYSeries(title, scaleNumber);
        for (int i = 0, len = x.length; i < len; i++) {
            series.add(x[i], y[i]);
        }
        return series;
    }

    /**
     * Replaces the shared dataset with a new one holding pointCount points of value 0, each
     * stamped with the current time; with the default of 100 that is 100 zeros.
     */
    public XYMultipleSeriesDataset getTimeSeriesDataset() {

        dataset = new XYMultipleSeriesDataset();

        timeSeries = new TimeSeries("无用标题");
        for (int i = 0; i < pointCount ; i++) {
            timeSeries.add(new Date(),
                    0);
        }
        dataset.addSeries(timeSeries);
        return dataset;
    }

    /**
     * Needs chartRenderer and chartView, so createSecondaryChartView must have run. getSeriesRendererAt(0) reads the
     * first series renderer, so at least one must have been added.
     */
    public void setRendererStyle(boolean drawAll, boolean showPoints, boolean fill, boolean inStyle, int colorPosition, int getGradientStartColor) {
        // drawAll sets the grid, showPoints sets whether the background color is applied, fill
        // sets the labels and inStyle sets the axes; colorPosition colors both the margins and the
        // background, and getGradientStartColor becomes the first series color.
        chartRenderer.setShowGrid(drawAll);
        chartRenderer.setApplyBackgroundColor(showPoints);
        chartRenderer.setShowLabels(fill);
        // Replaces the margins from buildAxisRenderer with tighter fixed values.
        chartRenderer.setMargins(new int[]{3, 2, 1, 2});

        chartRenderer.setShowAxes(inStyle);
		chartRenderer.setMarginsColor( colorPosition );
        chartRenderer.setBackgroundColor( colorPosition );
        chartRenderer.getSeriesRendererAt(0).setColor(getGradientStartColor);

        // invalidate only schedules a redraw, and like any Android View call it belongs on the UI
        // thread.
        chartView.invalidate();
    }

    public void updateTimeSeries(double[] yValues) {

        // Removing, clearing and re-adding resets the series while keeping the same object, so
        // timeSeries must already exist from getTimeSeriesDataset; each new point gets the current
        // time as its X.
        dataset.removeSeries(timeSeries);
        ((XYSeries) timeSeries).clear();
        for (int i = 0, len = yValues.length; i < len ; i++) {
            timeSeries.add(new Date(),yValues[i]);
        }
        dataset.addSeries(timeSeries);
        chartView.invalidate();
    }

    /**
     * Replaces only lineSeries and leaves other series in place; the new series is appended, so it
     * moves to the end of the dataset's order.
     */
    public void updateSeries(String title, double[] x, double[] y) {
        dataset.removeSeries(lineSeries);
        lineSeries = createSeries(dataset, title, x, y, 0);
        dataset.addSeries(lineSeries);
        chartView.invalidate();
    }

    /**
     * Clears all series and renderers, then adds one renderer per title: dashed 1-pixel lines in
     * palette colors for all but the last, and a solid 6-pixel blue line for the last. Renderers
     * pair with series by index. With more than 11 titles linePalette[i] throws, and with an empty
     * array only the blue renderer is added.
     */
    public void setSeriesData(String[] titles, List<double[]> xList, List<double[]> yList) {
        dataset.clear();

        chartRenderer.removeAllRenderers();
        int size = titles.length;
        // For 3 titles, i runs 0 and 1 (black, then translucent black), and the third series gets
        // the blue renderer added below.
        for (int i = 0; i < (size - 1); i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(linePalette[i]);

            r.setChartValuesTextSize(15);
            r.setChartValuesSpacing(3);
            r.setPointStyle(PointStyle.POINT);
            r.setLineWidth(1);
            r.setShowLegendItem(true);
            r.setStroke(BasicStroke.DASHED);
            chartRenderer.addSeriesRenderer(r);
        }

        // the last series is drawn emphasized
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(Color.BLUE);
        r.setChartValuesTextSize(15);
        r.setChartValuesSpacing(3);
        r.setPointStyle(PointStyle.POINT);
        r.setLineWidth(6);
        r.setShowLegendItem(true);
        r.setStroke(BasicStroke.SOLID);
        chartRenderer.addSeriesRenderer(r);
        fillDataset(dataset, titles, xList, yList, 0);

        chartView.invalidate();
    }

    /**
     * Builds one series per title from xList.get(index) and yList.get(index), so both lists need
     * at least titles.length arrays and each y array needs at least as many values as its x array.
     * If either list is empty, the dataset is left as the caller left it.
     */
    public void fillDataset(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xList, List<double[]> yList, int scale ) {
        if (xList.size() == 0 || yList.size() == 0 )
            return;

        for (int index = 0; index < titles.length; index++) {
            XYSeries series = new XYSeries(titles[index],scale);
            double[] xValues = xList.get(index);
            double[] yValues = yList.get(index);
            int seriesLength = xValues.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xValues[k], yValues[k]);
            }
            dataset.addSeries(series);
        }
    }

    /**
     * Takes at most 10 titles because of the palette size. markX reaches the chart only when the
     * chart is a MarkerLineChart.
     */
    public void setChartDataWithLabels(String[] titles, List<double[]> frequencyList, List<double[]> parameterList,  boolean tipsFlag, double markX) {

        // Clearing both series and renderers first keeps the series at index i paired with
        // renderer i.
        dataset.clear();

        chartRenderer.removeAllRenderers();
        int size = titles.length;
        for (int i = 0; i < size; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(linePalette[i]);
            r.setChartValuesTextSize(15);
            r.setChartValuesSpacing(3);
            r.setPointStyle(PointStyle.POINT);
            r.setLineWidth(2);
            r.setShowLegendItem(true);
            r.setStroke(BasicStroke.SOLID);
            chartRenderer.addSeriesRenderer(r);
        }
        // Red replaces the black label color set by buildAxisRenderer.
        chartRenderer.setLabelsColor( Color.RED );

        fillDataset(dataset, titles, frequencyList, parameterList, 0 );

        if( tipsFlag ){
            // Setting zero automatic X labels leaves only the custom text labels below. Reading
            // index 360 requires the first frequency array to have at least 361 points; otherwise
            // ArrayIndexOutOfBoundsException is thrown.
            chartRenderer.setXLabels(0);

            // unlabeled ticks plus the highlighted 100, 1k and 10k marks, picked by point index
            double[] frequencies = frequencyList.get(0);
            chartRenderer.addXTextLabel(frequencies[24],"");
            chartRenderer.addXTextLabel(frequencies[40],"");
            chartRenderer.addXTextLabel(frequencies[53],"");
            chartRenderer.addXTextLabel(frequencies[64],"");
            chartRenderer.addXTextLabel(frequencies[73],"");
            chartRenderer.addXTextLabel(frequencies[80],"");
            chartRenderer.addXTextLabel(frequencies[87],"");
            chartRenderer.addXTextLabel( frequencies[93], "100", new XYMultipleSeriesRenderer.LabelHighlight(Color.argb(255, 249, 113, 36), 2) );
            chartRenderer.addXTextLabel(frequencies[133],"");
            chartRenderer.addXTextLabel(frequencies[156],"");
            chartRenderer.addXTextLabel(frequencies[173],"");
            chartRenderer.addXTextLabel(frequencies[186],"");
            chartRenderer.addXTextLabel(frequencies[196],"");
            chartRenderer.addXTextLabel(frequencies[205],"");
            chartRenderer.addXTextLabel(frequencies[213],"");
            chartRenderer.addXTextLabel(frequencies[220],"");
            chartRenderer.addXTextLabel( frequencies[227], "1k", new XYMultipleSeriesRenderer.LabelHighlight(Color.argb(255, 249, 113, 36), 2) );
            chartRenderer.addXTextLabel(frequencies[267],"");
            chartRenderer.addXTextLabel(frequencies[291],"");
            chartRenderer.addXTextLabel(frequencies[308],"");
            chartRenderer.addXTextLabel(frequencies[321],"");
            chartRenderer.addXTextLabel(frequencies[332],"");
            chartRenderer.addXTextLabel(frequencies[341],"");
            chartRenderer.addXTextLabel(frequencies[349],"");
            chartRenderer.addXTextLabel(frequencies[356],"");
            chartRenderer.addXTextLabel( frequencies[360], "10k", new XYMultipleSeriesRenderer.LabelHighlight(Color.argb(255, 249, 113, 36), 2) );
        }

        com.zalvira.music.achart.chart.AbstractChart chart = chartView.getChart();

        if( chart instanceof MarkerLineChart ){
            ((MarkerLineChart)chart).setMarkX( ( float ) markX );
        }

        // Every change above takes effect on the redraw scheduled here.
        chartView.invalidate();

    }
}
