package com.zalvira.music.standin;

import com.zalvira.music.sdk.SmartAv;
import com.zalvira.music.sdk.vieweffect.vu.VUData;
import com.zalvira.music.sdk.vieweffect.vu.VUTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the audio engine's VU frames behind VUTools (the native decoder is not rebuilt here).
 * While the engine stand-in (ShadowSmartAv) plays a PCM WAV file, each frame holds the peak of each
 * channel (0..240 full scale) over the next 50 ms of the file's samples, from the play position (or
 * the ms it is moved to) up to 300 ms ahead of it. Times are ms into the track. It has no frames when
 * the engine is not playing.
 */
@Implements(VUTools.class)
public class ShadowVUTools {
    private static final int FRAME_MS = 50;
    private static final int AHEAD_MS = 300;
    private static int sCursor;
    private static int sGeneration = -1;

    private static ShadowSmartAv engine() {
        return Shadow.extract(SmartAv.getInstance());
    }

    @Implementation
    protected static synchronized boolean checkValidState() {
        return ReflectionHelpers.<Boolean>getField(engine(), "mRunning");
    }

    @Implementation
    protected static synchronized void nativeModifypts(int ms) {
        sCursor = ms;
    }

    @Implementation
    protected static synchronized Object nativeGetNextData() {
        ShadowSmartAv engine = engine();
        int position;
        int generation;
        synchronized (engine) {
            if (!checkValidState()) {
                return null;
            }
            position = engine.native_position() - engine.mStart;
            generation = ReflectionHelpers.getField(engine, "mGeneration");
        }
        if (generation != sGeneration) {
            // a new stream, or one started again after a pause or seek: frames start at its position
            sGeneration = generation;
            sCursor = position;
        }
        if (sCursor > position + AHEAD_MS) {
            return null;
        }
        int[] peaks = peaks(engine.mPath, engine.mStart + sCursor);
        if (peaks == null) {
            return null;
        }
        sCursor += FRAME_MS;
        return VUData.obtain(sCursor, FRAME_MS, peaks[0], peaks[peaks.length - 1]);
    }

    /** Each channel's peak (0..240) over FRAME_MS of a WAV file's samples from ms, or null past the end. */
    private static int[] peaks(String path, int ms) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            file.readFully(header);
            ByteBuffer format = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int channels = format.getShort(22);
            int block = format.getShort(32);
            int bytes = block / channels;
            long start = (long) ms * format.getInt(28) / 1000 / block * block;
            int length = (int) Math.min(FRAME_MS * format.getInt(28) / 1000 / block * block, format.getInt(40) - start);
            if (ms < 0 || length <= 0) {
                return null;
            }
            byte[] pcm = new byte[length];
            file.seek(44 + start);
            file.readFully(pcm);
            int[] peaks = new int[channels];
            for (int i = 0; i + block <= length; i += block) {
                for (int channel = 0; channel < channels; channel++) {
                    int at = i + channel * bytes;
                    // the sample's top 16 bits (8-bit samples are unsigned)
                    int sample = bytes == 1 ? ((pcm[at] & 0xFF) - 128) << 8 : pcm[at + bytes - 1] << 8 | pcm[at + bytes - 2] & 0xFF;
                    peaks[channel] = Math.max(peaks[channel], Math.min(240, Math.abs(sample) * 240 / 32767));
                }
            }
            return peaks;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
