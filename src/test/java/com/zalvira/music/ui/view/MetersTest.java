/*
 * Checks the PointerTable and VUMeter views against live playback under Robolectric's native
 * graphics mode. A Canvas subclass records where PointerTable's needle lines end instead of
 * drawing them. A generated stereo WAV with a loud left channel and a quiet right one is played
 * through SmartPlayer. The needle ends and the meter's angle are then compared with their rest
 * values before playback, during it and after a pause. A second test checks that a PointerTable
 * torn down with its activity leaves SmartPlayer's listener list at its earlier size.
 */
package com.zalvira.music.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.SmartPlayerTest;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetersTest {
    /** The ends of the needles PointerTable drew last: left x, y, right x, y. */
    private final float[] needles = new float[4];
    /**
     * drawLine is overridden without calling super, so PointerTable's lines land in needles
     * instead of on the bitmap.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
        private int line;

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // line grows by 2, so lines alternate between slots 0–1 and 2–3. The first line of a
            // pair is read as the left needle and the second as the right, and when more lines are
            // drawn the last pair wins.
            needles[line % 4] = stopX;
            needles[line % 4 + 1] = stopY;
            line += 2;
        }
    };

    /** A 16-bit 8 kHz stereo WAV file: a loud left channel and a quiet right one. */
    private static File stereoWav(File file, int seconds) throws IOException {
        // 32000 bytes per second is 8000 frames of 4 bytes (two 16-bit samples), so 20 s gives
        // 640000 sample bytes.
        int bytes = seconds * 32000;
        // 44 header bytes followed by the samples, all little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + bytes).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000).putShort((short) 4)
                .putShort((short) 16).putInt(0x61746164).putInt(bytes);
        // One pass per frame: the left sample alternates between +30000 and -30000 and the right
        // between +4000 and -4000.
        for (int i = 0; i < bytes / 4; i++) {
            b.putShort((short) (i % 2 == 0 ? 30000 : -30000)).putShort((short) (i % 2 == 0 ? 4000 : -4000));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /**
     * Draws both views once per frame and sleeps 10 ms between frames, so the frames are spread
     * over real time.
     */
    private void draw(PointerTable table, VUMeter meter, int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            table.draw(canvas);
            meter.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
            Thread.sleep(10);
        }
    }

    @Test
    public void metersFollowTheChannelsWhilePlayingAndRestWhenPaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PointerTable table = new PointerTable(app, Robolectric.buildAttributeSet().build());
        VUMeter meter = new VUMeter(app);
        meter.setRecorder(SmartPlayer.getInstance());
        table.layout(0, 0, 400, 200);
        meter.layout(0, 0, 200, 100);
        draw(table, meter, 1);
        // The needle ends from a frame drawn before playback serve as the rest position.
        float[] rest = needles.clone();

        File song = stereoWav(new File(app.getFilesDir(), "Meters.wav"), 20);
        // Builds a playlist from the file and plays its entry at index 0.
        Playlist.create("5" + Playlist.sign + song.getPath(), "files", null, false).playRealIndex(0);
        assertTrue(SmartPlayerTest.until(() -> SmartPlayer.getInstance().isPlaying()));
        // 60 frames, each at least 10 ms apart.
        draw(table, meter, 60);
        assertTrue(needles[1] < 100);  // the loud left needle stands above the middle
        assertTrue(needles[3] > 100 && needles[3] < rest[3] - 5);  // the quiet right one is off rest, lower
        assertTrue(meter.needleAngle > 2);

        SmartPlayer.getInstance().pause();
        // After the pause, 80 frames must bring both views back to their rest values.
        draw(table, meter, 80);
        assertArrayEquals(rest, needles, 0.01f);
        assertEquals(0.3926991f, meter.needleAngle, 0.0001f);
        // Stops the shared player instance.
        SmartPlayer.getInstance().stop();
    }

    @Test
    public void aTableTakenOffItsScreenNoLongerListensToThePlayer() {
        // Reads SmartPlayer's private listener list by reflection, to count registrations.
        List<?> listeners = ReflectionHelpers.getField(SmartPlayer.getInstance(), "mListeners");
        int before = listeners.size();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.get().setContentView(new PointerTable(screen.get(), Robolectric.buildAttributeSet().build()));
        // Tearing the activity down must remove the listener the table added.
        screen.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }
}
