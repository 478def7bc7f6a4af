package com.zalvira.music.standin;

import com.zalvira.music.sdk.HibyMusicSdk;
import com.zalvira.music.sdk.MediaArtworkData;
import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.SmartAv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native audio engine behind SmartAv (libhibyaudioutils is a renderer that is not
 * rebuilt here). It "plays" a PCM WAV file on the clock: it reads the header, reports the stream
 * start, moves the position in real time through pause, resume and seek, and reports the end when
 * the track's time is up. Metadata ("meta" + path) comes from the same header and the tags of a
 * LIST/INFO chunk after the samples; a cue sheet's tracks (index from 1) are spans of the WAV file it
 * names. A file handed over as an http:// URL (the local file server's) is read from that URL.
 * Artwork ("imge" + path) is a picture stored after the samples. Anything else the engine is
 * asked returns the defaults of an instrumented native method.
 */
@Implements(SmartAv.class)
public class ShadowSmartAv {
    private int mDuration;
    private int mBasePosition;
    private long mStartedAt;
    private boolean mRunning;
    private int mGeneration;
    private int mOutput = 223;
    /** Integer attributes set on the engine, and what the attached output reports ("has_hardware_vol_ctrl", ...). */
    public static final Map<String, Integer> ATTRIBUTES = new ConcurrentHashMap<>();
    /** Object attributes set on the engine; a "set_" key is read back under its "get_" key. */
    public static final Map<String, Object> OBJECT_ATTRIBUTES = new ConcurrentHashMap<>();
    String mPath;
    int mStart;
    /** The engine that played last: the device's one speaker. */
    private static volatile ShadowSmartAv sLastPlayed;

    /** What the device sounds now, as a person hears it: the file and its time, or null when silent. */
    public static String sounding() {
        ShadowSmartAv engine = sLastPlayed;
        if (engine == null) {
            return null;
        }
        synchronized (engine) {
            int seconds = engine.native_position() / 1000;
            return engine.mRunning ? String.format("%s, %d:%02d", new File(engine.mPath).getName(), seconds / 60, seconds % 60) : null;
        }
    }

    /** Each test starts on a silent device. */
    @Resetter
    public static void reset() {
        sLastPlayed = null;
    }

    /** The file at path, or for an http:// URL a temporary copy of what the URL serves. */
    static String localFile(String path) throws IOException {
        if (!path.startsWith("http://")) {
            return path;
        }
        File copy = File.createTempFile("stream", null);
        copy.deleteOnExit();
        try (InputStream in = new URL(path).openStream()) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy.getPath();
    }

