/*
 * Plays a WAV file placed on a live SMB share, and checks two things: playback goes through a
 * local proxy URL, and the file's title is read from the share once and later comes from the
 * cache. The share helper writes the file into the share's directory and appends a tag block that
 * carries a title. It then wraps the file's SMB URL in a one-item playlist. Both tests start
 * playback through that playlist and poll with SmartPlayerTest.until. They use the shared
 * SmartPlayer, MediaPlayer and MetaGetter singletons, so each test ends by stopping the player.
 */
package com.zalvira.music.sdk.net.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.MediaPlayer;
import com.zalvira.music.sdk.database.dao.MediaInfoDao;
import com.zalvira.music.sdk.database.dao.ObjectBox;
import com.zalvira.music.sdk.meta.MetaGetter;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.SmartPlayerTest;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Needs the Samba server of build/samba.sh (share "music" on 127.0.0.1:4445). The player is handed
 * the SMB URL and plays it through the local file server.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbPlaybackTest {
    /**
     * Local directory that the server exports as share "music", so a file written here is what the
     * SMB URLs below open.
     */
    private static final String SHARE_DIR = "/tmp/zalvira-samba/music";

    /** A 20 s WAV file on the share titled title; returns the playlist of its SMB URL. */
    private static Playlist share(String name, String title) throws IOException {
        // The length is 20000 ms, the same duration the first test expects the player to report.
        File file = SmartPlayerTest.wav(new File(SHARE_DIR), name, 20000);
        // The buffer is 26 bytes: five 4-byte ints and then the title. The title must therefore be
        // exactly 6 ASCII bytes, as "Shared", "Remote" and "Change" each are; a longer one throws
        // BufferOverflowException.
        ByteBuffer tags = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
        // The first length, 18, counts the bytes after it: two 4-byte codes, one 4-byte length and
        // the 6-byte title. The second length, 6, is the title's alone.
        tags.putInt(0x5453494c).putInt(18).putInt(0x4f464e49).putInt(0x4d414e49).putInt(6).put(title.getBytes(StandardCharsets.US_ASCII));
        // APPEND leaves the audio that wav wrote in place and puts the tag block after it.
        Files.write(file.toPath(), tags.array(), StandardOpenOption.APPEND);
        AudioItem item = new AudioItem();
        item.name = name;
        // The bracketed part carries the login and port 4445, where the test server listens.
        item.path = "smb://127.0.0.1[UserName=zalvira;Password=zalvira-test;Port=4445]/music/" + name;
        Playlist playlist = Playlist.create("smb", "music", Collections.emptyList(), false);
        playlist.addAudio(item);
        return playlist;
    }

    @Test
    public void playsAFileOfAShareThroughTheLocalFileServer() throws IOException {
        SmartPlayer player = SmartPlayer.getInstance();
        // Index 0 is the playlist's only item.
        share("share.wav", "Shared").playRealIndex(0);
        assertTrue(SmartPlayerTest.until(player::isPlaying));
        assertTrue(SmbUtils.isSmbProxyUrl(MediaPlayer.getInstance().getCurrentPlayingUri()));
        // A duration of 20000 read through the proxy matches the length that share wrote.
        assertEquals(20000, MediaPlayer.getInstance().getDuration());
        player.stop();
    }

    @Test
    public void metadataOfARemoteFileIsFetchedOnceThenComesFromTheCache() throws IOException {
        SmartPlayer player = SmartPlayer.getInstance();
        // Emptying the database makes the first play fetch metadata from the share instead of from
        // a record left by an earlier run.
        ObjectBox.get().removeAllObjects();
        // A copy-on-write list, so the callback can add names while the polling lambdas read them.
        List<String> names = new CopyOnWriteArrayList<>();
        MetaGetter getter = MetaGetter.getInstance();
        MetaGetter.IMetaGetCallback callback = new MetaGetter.IMetaGetCallback() {
            @Override
            public void onFailed(Throwable th, MetaGetter.MetaGetTask task) {
            }

            @Override
            public void onSuccess(MediaInfo info) {
                names.add(info.name);
            }
        };
        // The callback is registered before playback so the first success is not missed; the
        // finally block removes it so later tests don't feed this list.
        getter.addMetaGetCallback(callback);
        try {
            Playlist playlist = share("meta.wav", "Remote");
            playlist.playRealIndex(0);
            // the program's getter may first finish a file an earlier test played
            assertTrue(SmartPlayerTest.until(() -> names.contains("Remote")));
            String uri = MediaPlayer.getInstance().getCurrentPlayingUri();
            assertTrue(SmartPlayerTest.until(() -> getter.getCachedMediaInfo(uri) != null));
            assertEquals("Remote", getter.getCachedMediaInfo(uri).name);

            // The file on the share now has the title Change, so a fresh read of the source would
            // report Change.
            share("meta.wav", "Change");  // the source now says otherwise
            player.stop();
            // Stopping and playing again makes the player ask for metadata a second time.
            playlist.playRealIndex(0);
            // A second success still named Remote, with no Change, shows that the answer came from
            // the cache and not from the changed file.
            assertTrue(SmartPlayerTest.until(() -> Collections.frequency(names, "Remote") == 2));
            assertFalse(names.contains("Change"));
            // The stored record for the same URI still holds the first title.
            assertEquals("Remote", MediaInfoDao.getInstance().select(uri).convert().name);
        } finally {
            getter.removeMetaGetCallback(callback);
            player.stop();
        }
    }
}
