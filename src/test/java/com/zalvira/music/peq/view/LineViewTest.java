/*
 * Renders LineView charts into 400 x 300 bitmaps in native graphics mode and checks the pixels
 * drawn. render measures, lays out and draws a GraphicalView at that size, and rowsOf scans one
 * pixel column for an exact colour. One test draws a flat curve at -5, then at +5, and expects the
 * blue pixels in column 200 to move wholly upward. The other counts separate orange vertical runs
 * across the width of a labelled chart.
 */
package com.zalvira.music.peq.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zalvira.music.achart.GraphicalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineViewTest {

    private static Bitmap render(GraphicalView view) {
        // Exact measure specs make the view take 400 x 300 whatever its layout params, which
        // layout and draw then rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Rows of column x holding the colour, top to bottom. */
    private static int[] rowsOf(Bitmap bitmap, int x, int color) {
        int[] column = new int[bitmap.getHeight()];
        // A width of 1 and a stride of 1 copy just column x, one pixel per row from top to bottom,
        // into the array.
        bitmap.getPixels(column, 0, 1, x, 0, 1, column.length);
        // Only exact ARGB matches count, so antialiased edge pixels in other shades are left out.
        return IntStream.range(0, column.length).filter(y -> column[y] == color).toArray();
    }

    @Test
    public void updateSeriesReplacesTheCurve() {
        LineView lineView = new LineView(RuntimeEnvironment.getApplication());
        GraphicalView chart = lineView.createChartView("Hz", "dB");
        lineView.updateSeries("peq", new double[]{0, 10}, new double[]{-5, -5});
        int[] low = rowsOf(render(chart), 200, Color.BLUE);
        // Reusing the series name peq changes the data of the same chart, so rendering chart again
        // shows the new curve without a new view.
        lineView.updateSeries("peq", new double[]{0, 10}, new double[]{5, 5});
        int[] high = rowsOf(render(chart), 200, Color.BLUE);
        assertTrue(low.length > 0 && high.length > 0);
        // Screen y grows downward, so when the last +5 row lies above the first -5 row, the whole
        // curve has moved up with no shared rows.
        assertTrue(high[high.length - 1] < low[0]);
    }

    @Test
    public void labelledChartMarksTheDecades() {
        LineView lineView = new LineView(RuntimeEnvironment.getApplication());
        GraphicalView chart = lineView.createSecondaryChartView("Hz", "dB");
        // There are 361 points, with index k at frequency k, and every gain is left at 0.
        double[] frequencies = new double[361];
        double[] gains = new double[361];
        for (int k = 0; k < frequencies.length; k++) {
            frequencies[k] = k;
        }
        lineView.setChartDataWithLabels(new String[]{"peq"}, Arrays.asList(frequencies), Arrays.asList(gains), true, 100);
        Bitmap bitmap = render(chart);
        int orange = Color.argb(255, 249, 113, 36);
        // the 100, 1k and 10k ticks run down the plot as three separate orange lines
        int ticks = 0;
        boolean inTick = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // A column counts as part of a tick when more than 100 of its 300 rows are orange.
            // Ticks counts each change from a non-tick column to a tick column, so a tick several
            // pixels wide is counted once.
            boolean tick = rowsOf(bitmap, x, orange).length > 100;
            ticks += tick && !inTick ? 1 : 0;
            inTick = tick;
        }
        assertEquals(3, ticks);
    }
}
