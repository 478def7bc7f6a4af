/*
 * Tests the link server's upcalls on JNIManager by calling them reflectively by name. The library
 * is scanned from external storage: two tagged files in Alpha, and in Other a tagged file, an
 * untagged one, and disc.wav with a cue sheet splitting it into two tracks. The shadow engine
 * records each push the server sends as a short string in pushes, which tests read to see what a
 * client would be told. Before each test the files are rewritten, the library is rescanned until
 * the scan state reads 6, and the server switch is saved as on. After each test the client is
 * disconnected and the shared player is reset.
 */
package com.zalvira.music.smartlink.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.R;
import com.zalvira.music.smartlink.service.BaseService;
import com.zalvira.music.smartlink.source.BriefListInfo;
import com.zalvira.music.smartlink.source.BriefMetaInfo;
import com.zalvira.music.smartlink.source.BriefSongInfo;
import com.zalvira.music.smartlink.source.BriefTrackInfo;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.standin.ShadowHibyLinkEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** The server's upcalls, called by name as the engine calls them, over a scanned library. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHibyLinkEngine.class)
public class HiByLinkServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> pushes = ShadowHibyLinkEngine.pushes;
    /**
     * The Other folder, kept so tests can build folder list ids from its path.
     */
    private File other;

    /** A mono 8-bit 8 kHz WAV file of 2 s with INAM, IART, IPRD, IGNR, ITRK tags (none when tags is empty). */
    private static void wav(File file, String... tags) throws IOException {
        // The tag entries are built first so their total size is known when the header lengths are
        // written.
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        for (int i = 0; i < tags.length; i++) {
            // Each value gets a closing NUL. Tag i takes the i-th id, so tags must come in INAM,
            // IART, IPRD, IGNR, ITRK order, at most five.
            byte[] text = (tags[i] + "\0").getBytes(StandardCharsets.UTF_8);
            // Each entry starts with an 8-byte header: four ASCII id bytes and the little-endian
            // text length.
            info.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(new String[]{"INAM", "IART", "IPRD", "IGNR", "ITRK"}[i]
                    .getBytes(StandardCharsets.US_ASCII)).putInt(text.length).array());
            info.write(text);
            // Entries are padded to even length. "Jazz\0" is 5 bytes and gets one zero; "One\0" is
            // 4 bytes and needs none.
            if (text.length % 2 == 1) info.write(0);
        }
        // The buffer holds 44 header bytes, 16000 sample bytes (8000 samples/s × 1 byte × 2 s) and
        // a 12-byte list header before the entries.
        ByteBuffer b = ByteBuffer.allocate(56 + 16000 + info.size()).order(ByteOrder.LITTLE_ENDIAN);
        // The first length is the total minus 8: 56 + 16000 + n − 8 = 48 + 16000 + n. Then come
        // format tag 1, one channel, 8000 Hz, 8000 bytes/s, block size 1 and 8 bits.
        b.putInt(0x46464952).putInt(48 + 16000 + info.size()).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).putInt(0x61746164).putInt(16000).position(44 + 16000);
        // Moving straight past the samples leaves them as zeros. The list length, 4 + n, counts
        // its 4-byte type and the entries.
        b.putInt(0x5453494c).putInt(4 + info.size()).putInt(0x4f464e49).put(info.toByteArray());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(String name, Object... args) {
        for (Method method : JNIManager.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return (T) method.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    // Reflection failures and exceptions thrown by the upcall fail the test.
                    throw new AssertionError(e);
                }
            }
        }
        // No such method means the test names an upcall that doesn't exist.
        throw new AssertionError(name);
    }

    /**
     * Polls for up to 5 s, idling the main looper between 10 ms sleeps so main-thread posts run.
     * An interrupt ends the wait, and the final check is returned.
     */
    private static boolean until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * String.valueOf turns each name to text, so a null shows as "null".
     */
    private static <T> List<String> names(T[] items, Function<T, Object> name) {
        List<String> names = new ArrayList<>();
        for (T item : items) names.add(String.valueOf(name.apply(item)));
        return names;
    }

    private void setServerOn(boolean on) {
        // commit writes synchronously, so the next step already reads the new value.
        app.getSharedPreferences("smartplayer_settings", Context.MODE_PRIVATE).edit().putBoolean("HL_SERVER_START", on).commit();
    }

    @Before
    public void libraryScannedAndServerStarted() throws IOException {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Track numbers 2 and 1 make Two come before One wherever a list follows track order.
        wav(new File(music, "Alpha/01.wav"), "One", "Ann", "Alpha", "Jazz", "2");
        wav(new File(music, "Alpha/02.wav"), "Two", "Ann", "Alpha", "Jazz", "1");
        other = new File(music, "Other");
        wav(new File(other, "03.wav"), "Three", "Bob", "Beta", "Rock");
        wav(new File(other, "04.wav"));
        // An empty title and artist Cue; the cue sheet below gives this file's track names.
        wav(new File(other, "disc.wav"), "", "Cue", "Gamma", "Rock");
        // The cue times are minutes:seconds:frames, so Side 2 starts at one second of the 2 s
        // file.
        Files.write(new File(other, "disc.cue").toPath(), Arrays.asList("FILE \"disc.wav\" WAVE", "  TRACK 01 AUDIO",
                "    TITLE \"Side 1\"", "    INDEX 01 00:00:00", "  TRACK 02 AUDIO", "    TITLE \"Side 2\"", "    INDEX 01 00:01:00"));
        // LocalBroadcastManager keeps the first test's application; each test has its own.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // init ties the manager to this test's application before the scan.
        JNIManager.getInstance().init(app);
        SmartPlayer.getInstance().setStopAndPlaylistNull();
        // startScanMusic answers 0 when the scan starts; the wait below lets it finish.
        assertEquals(0, JNIManager.startScanMusic("\\"));
        assertTrue(until(() -> JNIManager.getScanState() == 6));
        setServerOn(true);
        // Pushes are emptied so each test sees only its own.
        pushes.clear();
    }

    @After
    public void serverAndPlayerLeftAsFound() {
        call("disconnect", 0);
        SmartPlayer.getInstance().setStopAndPlaylistNull();
        // Tests change the play mode, so ORDER is restored for the next one.
        SmartPlayer.getInstance().setPlayMode(PlayMode.ORDER);
    }

    @Test
    public void serverStartsWithTheProgramAndConnectsOnlyWhenSwitchedOn() throws IOException {
        // With the switch saved off, restarting the app doesn't init the engine, and connect is
        // refused with -1.
        setServerOn(false);
        app.onCreate();
        assertFalse(pushes.contains("init"));
        assertEquals(-1, (int) call("connect", 0));
        // the main window's switch starts the server now and with the program's next start
        Main3Activity main = Robolectric.setupActivity(Main3Activity.class);
        main.findViewById(R.id.main_hl_server).performClick();
        assertTrue(pushes.contains("init"));
        pushes.clear();
        // A second start with the switch now saved on inits the engine again.
        app.onCreate();
        assertTrue(pushes.contains("init"));

        // Records connect and disconnect broadcasts in the order they arrive.
        List<String> broadcasts = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter(JNIManager.HL_SERVER_CONNECT);
        filter.addAction(JNIManager.HL_SERVER_DISCONNECT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        // Binding port 0 finds a free port for the heartbeat server; it is released so the server
        // can take it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            HeartbeatServer.HEARTBEAT_PORT = free.getLocalPort();
        }
        assertEquals(0, (int) call("connect", 0));
        // A successful connect marks a client as present.
        assertTrue(JNIManager.getInstance().haveClien());
        try (DatagramSocket ping = new DatagramSocket()) {
            ping.setSoTimeout(2000);
            ping.send(new DatagramPacket(new byte[]{7}, 1, new InetSocketAddress("127.0.0.1", HeartbeatServer.HEARTBEAT_PORT)));
            DatagramPacket pong = new DatagramPacket(new byte[4], 4);
            ping.receive(pong);
            // The heartbeat answers by echoing the first byte, 7, back to the sender.
            assertEquals(7, pong.getData()[0]);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(JNIManager.VOLUME_CHANGEW));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        // While a client is connected, a volume change and a Wi-Fi state change are both pushed to
        // the engine.
        assertTrue(pushes.toString(), pushes.stream().anyMatch(push -> push.startsWith("vol ")) && pushes.contains("new ip"));
        assertEquals(6, (int) call("getPlaylistSize", "1#1@[01]"));
        // The list answer is cached under its id; disconnect must drop it.
        assertTrue(BaseService.getCache("1#1@[01]") != null);

        assertEquals(0, (int) call("disconnect", 0));
        ShadowLooper.idleMainLooper();
        // Disconnect follows connect in the broadcasts, and the client flag and cache are cleared.
        assertEquals(Arrays.asList(JNIManager.HL_SERVER_CONNECT, JNIManager.HL_SERVER_DISCONNECT), broadcasts);
        assertFalse(JNIManager.getInstance().haveClien());
        assertEquals(null, BaseService.getCache("1#1@[01]"));
        pushes.clear();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(JNIManager.VOLUME_CHANGEW));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        // With no client, the same changes push nothing.
        assertEquals(new ArrayList<String>(), pushes);
        main.findViewById(R.id.main_hl_server).performClick();
        // Switching off sends only close, and connect is refused afterwards.
        assertEquals(Arrays.asList("close"), pushes);
        assertEquals(-1, (int) call("connect", 0));
        try (DatagramSocket ping = new DatagramSocket()) {
            // A 300 ms timeout is enough to show the heartbeat port no longer answers.
            ping.setSoTimeout(300);
            ping.send(new DatagramPacket(new byte[]{7}, 1, new InetSocketAddress("127.0.0.1", HeartbeatServer.HEARTBEAT_PORT)));
            ping.receive(new DatagramPacket(new byte[4], 4));
            fail("heartbeat still answers");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void deviceInfoAnswersFromTheSystem() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        assertEquals(Build.MANUFACTURER, call("getManufacturer"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), call("getSofrwareVer"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), (int) call("getMaxVolume"));
        assertEquals(4, (int) call("getCurVolume"));
        // For this key setConfigs accepts only true or false: "maybe" gives -1, and "false" gives
        // 0 and makes isServerOpen report 0.
        assertEquals(-1, (int) call("setConfigs", "HL_SERVER_START", "maybe"));
        assertEquals(0, (int) call("setConfigs", "HL_SERVER_START", "false"));
        assertEquals(0, (int) call("isServerOpen"));
        // getConfigs takes comma-separated keys and leaves unknown keys out of the JSON.
        assertEquals("{\"HL_SERVER_START\":false}", call("getConfigs", "HL_SERVER_START,nothing"));
    }

    private String uuidOf(String list, String song) {
        // Looks in the first 20 items only; a song not found fails the test.
        BriefSongInfo[] songs = call("getPlaylistItems", list, 0, 20);
        for (BriefSongInfo info : songs) if (info.getSongName().equals(song)) return info.getUuid();
        throw new AssertionError(song + " not in " + list);
    }

    @Test
    public void nowPlayingAnswersAndPushesThePlayersState() throws IOException {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A 1000 × 800 PNG is appended to 02.wav as a block with an 8-byte header (id and
        // little-endian length), giving the server cover art to send.
        Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Music/Alpha/02.wav"), true)) {
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0x54434950).putInt(picture.size()).array());
            picture.writeTo(out);
        }
        assertEquals(0, (int) call("connect", 0));
        // Plays Two from album Alpha, named in the list id grammar.
        assertEquals(0, JNIManager.playUuid("2#1@[05]Alpha", uuidOf("2#1@[05]Alpha", "Two")));
        assertTrue(pushes.toString(), until(() -> pushes.stream().anyMatch(push -> push.startsWith("cover "))));
        byte[] cover = call("getCover");
        // The cover push carries the byte length of what getCover returns.
        assertEquals("cover " + cover.length, pushes.stream().filter(push -> push.startsWith("cover ")).findFirst().get());
        Bitmap sent = BitmapFactory.decodeByteArray(cover, 0, cover.length);
        // The 1000 × 800 picture is sent as 720 × 720.
        assertEquals(Arrays.asList(720, 720), Arrays.asList(sent.getWidth(), sent.getHeight()));
        assertTrue(pushes.toString(), pushes.containsAll(Arrays.asList("meta Two", "state 1", "list 2#1@[05]Alpha")));
        assertEquals(1, (int) call("getPlayState"));
        BriefMetaInfo meta = call("getMeta");
        // The sample rate of 8000 comes from the header that wav wrote.
        assertEquals(Arrays.asList("Two", "Ann", "Alpha", 8000L), Arrays.asList(meta.getSongName(), meta.getArtist(), meta.getAlbum(), meta.getSampleRate()));
        assertEquals(uuidOf("2#1@[05]Alpha", "Two"), call("getCurPlayUuid"));
        assertEquals("2#1@[05]Alpha", call("getCurPlaylistName"));
        assertTrue((int) call("getProgress") >= 0);
        // Advancing the main looper by a second lets the periodic progress push fire.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(pushes.toString(), pushes.stream().anyMatch(push -> push.startsWith("progress ")));
        assertEquals(0, JNIManager.setPlayMode(4));
        assertEquals(4, (int) call("getPlayMode"));
        // Setting the mode is pushed as well as read back.
        assertTrue(pushes.contains("mode 4"));
    }

    @Test
    public void browsingFollowsTheListIdGrammar() {
        // 1#0@[05] lists albums; unknown gathers the file that has no album tag.
        BriefListInfo[] albums = call("getPlayLists", "1#0@[05]", 0, 9);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "unknown"), names(albums, BriefListInfo::getName));
        // data is each album's song count: Alpha's two files, Beta's one, Gamma's two cue tracks
        // and the untagged 04 under unknown.
        assertEquals(Arrays.asList("2", "1", "2", "1"), names(albums, info -> ReflectionHelpers.getField(info, "data")));
        assertEquals(6, (int) call("getPlaylistSize", "1#1@[01]"));
        // Ann has One and Two. From offset 1 only Two comes back, and its index stays 1, its place
        // in the full list.
        BriefSongInfo[] ann = call("getPlaylistItems", "2#1@[03]Ann", 1, 9);
        assertEquals(Arrays.asList("Two"), names(ann, BriefSongInfo::getSongName));
        assertEquals(1, ann[0].getIndex());
        // Album order follows track number: Two is track 1 and One is track 2.
        assertEquals(Arrays.asList("Two", "One"), names((BriefSongInfo[]) call("getPlaylistItems", "2#1@[05]Alpha", 0, 9), BriefSongInfo::getSongName));
        assertEquals(Arrays.asList("04"), names((BriefSongInfo[]) call("getPlaylistItems", "2#1@[05]unknown", 0, 9), BriefSongInfo::getSongName));
        // Two fields narrow the list to artist Cue and album Gamma, which gives the cue tracks.
        assertEquals(Arrays.asList("Side 1", "Side 2"), names((BriefSongInfo[]) call("getPlaylistItems", "4#1@[03]Cue@[05]Gamma", 0, 9), BriefSongInfo::getSongName));
        // The search ignores case: "thr" finds Three, and "mm" below finds album Gamma.
        assertEquals(Arrays.asList("Three"), names((BriefSongInfo[]) call("getPlaylistItems", "3#1@[07]thr@[01]", 0, 9), BriefSongInfo::getSongName));
        assertEquals(Arrays.asList("Gamma"), names((BriefListInfo[]) call("getPlayLists", "3#0@[07]mm@[05]", 0, 9), BriefListInfo::getName));

        // A folder id is 2#0@[06] followed by the path with slashes turned to backslashes.
        String folder = "2#0@[06]" + other.getPath().replace("/", "\\");
        assertEquals(4, (int) call("getPlaylistSize", folder));
        BriefListInfo[] files = call("getPlayLists", folder, 0, 9);
        // Entries are sorted by name, with the cue sheet listed next to its wav.
        assertEquals(Arrays.asList("03.wav", "04.wav", "disc.cue", "disc.wav"), names(files, BriefListInfo::getName));
        assertEquals(Arrays.asList("81", "81", "81", "81"), names(files, info -> ReflectionHelpers.getField(info, "data")));
        // files[2] is disc.cue, whose track list holds the two sides.
        BriefTrackInfo[] tracks = call("getTrackInfoList", folder, files[2].getUuid());
        assertEquals(Arrays.asList("Side 1", "Side 2"), names(tracks, BriefTrackInfo::getTrackName));
        BriefMetaInfo side2 = call("getMetaInfo", folder + "\\disc.cue", tracks[1].getUuid());
        // Side 2 runs from one second to the end of the 2 s file, so its duration is 1000 ms.
        assertEquals(Arrays.asList("Side 2", 1000L), Arrays.asList(side2.getSongName(), side2.getDuration()));
    }

    @Test
    public void metaOfACueTrackCanBeAskedBeforeItsTrackList() {
        String cue = "2#0@[06]" + other.getPath().replace("/", "\\") + "\\disc.cue";
        // Track 2's uuid is built from the cue path and an index, with no track list fetched
        // first; the test passes if the call throws nothing.
        call("getMetaInfo", cue, "[pathbase]" + new File(other, "disc.cue").getPath() + "[index=2]");
    }

    private String playing() {
        return SmartPlayer.getInstance().getCurrentPlayingAudioInfo().displayName();
    }

    @Test
    public void controlDrivesThePlayer() {
        assertEquals(0, (int) call("connect", 0));
        // A uuid naming a missing file is refused with -1.
        assertEquals(-1, JNIManager.playUuid("1#1@[01]", "[pathbase]/nowhere.wav"));
        assertEquals(0, JNIManager.playUuid("1#1@[01]", uuidOf("1#1@[01]", "One")));
        assertEquals(0, JNIManager.setPlayMode(2));
        assertEquals(2, (int) call("getPlayMode"));
        // In the all-songs list One is followed by Two, so next and previous move between them.
        JNIManager.playNext();
        assertEquals("Two", playing());
        JNIManager.playPrev();
        assertEquals("One", playing());
        assertEquals(0, JNIManager.setPlayMode(3));
        assertEquals(3, (int) call("getPlayMode"));
        assertEquals(0, JNIManager.setPlayVol(5));
        // The volume is applied once the main looper runs and is pushed as vol 5.
        ShadowLooper.idleMainLooper();
        assertEquals(5, (int) call("getCurVolume"));
        assertTrue(pushes.toString(), pushes.contains("vol 5"));
        JNIManager.setPlayState(2);
        assertEquals(2, (int) call("getPlayState"));
        JNIManager.setProgress(1500);
        // The seek is applied asynchronously, so the test polls until the progress reads 1500.
        assertTrue(until(() -> (int) call("getProgress") == 1500));
        JNIManager.setPlayState(1);
        assertEquals(1, (int) call("getPlayState"));
        JNIManager.setPlayState(3);
        assertEquals(3, (int) call("getPlayState"));

        String cue = "2#0@[06]" + other.getPath().replace("/", "\\") + "\\disc.cue";
        // For a cue file in a folder list, the uuid passed is its plain path with slashes.
        BriefTrackInfo[] tracks = call("getTrackInfoList", "2#0@[06]" + other.getPath().replace("/", "\\"), other.getPath() + "/disc.cue");
        // Playing by the track's uuid starts Side 2 of the cue sheet.
        assertEquals(0, JNIManager.playTrackUuid(cue, "Side 2", tracks[1].getUuid()));
        assertEquals("Side 2", playing());
    }

    @Test
    public void playlistsAreMadeFilledAndRemoved() {
        List<String> updates = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent.getAction());
            }
        }, new IntentFilter(JNIManager.HL_SERVER_SONG_LIST_UPDATE));
        assertEquals(0, JNIManager.createPlaylist("Mix"));
        // A duplicate name is refused with -1.
        assertEquals(-1, JNIManager.createPlaylist("Mix"));
        assertEquals(0, JNIManager.createPlaylist("Spare"));
        // 1#0@[02] lists the playlists the user made.
        assertEquals(Arrays.asList("Mix", "Spare"), names((BriefListInfo[]) call("getPlayLists", "1#0@[02]", 0, 9), BriefListInfo::getName));
        String one = uuidOf("1#1@[01]", "One");
        // Several uuids are joined by eight '=' signs; addToPlaylist returns the number added, 2.
        assertEquals(2, JNIManager.addToPlaylist("1#1@[01]", "2#1@[02]Mix", one + "========" + uuidOf("1#1@[01]", "Three"), 0));
        // Adding the cue file adds its two tracks to Spare, named here without the list id prefix.
        assertEquals(2, JNIManager.addToPlaylist("2#0@[06]" + other.getPath().replace("/", "\\"), "Spare", other.getPath() + "/disc.cue", 1));
        assertEquals(Arrays.asList("One", "Three"), names((BriefSongInfo[]) call("getPlaylistItems", "2#1@[02]Mix", 0, 9), BriefSongInfo::getSongName));
        // Removing One returns 1, the number removed.
        assertEquals(1, JNIManager.removeFromPlaylist("2#1@[02]Mix", one, false, 1));
        assertEquals(0, JNIManager.renamePlaylist("2#1@[02]Mix", "Best"));
        assertEquals(Arrays.asList("Three"), names((BriefSongInfo[]) call("getPlaylistItems", "2#1@[02]Best", 0, 9), BriefSongInfo::getSongName));
        // Both playlists are deleted in one call with the same separator, so none remain.
        assertEquals(0, JNIManager.deletePlaylists("2#1@[02]Best========Spare", 0));
        assertEquals(0, (int) call("getPlaylistSize", "1#0@[02]"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(7, updates.size());
    }

    @Test
    public void scanFindsNewFilesAndReportsItsState() throws IOException {
        boolean[] started = {false};
        JNIManager.setOnScanListener(() -> started[0] = true);
        // setScanMusic answers with the scan path "\\".
        assertEquals("\\", JNIManager.setScanMusic(true));
        assertEquals(1, JNIManager.stopScanMusic("\\"));
        // A new file titled Five is added before the rescan.
        wav(new File(other, "05.wav"), "Five");
        assertEquals(0, JNIManager.startScanMusic("\\"));
        // The listener fires when the scan starts.
        assertTrue(started[0]);
        assertTrue(until(() -> JNIManager.getScanState() == 7));
        // The search "fi" finds the new file only.
        assertEquals(Arrays.asList("Five"), names((BriefSongInfo[]) call("getPlaylistItems", "3#1@[07]fi@[01]", 0, 9), BriefSongInfo::getSongName));
        BaseService.clearCache();
        ReflectionHelpers.setStaticField(MediaProviderManager.class, "sInstance", null);
        // With the list cache and the provider singleton cleared, the count is rebuilt and shows
        // one song more than before the rescan.
        assertEquals(7, (int) call("getPlaylistSize", "1#1@[01]"));
    }

    @Test
    public void filePushWritesTheFileAndReportsProgress() throws IOException {
        List<String> events = new ArrayList<>();
        JNIManager.getInstance().setSmartLinkEventListener(new BaseService.OnSmartLinkEventListener() {
            @Override
            public void onSendFileInit(int errorCode, String filePath, int length) {
                events.add("init " + errorCode + " " + filePath + " " + length);
            }

            @Override
            public void onSendFileDatas(int state, int count) {
                events.add("data " + state + " " + count);
            }
        });
        File pushed = new File(other, "cover.png");
        // The init message carries the target path and a total length of 6.
        assertEquals(0, JNIManager.setFileInitCallback("<url>" + pushed + "</>", 6));
        // Each buffer is 6 bytes, but only the given count, 3, is written, so the file becomes
        // abcdef.
        assertEquals(0, JNIManager.setFileDataCallback("abcxyz".getBytes(StandardCharsets.US_ASCII), 3));
        assertEquals(0, JNIManager.setFileDataCallback("defxyz".getBytes(StandardCharsets.US_ASCII), 3));
        assertEquals("abcdef", new String(Files.readAllBytes(pushed.toPath()), StandardCharsets.US_ASCII));
        // Each data call is reported with state 0 and its count.
        assertEquals(Arrays.asList("init 0 <url>" + pushed + "</> 6", "data 0 3", "data 0 3"), events);

        File own = new File(app.getFilesDir(), "own.txt");
        Files.write(own.toPath(), "kept".getBytes(StandardCharsets.US_ASCII));
        // A target inside the app's private files directory is refused: init and data both return
        // -1, and the existing file keeps its content.
        assertEquals(-1, JNIManager.setFileInitCallback("<url>" + own + "</>", 6));
        assertEquals(-1, JNIManager.setFileDataCallback("abcdef".getBytes(StandardCharsets.US_ASCII), 6));
        assertEquals("kept", new String(Files.readAllBytes(own.toPath()), StandardCharsets.US_ASCII));
    }
}
