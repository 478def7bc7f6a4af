/*
 * Checks that the pager adapter tracks its current fragment and calls its change listener once for
 * each new current page. It does so both when the adapter is first attached and after setFragments
 * swaps the list. The pager gets a generated id and a place in the activity's content view first,
 * and the looper is idled after each change so the pager's pending work runs.
 */
package com.zalvira.music.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContentPagerAdapterTest {

    /**
     * A field rather than a local, since the listener lambda increments it and captured locals
     * must be effectively final.
     */
    private int changes;

    @Test
    public void replacedPagesComeInAndReportTheNewCurrentPage() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        pager.setId(View.generateViewId());
        screen.setContentView(pager);
        Fragment songs = new Fragment(), albums = new Fragment();
        ContentPagerAdapter adapter = new ContentPagerAdapter(screen.getSupportFragmentManager(), Arrays.asList(songs, albums));
        adapter.setFragmentChangeListener(() -> changes++);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(songs, adapter.getCurrentFragment());
        assertEquals(1, changes);

        Fragment artists = new Fragment(), styles = new Fragment();
        // After the swap, the first new fragment is current and added, and the listener has fired
        // a second time.
        adapter.setFragments(Arrays.asList(artists, styles));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(artists, adapter.getCurrentFragment());
        assertTrue(artists.isAdded());
        assertEquals(2, changes);
    }
}
