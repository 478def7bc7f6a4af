/*
 * Checks that BottomPlayBar mirrors and controls the shared PlayerManager. A bar placed in a bare
 * activity shows the title of a generated WAV playing from a one-entry playlist. Its button
 * toggles play and pause, a click on the bar opens AudioPlayActivity, and release detaches the
 * bar's view. Title and icon changes reach the bar asynchronously, so those checks poll through
 * SmartPlayerTest.until, while isPlaying is read right after each click.
 */
package com.zalvira.music.playbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvira.music.Activity.AudioPlayActivity;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.SmartPlayerTest;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BottomPlayBarTest {

    @Test
    public void barFollowsThePlayerControlsItAndOpensIt() throws IOException {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(screen);
        screen.setContentView(container);
        BottomPlayBar bar = new BottomPlayBar(screen);
        container.addView(bar.getView());
        TextView title = bar.getView().findViewById(R.id.play_bar_title);
        ImageButton button = bar.getView().findViewById(R.id.play_bar_play_pause);

        File dir = new File(screen.getFilesDir(), "bar");
        dir.mkdirs();
        File song = SmartPlayerTest.wav(dir, "Bar Song.wav", 60000);
        // The playlist entry joins the prefix 5 and the file path with Playlist.sign;
        // playRealIndex(0) starts that single entry.
        Playlist.create("5" + Playlist.sign + song.getPath(), dir.getName(), null, false).playRealIndex(0);
        PlayerManager manager = PlayerManager.getInstance();
        assertTrue(SmartPlayerTest.until(() -> "Bar Song".contentEquals(title.getText())));
        // While the song plays the button shows the pause drawable; getCreatedFromResId tells
        // which resource built the drawable in use.
        assertEquals(R.drawable.play_bar_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        // The click pauses the manager at once, but the icon changes later, hence the until.
        assertFalse(manager.isPlaying());
        assertTrue(SmartPlayerTest.until(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.play_bar_play));
        button.performClick();
        assertTrue(manager.isPlaying());

        bar.getView().performClick();
        // The bar's click starts an activity, and building AudioPlayActivity from that same intent
        // shows the same title.
        Intent started = shadowOf(screen).getNextStartedActivity();
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, started).setup().get();
        assertEquals("Bar Song", ((TextView) player.findViewById(R.id.audio_play_title)).getText().toString());

        bar.release();
        // After release the bar's view has no parent.
        assertNull(bar.getView().getParent());
        manager.playOrPause(false);
    }
}
