package com.zalvira.music.ui.widgets;

import android.app.Activity;
import android.view.MotionEvent;

import org.robolectric.Robolectric;

/** Set-up shared by the widget tests: a started activity to build views in, and touch events. */
abstract class WidgetTestBase {
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    protected static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }
}
