/*
 * Tests the local library screen of Main3Activity and provides two helpers that other tests
 * import: wav writes a short test WAV into a directory it creates, and until pumps the main looper
 * while polling a condition. Each test grants READ_MEDIA_AUDIO, writes WAV files under the Music
 * folder of external storage, starts the activity and waits for LocalFragment's five-page pager to
 * fill. It then drives the song list, the floating play bar, the locate button, the folder page,
 * the tab strip and the more menu, checking list rows and player state. Touches go through the
 * window's decor view, so normal hit-testing decides which view receives them.
 */
package com.zalvira.music.ui.fragment3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Activity.AudioPlayActivity;
import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.SmartPlayerTest;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.ui.fragment.AlbumGridPlaylistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {

    /** A mono 8-bit 8 kHz WAV file of 2 s. */
    public static File wav(File dir, String name) throws IOException {
        // Makes the directory first so the file can be written into it. If the directory already
        // exists, mkdirs returns false and that result is ignored.
        dir.mkdirs();
        return SmartPlayerTest.wav(dir, name, 2000);
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static boolean until(BooleanSupplier condition) {
        // The deadline is 5000 ms after the call.
        long end = System.currentTimeMillis() + 5000;
        // Each pass runs queued main-looper work and then sleeps 10 ms, so threads outside the
        // looper, such as the player's, get time to progress.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the final check below still decides the
                // result.
                break;
            }
        }
        // Checks once more, so a condition that became true right at the deadline still counts.
        return condition.getAsBoolean();
    }

    /**
     * Reads a page's rows through the list id that every library page shares, using each item's
     * toString.
     */
    private static List<String> rows(Fragment page) {
        ListAdapter adapter = ((AbsListView) page.requireView().findViewById(R.id.local_page_list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    /** A finger on the window at (x, y), at the given time. */
    private static void touch(View window, int action, long time, float x, float y) {
        // Down time and meta state are 0, and the caller sets the event time so a gesture can be
        // spread out, for example at 0, 1000 and 2000 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void playingSongShowsOnTheFloatingBarWhichOpensThePlayerAndTheLocateButtonFindsIt() throws IOException {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Writes 30 files, s00 to s29, which gives the list enough rows to scroll row 20 out of
        // view.
        for (int i = 0; i < 30; i++) {
            wav(music, String.format("s%02d.wav", i));
        }
        // Grants the audio read permission before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        Main3Activity activity = Robolectric.setupActivity(Main3Activity.class);
        LocalFragment local = (LocalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ContentPagerAdapter pages = (ContentPagerAdapter) local.getViewPager().getAdapter();
        // Waits until the pager has its five pages and the songs page lists all 30 files.
        assertTrue(until(() -> pages.getCount() == 5 && rows(pages.getItem(0)).size() == 30));
        Fragment songs = pages.getItem(0);
        AbsListView list = songs.requireView().findViewById(R.id.local_page_list);
        // Plays row 20, the file s20.
        list.performItemClick(null, 20, 20);
        assertTrue(until(() -> PlayerManager.getInstance().isPlaying()));
        PlayerManager.getInstance().playOrPause(false);

        TextView barTitle = activity.findViewById(R.id.tv_title);
        assertTrue(until(() -> "s20".contentEquals(barTitle.getText())));
        // The bar is taken to be the title's parent. The tap lands at its centre through the decor
        // view.
        View bar = (View) barTitle.getParent();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, 0, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, 50, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f);
        // Tapping the bar must start AudioPlayActivity; this is checked through the next started
        // intent.
        assertEquals(AudioPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View locate = songs.requireView().findViewById(R.id.local_page_locate);
        // The locate button is hidden before the list is scrolled by hand.
        assertEquals(View.GONE, locate.getVisibility());
        list.getLocationInWindow(at);
        // An upward 50 px drag inside the list, spread over 2 s of event time, afterwards leaves
        // the locate button visible and row 20 below the last visible row.
        touch(window, MotionEvent.ACTION_DOWN, 0, at[0] + 10, at[1] + 200);
        touch(window, MotionEvent.ACTION_MOVE, 1000, at[0] + 10, at[1] + 150);
        touch(window, MotionEvent.ACTION_UP, 2000, at[0] + 10, at[1] + 150);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, locate.getVisibility());
        assertTrue(list.getLastVisiblePosition() < 20);
        // Locate scrolls the list so that row 20, the playing song, is visible again.
        locate.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(list.getFirstVisiblePosition() <= 20 && 20 <= list.getLastVisiblePosition());
    }

    @Test
    public void libraryPagesTabsMenuAndIndexPlayTheDevicesSongs() throws IOException {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Modification times are 3000 ms for b, 2000 ms for c and 1000 ms for A. Name order is A,
        // b, c, and the date order checked at the end is b, c, A.
        wav(music, "b.wav").setLastModified(3000);
        wav(music, "A.wav").setLastModified(1000);
        // c.wav sits in a subfolder, which the folder page lists on its own.
        wav(new File(music, "live"), "c.wav").setLastModified(2000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        Main3Activity activity = Robolectric.setupActivity(Main3Activity.class);
        LocalFragment local = (LocalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        LinearLayout tabs = activity.findViewById(R.id.tabar_menu);
        ViewPager pager = local.getViewPager();
        ContentPagerAdapter pages = (ContentPagerAdapter) pager.getAdapter();
        // Waits until both the tab strip and the pager have five entries.
        assertTrue(until(() -> tabs.getChildCount() == 5 && pages.getCount() == 5));
        ShadowLooper.idleMainLooper();
        assertEquals("Songs", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Folders", ((TextView) tabs.getChildAt(4)).getText().toString());

        Fragment songs = pages.getItem(0);
        assertEquals(List.of("A", "b", "c"), rows(songs));
        AbsListView list = songs.requireView().findViewById(R.id.local_page_list);
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // Sections are the first letters in upper case, so b gives B; section 2 (C) starts at row
        // 2, where c is.
        assertEquals("[A, B, C]", java.util.Arrays.toString(index.getSections()));
        assertEquals(2, index.getPositionForSection(2));
        list.performItemClick(null, 1, 1);
        assertTrue(until(() -> PlayerManager.getInstance().isPlaying()));
        assertEquals("b", PlayerManager.getInstance().currentPlayingAudio().displayName());

        tabs.getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, pager.getCurrentItem());
        Fragment folders = pages.getItem(4);
        // Folder rows read "path (count)": Music holds A and b, and live holds c.
        assertEquals(List.of(music.getPath() + " (2)", new File(music, "live").getPath() + " (1)"), rows(folders));
        AbsListView folderList = folders.requireView().findViewById(R.id.local_page_list);
        // Tapping the live folder replaces the page's rows with that folder's songs and shows the
        // group view.
        folderList.performItemClick(null, 1, 1);
        assertEquals(List.of("c"), rows(folders));
        assertEquals(View.VISIBLE, folders.requireView().findViewById(R.id.local_page_group).getVisibility());

        activity.findViewById(R.id.more_button).performClick();
        // The more button opens a popup; choosing the album grid replaces page 1 with an
        // AlbumGridPlaylistFragment.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.local_album_grid).performClick();
        assertTrue(until(() -> pages.getItem(1) instanceof AlbumGridPlaylistFragment));
        activity.findViewById(R.id.more_button).performClick();
        // Sorting by date replaces page 0 with a new fragment, so the old instance is kept to
        // detect the swap.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.local_sort_date).performClick();
        Fragment before = pages.getItem(0);
        assertTrue(until(() -> pages.getItem(0) != before));
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        // Newest first: b (3000), c (2000), A (1000).
        assertEquals(List.of("b", "c", "A"), rows(pages.getItem(0)));
    }
}
