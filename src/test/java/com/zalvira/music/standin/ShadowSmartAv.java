package com.zalvira.music.standin;

import com.zalvira.music.sdk.HibyMusicSdk;
import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.SmartAv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the native audio engine behind SmartAv (libhibyaudioutils is a renderer that is not
 * rebuilt here). It "plays" a PCM WAV file on the clock: it reads the header, reports the stream
 * start, moves the position in real time through pause, resume and seek, and reports the end when
 * the track's time is up. Metadata ("meta" + path) comes from the same header. Anything else the
 * engine is asked returns the defaults of an instrumented native method.
 */
@Implements(SmartAv.class)
public class ShadowSmartAv {
    private int mDuration;
    private int mBasePosition;
    private long mStartedAt;
    private boolean mRunning;
    private int mGeneration;

    /** Format and length of a PCM WAV file, or null when the file is no WAV. */
    static MediaInfo readWav(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            file.readFully(header);
            ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            if (buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) {
                return null;
            }
            MediaInfo info = new MediaInfo();
            info.channel = buffer.getShort(22);
            info.sampleRate = buffer.getInt(24);
            info.bitRate = buffer.getInt(28) * 8L;
            info.sampleSize = buffer.getShort(34);
            info.size = file.length();
            info.length = (int) (buffer.getInt(40) * 1000L / buffer.getInt(28));
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected int native_init(int usbWorkMode, String filesDir, int defaultOutput, boolean dstSupport, int mmqEnable, String pluginsDir) {
        return 0;
    }

    @Implementation
    protected synchronized int native_play(String url, int start, int stop, int index, String extra, int playNext, int isMmq) {
        MediaInfo info = readWav(url);
        if (info == null) {
            return SmartAv.SAE_FORMAT;
        }
        mDuration = stop > 0 ? stop : info.length;
        mBasePosition = start;
        run();
        ReflectionHelpers.callStaticMethod(SmartAv.class, "onStreamStart", ClassParameter.from(String.class, url));
        return 0;
    }

    @Implementation
    protected synchronized void native_pause() {
        mBasePosition = native_position();
        mRunning = false;
        mGeneration++;
    }

    @Implementation
    protected synchronized void native_resume() {
        run();
    }

    @Implementation
    protected synchronized void native_stop() {
        mRunning = false;
        mGeneration++;
    }

    @Implementation
    protected synchronized void native_seek(int msec) {
        mBasePosition = msec;
        if (mRunning) {
            run();
        }
    }

    @Implementation
    protected synchronized int native_position() {
        return mRunning ? (int) Math.min(mDuration, mBasePosition + System.currentTimeMillis() - mStartedAt) : mBasePosition;
    }

    @Implementation
    protected int native_getDuration() {
        return mDuration;
    }

    @Implementation
    protected Object native_getObjectAttr(String key, int index) {
        return key.startsWith(HibyMusicSdk.ATTR_KEY_META) ? readWav(key.substring(HibyMusicSdk.ATTR_KEY_META.length())) : null;
    }

    /** Runs the clock from mBasePosition and ends the stream when the track's time is up. */
    private void run() {
        mStartedAt = System.currentTimeMillis();
        mRunning = true;
        int generation = ++mGeneration;
        long remaining = Math.max(0, mDuration - mBasePosition);
        Thread timer = new Thread(() -> {
            try {
                Thread.sleep(remaining);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (generation != mGeneration) {
                    return;
                }
                mRunning = false;
                mBasePosition = mDuration;
            }
            ReflectionHelpers.callStaticMethod(SmartAv.class, "onStreamEnd");
        });
        timer.setDaemon(true);
        timer.start();
    }
}
