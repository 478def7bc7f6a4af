package com.zalvira.music.peq.view;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zalvira.music.achart.GraphicalView;
import com.zalvira.music.tools.SmartPlayerApplication;

import com.zalvira.music.achart.chart.i;
import com.zalvira.music.achart.chart.m;
import com.zalvira.music.achart.chart.s;
import com.zalvira.music.achart.model.f;
import com.zalvira.music.achart.model.g_2;
import com.zalvira.music.achart.model.h_2;
import com.zalvira.music.achart.renderer.a;
import com.zalvira.music.achart.renderer.e_2;

import java.util.Date;
import java.util.List;

/**
 * A View that builds one GraphicalView and caches it in chartView. setRendererStyle, setSeriesData
 * and setChartDataWithLabels use chartRenderer, which only createSecondaryChartView assigns, so
 * that method must run first.
 */
public class LineView extends View {

    public int pointCount = 100;// 默认点数

    private f timeSeries;
    private h_2 lineSeries;
    private GraphicalView chartView;

    private g_2 dataset;
    private e_2 chartRenderer;

    private Context context;
    public LineView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Colours are indexed by series position. setChartDataWithLabels uses one per title and
     * setSeriesData one per title but the last. With 10 entries, that allows at most 10 and 11
     * titles; more throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] linePalette = new int[]{
            Color.BLACK, Color.argb(100, 0, 0, 0),Color.TRANSPARENT,
            Color.rgb(128, 0, 128), Color.GREEN, Color.GRAY, 0xFFFF9800,
            0xFF90EE90, 0xFFFF7F24, 0xFFFF7F00
    };

    public g_2 createDataset() {
        return new g_2();
    }

    /**
     * Builds the view only once. Later calls return the cached view and ignore the new titles.
     */
    public GraphicalView createChartView(String xTitle, String yTitle) {

        if (chartView == null) {
            dataset = createDataset();
            // Starts with a single point at the origin so the dataset holds a series from the
            // start. updateSeries later swaps this series out.
            double[] x = {0};
            double[] y = {0};
            lineSeries = createSeries(dataset, "", x, y, 0);
            dataset.c(lineSeries);

            e_2 renderer = buildLineRenderer(xTitle, yTitle);
            i chart = new i(dataset, renderer);

            chartView = new GraphicalView(context, chart);
        }
        return chartView;
    }

    /**
     * Shares the chartView cache with createChartView, so whichever of the two runs first decides
     * the renderer. A later call to the other returns that same view.
     */
    public GraphicalView createSecondaryChartView(String xTitle, String yTitle) {

        if (chartView == null) {
            dataset = createDataset();
            double[] x = {0};
			double[] y = {0};
            lineSeries = createSeries(dataset, "", x, y, 0);
            dataset.c(lineSeries);
            // Keeping the renderer in chartRenderer lets later style and data calls change the
            // object this chart draws with.
            e_2 renderer = chartRenderer = buildAxisRenderer(xTitle, yTitle);
			i chart = new i(dataset, renderer);
            chartView = new GraphicalView(context, chart);
        }
        return chartView;
    }

    /**
     * Returns a new renderer that no field keeps. Only the chart built from it holds it.
     */
    public e_2 buildLineRenderer(String xTitle, String yTitle) {

        e_2 renderer = new e_2();
        renderer.W(true);
        renderer.Q2(xTitle);
        renderer.e3(yTitle);
        renderer.c0(20);
        renderer.p2(30.0f);
        renderer.Z(Color.BLACK);
        renderer.k0(25);
        renderer.j0(Color.BLACK);
        renderer.m0(15);
        renderer.N2(Color.BLACK);
        renderer.b3(0, Color.BLACK);
        renderer.A0(false);
        renderer.Y2(Paint.Align.LEFT);
        renderer.n0(new int[]{5, 5, 0, 5});

        // One series renderer, matching the single seed series.
        com.zalvira.music.achart.renderer.f r = new com.zalvira.music.achart.renderer.f();
        r.V(6.0f);
        r.m(Color.BLUE);
        r.P(15);
        r.N(3);
        r.Y(m.g);
        r.S(true);
        r.T(-1);
        r.U(true);
        renderer.b(r);

        renderer.y2(-1);
        renderer.A2(false, false);
        renderer.v0(true);
        renderer.X2(21);// 间距
        renderer.K2(11);// x轴刻度
        renderer.S2(10.0);
        renderer.U2(-10);
        renderer.i0(true);

        return renderer;
    }

    public e_2 buildAxisRenderer(String xTitle, String yTitle) {
        e_2 renderer = new e_2();
        renderer.Q2(xTitle);
        renderer.e3(yTitle);
        renderer.c0(20);
        renderer.p2(30);
        renderer.Z(Color.BLACK);

        // Text size is read in pixels from a dimension resource. Any exception, such as a missing
        // resource or no application instance, falls back to 8.
        int textSize;
        try {
            textSize = ((Application) SmartPlayerApplication.getInstance()).getResources().getDimensionPixelSize(2131165777);
        } catch (Exception e) {
            e.printStackTrace();
            textSize = 8;
        }

        renderer.k0(textSize);

        renderer.j0(Color.BLACK);
        renderer.m0(20);
        renderer.N2(Color.BLACK);
        renderer.b3(0, Color.BLACK);
        renderer.A0(false);
		renderer.Y2(Paint.Align.RIGHT);
		renderer.c3(10);
        renderer.n0(new int[]{30,42,-6,42});

        com.zalvira.music.achart.renderer.f r = new com.zalvira.music.achart.renderer.f();
        r.m(Color.BLACK);
        r.P(15);
        r.N(3);
        r.Y(m.c);
        r.S(true);
        r.T(-1);
        r.U(true);
        renderer.b(r);

        renderer.y2(-1);
        renderer.A2(false, false);
        renderer.X2(26);
        renderer.K2(11);// x轴刻度
        renderer.S2(13);
        renderer.U2(-13);
        renderer.i0(false);
        renderer.g3(false,false);

        renderer.a0( Color.argb(200,255,188,60) );

        renderer.Y(true);
        renderer.s2(Color.argb(50, 255, 0,0));
        renderer.w0(false);
        renderer.x0(true);
        renderer.h0(2f);
        renderer.u0(true);

        renderer.z0(true, true);
        renderer.t0(true);

        return renderer;
    }

    /**
     * Adds one point per x value. y must be at least as long as x: extra y values are ignored, and
     * a shorter y throws ArrayIndexOutOfBoundsException. The series is returned, not added; the
     * caller adds it.
     */
    public h_2 createSeries(g_2 dataset, String title, double[] x,double[] y, int scaleNumber) {

        h_2 series = new h_2(title, scaleNumber);
        for (int i = 0, len = x.length; i < len; i++) {
            series.a(x[i], y[i]);
        }
        return series;
    }

    /**
     * Replaces the dataset field, so later update calls act on this new dataset rather than the
     * one the chart view was built with. Fills pointCount points, all 0 and stamped with the
     * current time.
     */
    public g_2 getTimeSeriesDataset() {

        dataset = new g_2();

        timeSeries = new f("无用标题");
        for (int i = 0; i < pointCount ; i++) {
            timeSeries.B(new Date(),
                    0);
        }
        dataset.c(timeSeries);
        return dataset;
    }

    /**
     * Needs chartRenderer and chartView, so createSecondaryChartView must have run. p(0) reads the
     * first series renderer, so at least one must have been added.
     */
    public void setRendererStyle(boolean drawAll, boolean showPoints, boolean fill, boolean inStyle, int colorPosition, int getGradientStartColor) {
        chartRenderer.v0(drawAll);
        chartRenderer.Y(showPoints);
        chartRenderer.y0(fill);
        chartRenderer.n0(new int[]{3, 2, 1, 2});

        chartRenderer.r0(inStyle);
		chartRenderer.y2( colorPosition );
        chartRenderer.a0( colorPosition );
        chartRenderer.p(0).m(getGradientStartColor);

        chartView.invalidate();
    }

    /**
     * Needs getTimeSeriesDataset to have run first; otherwise timeSeries is null. The series
     * leaves the dataset while it is cleared and refilled, then goes back in.
     */
    public void updateTimeSeries(double[] yValues) {

        dataset.h(timeSeries);
        ((h_2) timeSeries).clear();
        for (int i = 0, len = yValues.length; i < len ; i++) {
            timeSeries.B(new Date(),yValues[i]);
        }
        dataset.c(timeSeries);
        chartView.invalidate();
    }

    /**
     * The new series follows the same length rules as createSeries. It replaces lineSeries so the
     * next call removes the right one.
     */
    public void updateSeries(String title, double[] x, double[] y) {
        dataset.h(lineSeries);
        lineSeries = createSeries(dataset, title, x, y, 0);
        dataset.c(lineSeries);
        chartView.invalidate();
    }

    /**
     * titles, xList and yList are parallel. With n titles, the first n-1 take palette colours and
     * the last gets the emphasized style below.
     */
    public void setSeriesData(String[] titles, List<double[]> xList, List<double[]> yList) {
        dataset.clear();

        chartRenderer.U();
        int size = titles.length;
        for (int i = 0; i < (size - 1); i++) {
            com.zalvira.music.achart.renderer.f r = new com.zalvira.music.achart.renderer.f();
            r.m(linePalette[i]);

            r.P(15);
            r.N(3);
            r.Y(m.g);
            r.V(1);
            r.U(true);
            r.t(a.g);
            chartRenderer.b(r);
        }

        // the last series is drawn emphasized
        com.zalvira.music.achart.renderer.f r = new com.zalvira.music.achart.renderer.f();
        r.m(Color.BLUE);
        r.P(15);
        r.N(3);
        r.Y(m.g);
        r.V(6);
        r.U(true);
        r.t(a.f);
        chartRenderer.b(r);
        // Renderers were added in title order before the series, so each title's style follows its
        // position.
        fillDataset(dataset, titles, xList, yList, 0);

        chartView.invalidate();
    }

    /**
     * Does nothing if either list is empty. Otherwise both lists need at least titles.length
     * arrays, and each y array must be at least as long as its x array. An empty titles array adds
     * nothing.
     */
    public void fillDataset(g_2 dataset, String[] titles, List<double[]> xList, List<double[]> yList, int scale ) {
        if (xList.size() == 0 || yList.size() == 0 )
            return;

        for (int index = 0; index < titles.length; index++) {
            h_2 series = new h_2(titles[index],scale);
            double[] xValues = xList.get(index);
            double[] yValues = yList.get(index);
            int seriesLength = xValues.length;
            for (int k = 0; k < seriesLength; k++) {
                series.a(xValues[k], yValues[k]);
            }
            dataset.c(series);
        }
    }

    /**
     * Takes at most 10 titles because of the palette size. markX reaches the chart only when the
     * chart is an s.
     */
    public void setChartDataWithLabels(String[] titles, List<double[]> frequencyList, List<double[]> parameterList,  boolean tipsFlag, double markX) {

        dataset.clear();

        chartRenderer.U();
        int size = titles.length;
        for (int i = 0; i < size; i++) {
            com.zalvira.music.achart.renderer.f r = new com.zalvira.music.achart.renderer.f();
            r.m(linePalette[i]);
            r.P(15);
            r.N(3);
            r.Y(m.g);
            r.V(2);
            r.U(true);
            r.t(a.f);
            chartRenderer.b(r);
        }
        chartRenderer.j0( Color.RED );

        fillDataset(dataset, titles, frequencyList, parameterList, 0 );

        if( tipsFlag ){
            // Each mark goes at whatever frequency sits at that index, so the caller's grid must
            // keep the layout these indices assume. The highest index read is 360, so the first
            // array needs at least 361 entries.
            chartRenderer.K2(0);

            // unlabeled ticks plus the highlighted 100, 1k and 10k marks, picked by point index
            double[] frequencies = frequencyList.get(0);
            chartRenderer.M0(frequencies[24],"");
            chartRenderer.M0(frequencies[40],"");
            chartRenderer.M0(frequencies[53],"");
            chartRenderer.M0(frequencies[64],"");
            chartRenderer.M0(frequencies[73],"");
            chartRenderer.M0(frequencies[80],"");
            chartRenderer.M0(frequencies[87],"");
            chartRenderer.N0( frequencies[93], "100", new e_2.b(Color.argb(255, 249, 113, 36), 2) );
            chartRenderer.M0(frequencies[133],"");
            chartRenderer.M0(frequencies[156],"");
            chartRenderer.M0(frequencies[173],"");
            chartRenderer.M0(frequencies[186],"");
            chartRenderer.M0(frequencies[196],"");
            chartRenderer.M0(frequencies[205],"");
            chartRenderer.M0(frequencies[213],"");
            chartRenderer.M0(frequencies[220],"");
            chartRenderer.N0( frequencies[227], "1k", new e_2.b(Color.argb(255, 249, 113, 36), 2) );
            chartRenderer.M0(frequencies[267],"");
            chartRenderer.M0(frequencies[291],"");
            chartRenderer.M0(frequencies[308],"");
            chartRenderer.M0(frequencies[321],"");
            chartRenderer.M0(frequencies[332],"");
            chartRenderer.M0(frequencies[341],"");
            chartRenderer.M0(frequencies[349],"");
            chartRenderer.M0(frequencies[356],"");
            chartRenderer.N0( frequencies[360], "10k", new e_2.b(Color.argb(255, 249, 113, 36), 2) );
        }

        // For any other chart type, markX is ignored.
        com.zalvira.music.achart.chart.a chart = chartView.getChart();

        if( chart instanceof s ){
            ((s)chart).Q( ( float ) markX );
        }

        chartView.invalidate();

    }
}
