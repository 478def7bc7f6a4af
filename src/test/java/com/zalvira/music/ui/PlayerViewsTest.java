/*
 * Drives real playback through the player singletons to test the floating play bar, its drag
 * handling and the locate button. Each test writes a folder playlist of WAV files into the app's
 * files directory and starts a track. It then waits with until, which idles the main looper
 * between short sleeps so that player updates posted there reach the views. Every test ends with
 * playback paused.
 */
package com.zalvira.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smartinterview.my.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.utils.RecorderL;
import com.zalvira.music.ui.view.FloatingPlayBarView;
import com.zalvira.music.ui.widgets.PlayPositioningView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A folder playlist of silent 8 kHz WAV files, one minute each. */
    private Playlist folder(String name, String... songs) throws IOException {
        // One directory per playlist name; an existing directory is reused and same-named files in
        // it are overwritten.
        File dir = new File(app.getFilesDir(), name);
        dir.mkdirs();
        File first = null;
        for (String song : songs) {
            // ByteBuffer.allocate zero-fills, so after the 44 header bytes the 480000 data bytes
            // are all zero; header fields are written little-endian.
            ByteBuffer b = ByteBuffer.allocate(44 + 480000).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(0x46464952).putInt(36 + 480000).putInt(0x45564157).putInt(0x20746d66).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).putInt(0x61746164).putInt(480000);
            File file = new File(dir, song + ".wav");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(b.array());
            }
            // The first file written gives the playlist its path; with no songs it stays null, and
            // the return line throws a NullPointerException.
            if (first == null) first = file;
        }
        return Playlist.create("5" + Playlist.sign + first.getPath(), dir.getName(), null, false);
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds; an
     * interrupt stops the wait early, and the last check is returned for the caller to assert.
     */
    private static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return condition.getAsBoolean();
    }

    private static int image(ImageButton button) {
        // Drawables are compared by the resource id the shadow records they were created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void floatingPlayBarFollowsThePlayerAndItsButtonPauses() throws IOException {
        FloatingPlayBarView bar = new FloatingPlayBarView(app);
        bar.show();
        ShadowLooper.idleMainLooper();
        TextView title = bar.findViewById(R.id.tv_title);
        ImageButton play = bar.findViewById(R.id.play_btn);
        folder("floating", "Drift").playRealIndex(0);
        assertTrue(until(() -> "Drift".contentEquals(title.getText())));
        assertEquals(R.drawable.floating_bar_pause, image(play));

        // Clicking while playing pauses: the button swaps to the play drawable and the player
        // stops.
        play.performClick();
        assertTrue(until(() -> image(play) == R.drawable.floating_bar_play));
        assertTrue(!SmartPlayer.getInstance().isPlaying());
        bar.hide();
    }

    @Test
    public void aQuickDragOfTheFloatingBarDoesNotOpenThePlayer() throws IOException {
        // A real activity is used so its shadow can record any activity the bar tries to start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingPlayBarView bar = new FloatingPlayBarView(activity);
        folder("drag", "Drift").playRealIndex(0);
        assertTrue(until(() -> PlayerManager.getInstance().isPlaying()));
        // Each move lays the bar out under the finger, so the last move is a zero step.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // No started activity means the down, moves and up were taken as a drag, not as a tap that
        // opens the player.
        assertNull(shadowOf(activity).getNextStartedActivity());
        PlayerManager.getInstance().playOrPause(false);
    }

    @Test
    public void locateButtonFindsThePlayingTrackAndShowsWhileScrolling() throws IOException {
        Playlist list = folder("locate", "a", "b", "c", "d", "e", "f");
        list.playRealIndex(4);
        assertTrue(until(() -> PlayerManager.getInstance().isPlaying()));
        // The fifth of six files is playing, and its position in the list is 4.
        assertEquals(4, PlayPositioningView.getPlayPosition(list, PlayerManager.getInstance().currentPlayingAudio()));
        // For a ListView with the arguments 0 and 5, the position to move to is 2 rather than the
        // raw 4.
        assertEquals(2, PlayPositioningView.getAdjustedPosition(list, PlayerManager.getInstance().currentPlayingAudio(), 0, 5,
                RecorderL.Move_To_Position_Type.ListView));

        PlayPositioningView locate = new PlayPositioningView(app);
        locate.setVisibility(View.GONE);
        // A touch scroll shows the button even when it was GONE.
        locate.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, locate.getVisibility());
        // Advancing the looper clock by 3200 ms runs the delayed hide.
        ShadowLooper.idleMainLooper(3200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, locate.getVisibility());
        PlayerManager.getInstance().playOrPause(false);
    }
}
