/*
 * Checks that a DownloadButton set to downloaded keeps its thumb at the right end through repeated
 * redraws. It draws the button thirty times on a 200 x 70 bitmap, then taps near the right edge
 * with a one-pixel drag. The listener records each callback, and the test expects a single stopped
 * call with no started call.
 */
package com.zalvira.music.onlinesource.sonyhires.uibean;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    @Test
    public void redrawsLeaveTheDownloadedThumbAtTheRightEnd() {
        DownloadButton button = new DownloadButton(Robolectric.buildActivity(Activity.class).get());
        List<String> calls = new ArrayList<>();
        button.setMoveToListener(new DownloadButton.MoveToListener() {
            public void onStarted() { calls.add("started"); }
            public void onStopped() { calls.add("stopped"); }
        });
        button.setDownloaded();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 70, Bitmap.Config.ARGB_8888));
        // The repeated draws let any movement the button makes per frame build up before the
        // touch, so a thumb that had moved away would snap to a different end.
        for (int i = 0; i < 30; i++) {
            button.draw(canvas);
        }
        // A 1 px drag snaps to the end nearer the thumb.
        button.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0));
        button.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 151, 10, 0));
        button.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 151, 10, 0));
        assertEquals("[stopped]", calls.toString());
    }
}
