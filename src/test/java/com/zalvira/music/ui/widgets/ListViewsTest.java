/*
 * Puts custom list, pager and frame widgets into WidgetTestBase's activity, idles the main looper
 * so they lay out, then sends synthetic touches or scroll states and checks the outcome. It covers
 * the IndexableListView letter index, PullToRefreshListView refresh and load-more, full-height
 * lists inside a ScrollView, the left-to-right sliding finish layout, and a nested ChildViewPager
 * asking its parent not to intercept. Listener calls are recorded into lists, and the tests
 * compare those lists as strings.
 */
package com.zalvira.music.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.zalvira.music.onlinesource.sonyhires.uibean.SonyFilterGridView;
import com.zalvira.music.onlinesource.sonyhires.uibean.SonyFullListView;
import com.zalvira.music.onlinesource.sonyhires.uibean.SonyFullRecyclerView;
import com.zalvira.music.ui.widgets.indexable.IndexableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest extends WidgetTestBase {
    /**
     * An adapter of count identical "row" items in the platform's one-line layout.
     */
    private ArrayAdapter<String> rows(int count) {
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(count, "row"));
    }

    /** Five letters of ten rows each. */
    private static class LetterAdapter extends ArrayAdapter<String> implements SectionIndexer {
        /**
         * Adds A 0 to A 9, then each letter through E, giving fifty rows in letter order.
         */
        LetterAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
            for (char letter = 'A'; letter <= 'E'; letter++) {
                for (int i = 0; i < 10; i++) add(letter + " " + i);
            }
        }
        public Object[] getSections() { return new String[]{"A", "B", "C", "D", "E"}; }
        /**
         * Section s starts at row s * 10, so D (section 3) starts at row 30, and
         * getSectionForPosition inverts this.
         */
        public int getPositionForSection(int section) { return section * 10; }
        public int getSectionForPosition(int position) { return position / 10; }
    }

    @Test
    public void indexableListJumpsToTheTouchedLetterOnceTheIndexShows() {
        IndexableListView list = new IndexableListView(activity);
        list.setFastScrollEnabled(true);
        list.setAdapter(new LetterAdapter(activity));
        List<String> touchUps = new ArrayList<>();
        list.setOnIndexScrollerTouchUpListener(() -> touchUps.add("up"));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The touch x sits 20 dp in from the right edge, where the index bar is expected.
        float barX = list.getWidth() - 20 * activity.getResources().getDisplayMetrics().density;
        // The test names this point letterD; the jump below lands on row 30, D's first row.
        float letterD = list.getHeight() * 0.7f;

        // Before the index has been shown, a down on the bar is not intercepted.
        assertFalse(list.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, barX, letterD)));
        // notifyFling makes the index scroller show, after which the same down is intercepted.
        IndexableListView.indexScrollerOf(list).notifyFling();
        assertTrue(list.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, barX, letterD)));
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, barX, letterD));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, barX, letterD));
        shadowOf(Looper.getMainLooper()).idle();

        // The list jumps to D's first row, and lifting the finger fires the touch-up listener
        // once.
        assertEquals(30, list.getFirstVisiblePosition());
        assertEquals("[up]", touchUps.toString());
    }

    @Test
    public void pullToRefreshRefreshesOnAFarPullAndLoadsMoreOnceAtTheEnd() {
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(rows(3));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> types = new ArrayList<>();
        list.setPullToRefreshListener(types::add);

        // A 10 px move followed by a drag to y 300, released there, puts the list into the
        // refreshing state.
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 10));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 20));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 300));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 300));
        // state and STATE_REFRESHING are read directly as fields of the list.
        assertEquals(list.STATE_REFRESHING, list.state);
        TextView header = list.findViewById(com.zalvira.music.R.id.head_textview);
        // The header shows the refreshing string while the refresh runs.
        assertEquals(activity.getString(com.zalvira.music.R.string.refreshing), header.getText().toString());

        // After the refresh completes and the footer is on, two idle scroll states follow each
        // other. The listener records 0 from the refresh and 1 from the first idle, and the second
        // idle adds nothing.
        list.onLoadComplete();
        list.setFooterEnable(true);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("[0, 1]", types.toString());
    }

    @Test
    public void fullHeightListsShowEveryRowInsideAScrollView() {
        // Each widget gets 30 rows, and all three are stacked in one vertical column inside a
        // ScrollView.
        SonyFullListView list = new SonyFullListView(activity);
        list.setAdapter(rows(30));
        SonyFilterGridView grid = new SonyFilterGridView(activity);
        grid.setAdapter(rows(30));
        SonyFullRecyclerView recycler = new SonyFullRecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(activity);
                // Fixed rows 60 px high.
                row.setHeight(60);
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 30; }
        });
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(list);
        column.addView(grid);
        column.addView(recycler);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(column);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();

        // Each widget has all 30 rows attached as child views.
        assertEquals(30, list.getChildCount());
        assertEquals(30, grid.getChildCount());
        assertEquals(30, recycler.getChildCount());
    }

    @Test
    public void swipeToTheRightClosesTheScreen() {
        SlidingFinishFrameForLToRLayout layout = new SlidingFinishFrameForLToRLayout(activity);
        activity.setContentView(layout);
        List<Boolean> finishes = new ArrayList<>();
        layout.setOnSlidingFinish(finishes::add);
        // A 190 px drag to the right, starting at x 10, with 5 px of vertical drift.
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 100));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 105));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 105));
        // The finish callback fires once, with false.
        assertEquals("[false]", finishes.toString());
    }

    @Test
    public void aTapAfterAShortSwipeKeepsTheScreen() {
        SlidingFinishFrameForLToRLayout layout = new SlidingFinishFrameForLToRLayout(activity);
        activity.setContentView(layout);
        List<Boolean> finishes = new ArrayList<>();
        layout.setOnSlidingFinish(finishes::add);
        // The same 100 px drag starting at x 100, followed by a plain tap; neither the drag nor
        // the tap may fire the finish callback.
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 105));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 105));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 100));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 100));
        assertEquals("[]", finishes.toString());
    }

    @Test
    public void nestedPagerKeepsTheDragWhilePagesRemainBeyondTheAttachedOnes() {
        List<Boolean> disallows = new ArrayList<>();
        // Records every disallow-intercept request the pager makes to its parent.
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallows.add(disallow);
            }
        };
        ChildViewPager pager = new ChildViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            // Six pages, so from page 3 there are pages beyond the ones the pager keeps attached.
            public int getCount() { return 6; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        parent.addView(pager);
        activity.setContentView(parent);
        // Jumps to page 3 without animation.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();

        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100));
        // Clears any requests made during the down, so only the move's requests are checked.
        disallows.clear();
        // A 100 px move to the left, toward later pages; the first request it causes must be true.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
        assertEquals(true, disallows.get(0));
    }
}
