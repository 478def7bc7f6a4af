/*
 * Drives the shared player end to end under Robolectric. It writes short WAV files into app
 * storage, builds playlists from them and checks transport controls, play modes, the home-screen
 * widget, the full-screen activity and error reporting. A listener appends event names to a
 * thread-safe list, and await polls the main looper until the newest event matches, so each step
 * waits for the one before it. State that outlives a test is reset where a test relies on it: the
 * play mode is set to ORDER, and a static widget listener field is cleared.
 */
package com.zalvira.music.smartplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvira.music.Activity.AudioPlayActivity;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.player.IPlayer;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.widget.MusicWidgetProvider2;
import com.zalvira.music.widget.WidgetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmartPlayerTest {
    /**
     * Copy-on-write, so the polling loop can read the list while player callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** A mono 8-bit 8 kHz WAV file of the given length. */
    public static File wav(File dir, String name, int ms) throws IOException {
        // At 8000 one-byte samples per second there are eight data bytes per millisecond: 300 ms
        // gives 2400 data bytes and a 2444-byte file.
        int bytes = ms * 8;
        // The 44 header bytes come before the samples, and WAV header fields are little-endian,
        // hence the byte order.
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + bytes).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).putInt(0x61746164).putInt(bytes);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static boolean until(BooleanSupplier condition) {
        // The wait gives up after five seconds of wall time but still returns a final check of the
        // condition, so callers assert on the returned value.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Work posted to the main looper runs only when the looper is idled here, so player
            // callbacks reach the listener inside this loop.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the condition is still checked once more.
                break;
            }
        }
        return condition.getAsBoolean();
    }

    private void await(String last) {
        // Only the newest event counts, so an older matching entry cannot satisfy a later await.
        until(() -> !events.isEmpty() && events.get(events.size() - 1).equals(last));
        // On failure the whole event list becomes the message, and an empty list compares null
        // with the expected name.
        assertEquals(events.toString(), last, events.isEmpty() ? null : events.get(events.size() - 1));
    }

    @Test
    public void playsAFolderThroughTransportAndPlayModes() throws IOException {
        SmartPlayer player = SmartPlayer.getInstance();
        player.setPlayMode(PlayMode.ORDER);  // the player is one for the whole run
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music");
        dir.mkdirs();
        // B.wav lasts a minute, which leaves time to pause, resume and seek; the other two are
        // short, so they end on their own.
        File a = wav(dir, "a.wav", 300), b = wav(dir, "B.wav", 60000), c = wav(dir, "c.wav", 300);
        // A non-audio file in the folder: the size check below shows that only the three WAV files
        // end up in the list.
        new File(dir, "notes.txt").createNewFile();
        Playlist list = Playlist.create("5" + Playlist.sign + a.getPath(), dir.getName(), null, false);
        assertEquals(3, list.size());
        // Index 1 maps to itself, so playRealIndex(list, 1, 0) starts the second entry, which the
        // first await shows is B.wav.
        assertEquals(1, list.originalIndex2RealIndex(1));
        player.addOnPlayerStateListener(new SmartPlayer.SimplePlayerStateListener() {
            @Override
            public void onAudioStarted(String uuid) {
                // Keeps only what follows the last slash of the id, turning a file path into a
                // name such as B.wav.
                events.add("start " + uuid.substring(uuid.lastIndexOf('/') + 1));
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onAudioComplete() {
                events.add("complete");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        });

        player.playRealIndex(list, 1, 0);
        await("start B.wav");
        PlayerManager manager = PlayerManager.getInstance();
        assertTrue(manager.isPlaying());
        manager.playOrPause(false);
        await("pause");
        assertFalse(manager.isPlaying());
        manager.play();
        await("resume");
        IPlayer local = manager.currentPlayer();
        local.seekTo(3000);
        // The seek is not applied at once, so the position is polled instead of read a single
        // time.
        assertTrue(until(() -> manager.currentPosition() >= 3000));
        // Previous from B.wav starts a.wav, and previous from a.wav starts c.wav, so in this order
        // previous wraps from the first entry to the last.
        local.playPrevious();
        await("start a.wav");
        local.playPrevious();
        await("start c.wav");
        await("stop");  // ORDER: the last track ends the list

        // One step from ORDER gives LIST_LOOP, and the next step gives the mode that repeats a
        // single track, as the checks below show.
        manager.nextPlayMode();
        assertEquals(PlayMode.LIST_LOOP, manager.currentPlayMode());
        // Starting at the last, short entry lets c.wav end within 300 ms and shows the list
        // wrapping round to a.wav.
        list.playRealIndex(2);
        await("start c.wav");
        await("start a.wav");  // LIST_LOOP wraps round
        manager.nextPlayMode();
        // Clearing the list first means the await below needs a new start event, not the one
        // already recorded.
        events.clear();
        await("start a.wav");  // SINGLE repeats the track
        assertEquals(list.get(0), manager.currentPlayingAudio());
    }

    @Test
    public void widgetShowsThePlayingTrackAndItsButtonPauses() throws IOException {
        SmartPlayer player = SmartPlayer.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "widget");
        dir.mkdirs();
        File song = wav(dir, "Song.wav", 60000);
        // the widgets follow the player through the application that first asked (an earlier test's one)
        ReflectionHelpers.setStaticField(WidgetHelper.class, "sPlayerListener", null);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registers one instance of the provider's widget, so its rendered view can be read back
        // by id.
        int id = widgets.createWidget(MusicWidgetProvider2.class, R.layout.widget_music);
        Playlist.create("5" + Playlist.sign + song.getPath(), dir.getName(), null, false).playRealIndex(0);
        assertTrue(until(() -> PlayerManager.getInstance().isPlaying()));
        // The title shows the file name without its extension, and it is polled because the widget
        // updates after playback starts.
        assertTrue(until(() -> "Song".equals(((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString())));
        View view = widgets.getViewFor(id);
        assertEquals("Pause", ((TextView) view.findViewById(R.id.widget_play)).getText().toString());

        // The play/pause broadcast goes straight to a new provider instance, and the checks after
        // it run without idling the looper.
        new MusicWidgetProvider2().onReceive(app, new Intent(WidgetHelper.ACTION_PLAY_PAUSE));
        assertFalse(player.isPlaying());
        assertEquals("Play", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_play)).getText().toString());
    }

    @Test
    public void fullScreenPlayerShowsTrackAndControlsIt() throws IOException {
        SmartPlayer player = SmartPlayer.getInstance();
        player.setPlayMode(PlayMode.ORDER);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "screen");
        dir.mkdirs();
        File song = wav(dir, "Tune.wav", 60000);
        Playlist.create("5" + Playlist.sign + song.getPath(), dir.getName(), null, false).playRealIndex(0);
        assertTrue(until(player::isPlaying));
        // setup() takes the activity through create, start and resume before its views are read.
        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        // Lets posted UI updates run, so the title and seek bar reflect the track that is already
        // playing.
        ShadowLooper.idleMainLooper();
        assertEquals("Tune", ((TextView) screen.findViewById(R.id.audio_play_title)).getText().toString());
        // The seek bar's maximum equals the track length in milliseconds: 60000 for a 60-second
        // file.
        assertEquals(60000, ((SeekBar) screen.findViewById(R.id.audio_play_seek)).getMax());

        screen.findViewById(R.id.audio_play_play).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
        assertEquals("Play", ((TextView) screen.findViewById(R.id.audio_play_play)).getText().toString());
        screen.findViewById(R.id.audio_play_mode).performClick();
        ShadowLooper.idleMainLooper();
        // One tap moves the mode on from ORDER, and the button then reads Repeat all.
        assertEquals("Repeat all", ((TextView) screen.findViewById(R.id.audio_play_mode)).getText().toString());
    }

    @Test
    public void aTrackThatCannotBePlayedReportsAnError() throws IOException {
        SmartPlayer player = SmartPlayer.getInstance();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone");
        dir.mkdirs();
        File song = wav(dir, "Gone.wav", 1000);
        Playlist list = Playlist.create("5" + Playlist.sign + song.getPath(), dir.getName(), null, false);
        // Deleting the file after the playlist is built leaves an entry whose file no longer
        // exists.
        song.delete();
        // A one-element array lets the anonymous listener store a value that the test can read
        // afterwards.
        int[] error = {0};
        player.addOnPlayerStateListener(new SmartPlayer.SimplePlayerStateListener() {
            @Override
            public void onError(int errorCode) {
                error[0] = errorCode;
            }
        });
        list.playRealIndex(0);
        // The code is checked straight after playRealIndex returns, without idling the looper.
        assertTrue(error[0] != 0);
        assertFalse(player.isPlaying());
    }
}
