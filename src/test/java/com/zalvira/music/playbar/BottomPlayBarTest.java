package com.zalvira.music.playbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomPlayBarTest {

    @Test
    public void barOnAScreenOpensThePlayerAndLeavesOnRelease() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(screen);
        screen.setContentView(container);
        BottomPlayBar bar = new BottomPlayBar(screen);
        container.addView(bar.getView());

        bar.getView().performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.zalvira.music.Activity.AudioPlayActivity", started.getComponent().getClassName());

        bar.release();
        assertEquals(0, container.getChildCount());
        assertNull(bar.getView().getParent());
    }
}
