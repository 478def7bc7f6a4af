/*
 * Drives custom input widgets on the activity from WidgetTestBase, using touch events built with
 * the inherited touch helper and text fed to an edit field. It covers CodeView with its trailing
 * CodeEditText, the draggable DownloadButton, the HalfRotateImageView knob, ColorPickSeekbar and
 * ZeroPointSeekBar. Each test plays a short sequence of events and then checks the listener calls
 * or values that result.
 */
package com.zalvira.music.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalvira.music.R;
import com.zalvira.music.onlinesource.sonyhires.uibean.DownloadButton;
import com.zalvira.music.widget.CodeEditText;
import com.zalvira.music.widget.CodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputViewsTest extends WidgetTestBase {
    @Test
    @Config(qualifiers = "xhdpi")
    public void codeViewCollectsDigitsUpToItsLengthAndDeletesTheLast() {
        // codeLength 3 caps the code at three digits.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.codeLength, "3").build();
        CodeView codeView = new CodeView(activity, attrs);
        List<String> contents = new ArrayList<>();
        codeView.setOnTextChangedListener(contents::add);
        // The last child is taken as the editable field that receives the digits.
        CodeEditText input = (CodeEditText) codeView.getChildAt(codeView.getChildCount() - 1);

        // Each digit replaces the field's whole text. The fourth digit, 9, arrives when three
        // digits are already held.
        for (String digit : new String[]{"4", "2", "7", "9"}) {
            input.setText(digit);
        }
        // The listener sees the growing code after each accepted digit, and the field ends empty.
        assertEquals("[4, 42, 427]", contents.toString());
        assertEquals("", input.getText().toString());
        TextView box = (TextView) codeView.getChildAt(0);
        // Digit boxes use the code_view_text_size dimension, checked at xhdpi within half a pixel.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.code_view_text_size), box.getTextSize(), 0.5f);

        // A delete of one character before the cursor, sent through the input connection, drops
        // the last digit.
        input.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals("42", codeView.getContent());
    }

    @Test
    public void downloadButtonTapTogglesAndDragSnapsToTheNearerEnd() {
        DownloadButton button = new DownloadButton(activity);
        List<String> calls = new ArrayList<>();
        button.setMoveToListener(new DownloadButton.MoveToListener() {
            public void onStarted() { calls.add("started"); }
            public void onStopped() { calls.add("stopped"); }
        });
        // A tap with down and up at the same point; reset returns the button to its start before
        // the drags.
        button.onTouch(button, touch(MotionEvent.ACTION_DOWN, 10, 10));
        button.onTouch(button, touch(MotionEvent.ACTION_UP, 10, 10));
        button.reset();
        // The bar is 200 px and the thumb 80 px: a 100 px drag passes half of the 120 px travel.
        button.onTouch(button, touch(MotionEvent.ACTION_DOWN, 10, 10));
        // Drags 100 px to the right, past half of the 120 px travel.
        button.onTouch(button, touch(MotionEvent.ACTION_MOVE, 110, 10));
        button.onTouch(button, touch(MotionEvent.ACTION_UP, 110, 10));
        button.onTouch(button, touch(MotionEvent.ACTION_DOWN, 110, 10));
        // Drags 30 px back from x 110, short of half the travel.
        button.onTouch(button, touch(MotionEvent.ACTION_MOVE, 80, 10));
        button.onTouch(button, touch(MotionEvent.ACTION_UP, 80, 10));
        // Across the tap and both drags, the listener records stopped three times and started
        // never.
        assertEquals("[stopped, stopped, stopped]", calls.toString());
    }

    @Test
    public void knobAndSeekBarsFollowTouch() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.imageSrc, "@drawable/eq3_thumb").build();
        HalfRotateImageView knob = new HalfRotateImageView(activity, attrs);
        // Measured with unspecified specs before any touch.
        knob.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        knob.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 15));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 5));
        // A down at (5, 15) followed by a move to (15, 5) gives 53.13 degrees.
        assertEquals(53.13f, knob.getCurDegree(), 0.01f);
        HalfRotateImageView locked = new HalfRotateImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.imageSrc, "@drawable/eq3_thumb").addAttribute(R.attr.touchEnable, "false").build());
        locked.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        locked.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 15));
        locked.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 5));
        assertEquals(0f, locked.getCurDegree(), 0f);

        ColorPickSeekbar picker = new ColorPickSeekbar(activity);
        // 248 px wide and 40 px high; the touches run along y 20.
        picker.layout(0, 0, 248, 40);
        int[] picked = new int[2];
        picker.setOnColorPickSeekBarListener(new ColorPickSeekbar.OnColorPickSeekBarListener() {
            public void onPress(int position, int color) { picked[0] = color; }
            public void onMove(int position, int color) { }
            public void onRelease(int position, int color) { picked[1] = color; }
        });
        // A 30 px thumb starts the gradient at x 24: red there, then magenta one segment on.
        picker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 24, 20));
        picker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 24 + 25, 20));
        picker.onTouchEvent(touch(MotionEvent.ACTION_UP, 24 + 25, 20));
        // The press reports red and the release reports magenta.
        assertEquals(0xFFFF0000, picked[0]);
        assertEquals(0xFFFF00FF, picked[1]);

        ZeroPointSeekBar seekBar = new ZeroPointSeekBar(activity);
        // Range -12 to 12 in steps of 0.5; the value starts at 0.
        seekBar.setRange(-12, 12, 0.5f);
        // 200 by 270 px; the touch starts at mid-height 135 and moves to the top edge, which gives
        // the maximum value 12 and full progress.
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        assertEquals(0.0, seekBar.getValue(), 0);
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 135));
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 0));
        assertEquals(12.0, seekBar.getValue(), 0);
        assertTrue(seekBar.getProgress() == seekBar.getMax());
    }
}