    /** Format and length of a PCM WAV file, or null when the file is no WAV. */
    static MediaInfo readWav(String path) {
        try (RandomAccessFile file = new RandomAccessFile(localFile(path), "r")) {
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
            byte[] chunk = new byte[(int) Math.max(0, file.length() - 56 - buffer.getInt(40))];
            file.seek(56 + buffer.getInt(40));
            file.readFully(chunk);
            ByteBuffer tags = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
            while (tags.remaining() >= 8) {
                String id = new String(chunk, tags.position(), 4, StandardCharsets.US_ASCII);
                int size = tags.getInt(tags.position() + 4);
                String text = new String(chunk, tags.position() + 8, size, StandardCharsets.UTF_8).trim();
                tags.position(Math.min(tags.limit(), tags.position() + 8 + size + size % 2));
                if (id.equals("INAM")) info.name = text;
                if (id.equals("IART")) info.artist = text;
                if (id.equals("IPRD")) info.album = text;
                if (id.equals("IGNR")) info.style = text;
                if (id.equals("ITRK")) info.trackNo = Integer.parseInt(text);
            }
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    /** Track index (from 1; 0 gives the first) of a cue sheet: the WAV file's format, its title and span. */
    static MediaInfo readCue(String path, int index) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(path));
            MediaInfo info = null;
            int track = 0;
            for (String line : lines) {
                String[] words = line.trim().split(" ", 2);
                if (words[0].equals("FILE")) {
                    String wav = new File(new File(path).getParent(), words[1].split("\"")[1]).getPath();
                    info = readWav(wav);
                    if (info != null) info.path = wav;
                } else if (words[0].equals("TRACK")) {
                    track++;
                } else if (info != null && words[0].equals("TITLE") && track == Math.max(index, 1)) {
                    info.name = words[1].replace("\"", "");
                } else if (info != null && words[0].equals("INDEX") && track >= Math.max(index, 1)) {
                    String[] time = words[1].substring(3).split(":");
                    int ms = Integer.parseInt(time[0]) * 60000 + Integer.parseInt(time[1]) * 1000 + Integer.parseInt(time[2]) * 1000 / 75;
                    if (track > Math.max(index, 1)) {
                        info.length = ms - info.startLocationMilli;
                        break;
                    }
                    info.length -= ms;
                    info.startLocationMilli = ms;
                    info.index = track;
                }
            }
            return info != null && info.index > 0 ? info : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** A picture (JPEG or PNG) stored after a WAV file's samples, as the parser reports artwork. */
    static MediaArtworkData readPicture(String path) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            for (int i = 44 + ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(40); i + 3 < bytes.length; i++) {
                if ((bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xFF) == 0xD8 && (bytes[i + 2] & 0xFF) == 0xFF
                        || (bytes[i] & 0xFF) == 0x89 && bytes[i + 1] == 'P' && bytes[i + 2] == 'N' && bytes[i + 3] == 'G') {
                    return new MediaArtworkData(bytes.length - i, i, 0, 0);
                }
            }
        } catch (IOException | RuntimeException e) {
            // no WAV file
        }
        return null;
    }

    /** The WAV file a cue sheet names, else the path itself. */
    static String audioFile(String path) {
        MediaInfo first = path.endsWith(".cue") ? readCue(path, 1) : null;
        return first != null ? first.path : path;
    }

    @Implementation
    protected int native_init(int usbWorkMode, String filesDir, int defaultOutput, boolean dstSupport, int mmqEnable, String pluginsDir) {
        return 0;
    }

    @Implementation
    protected synchronized int native_play(String url, int start, int stop, int index, String extra, int playNext, int isMmq) {
        MediaInfo info = readWav(audioFile(url));
        if (info == null) {
            return SmartAv.SAE_FORMAT;
        }
        mDuration = stop > 0 ? stop : info.length;
        mBasePosition = start;
        mPath = audioFile(url);
        mStart = start;
        sLastPlayed = this;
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

    /** The output switches at once: the engine reports (old render, new render), as MediaPlayer reads it. */
    @Implementation
    protected int native_setOutputDevice(int device) {
        int old = mOutput;
        mOutput = device;
        ReflectionHelpers.callStaticMethod(SmartAv.class, "onOutputChanged", ClassParameter.from(int.class, old), ClassParameter.from(int.class, device));
        return 0;
    }

    @Implementation
    protected void native_setIntAttr(String key, int value) {
        ATTRIBUTES.put(key, value);
    }

    /** PEQ values are integer attributes under "peq_" and the key. */
    @Implementation
    protected void native_setPeqValue(String key, int value) {
        ATTRIBUTES.put("peq_" + key, value);
    }

    @Implementation
    protected void native_setObjectAttr(String key, Object value) {
        OBJECT_ATTRIBUTES.put(key.startsWith("set_") ? "get_" + key.substring(4) : key, value);
    }

    @Implementation
    protected int native_getIntAttr(String key) {
        return ATTRIBUTES.getOrDefault(key, 0);
    }

    @Implementation
    protected byte[] native_get_current_device_name() {
        return ("output " + mOutput).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected Object native_getObjectAttr(String key, int index) {
        String path = key.substring(HibyMusicSdk.ATTR_KEY_META.length());
        if (key.startsWith(HibyMusicSdk.ATTR_KEY_ARTWORK)) {
            return readPicture(audioFile(path));
        }
        if (OBJECT_ATTRIBUTES.containsKey(key)) {
            return OBJECT_ATTRIBUTES.get(key);
        }
        return !key.startsWith(HibyMusicSdk.ATTR_KEY_META) ? null : path.endsWith(".cue") ? readCue(path, index) : readWav(path);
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
