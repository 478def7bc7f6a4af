/*
 * Runs NewSaRender with the ShadowNewSaRender shadow class, adding byte arrays to its PCM queue
 * and recording every byte that Robolectric's ShadowAudioTrack is given. The test checks that
 * bytes reach the track only while started, and that clearBuffer drops bytes queued while paused.
 * It also checks that a create fails when createResult is -1 and a later create with 0 plays
 * again. The running count of played bytes is the only thing observed.
 */
package com.zalvira.music.plugin.atrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvira.music.standin.ShadowNewSaRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNewSaRender.class)
public class NewSaRenderTest {
    /**
     * The audio data listener writes here from the playing thread while the test thread reads it,
     * so both sides lock the test instance.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    private synchronized int playedSize() {
        return played.size();
    }

    /** Waits up to 2 s until the track has been given the expected bytes in all. */
    private void awaitPlayed(int bytes) throws InterruptedException {
        // Tries 200 times, 10 ms apart; assertEquals also fails when more bytes than expected have
        // arrived.
        for (int i = 0; i < 200 && playedSize() < bytes; i++) Thread.sleep(10);
        assertEquals(bytes, playedSize());
    }

    @Test
    public void playsNativePcmOnAnAudioTrackAndReportsAFailedCreate() throws InterruptedException {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (this) {
                played.write(data, 0, data.length);
            }
        });
        NewSaRender render = new NewSaRender();
        assertTrue(render.audioCreate(3, 44100, 12));
        ShadowNewSaRender.PCM.add(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        awaitPlayed(8);
        // Bytes queued while paused must not be played: after the 100 ms sleep the count has to
        // stay at 8, and the 4 bytes arrive only after audioStart, for a total of 12.
        render.audioPause();
        ShadowNewSaRender.PCM.add(new byte[]{9, 10, 11, 12});
        Thread.sleep(100);
        assertEquals(8, playedSize());
        render.audioStart();
        awaitPlayed(12);
        render.audioPause();
        ShadowNewSaRender.PCM.add(new byte[]{13, 14, 15, 16});
        // clearBuffer, called while paused, discards the 4 queued bytes, so after restarting and
        // waiting 100 ms the total is still 12.
        render.clearBuffer();
        render.audioStart();
        Thread.sleep(100);
        render.audioStop();
        render.audioDestroy();
        assertEquals(12, playedSize());

        // A native side that can't be set up fails the create; the next create builds anew.
        ShadowNewSaRender.createResult = -1;
        assertFalse(render.audioCreate(3, 44100, 12));
        ShadowNewSaRender.createResult = 0;
        // After audioDestroy and a failed create, a new create plays again, bringing the total to
        // 16.
        assertTrue(render.audioCreate(3, 44100, 12));
        ShadowNewSaRender.PCM.add(new byte[]{17, 18, 19, 20});
        awaitPlayed(16);
        render.audioDestroy();
    }
}
