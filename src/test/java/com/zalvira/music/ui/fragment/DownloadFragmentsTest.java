/*
 * Drives the download screen of Main3Activity under Robolectric. The first test fills the download
 * directory with two WAVs, a text file and an M3U playlist, then uses the downloaded list to play
 * a song, open the playlist's song dialog, and select and delete a file. The second test serves a
 * WAV from a local HttpServer whose first response stops after half the bytes, so pausing and
 * resuming all downloads can be checked against the .part file and the finished list. Both tests
 * use LocalFragmentTest.wav to write audio and LocalFragmentTest.until to pump the main looper
 * while player or download work happens off the test thread.
 */
package com.zalvira.music.ui.fragment;

import static com.zalvira.music.ui.fragment3.LocalFragmentTest.until;
import static com.zalvira.music.ui.fragment3.LocalFragmentTest.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.R;
import com.zalvira.music.dingfang.OnlineDownLoadSong;
import com.zalvira.music.download.DownloadHelper;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.ui.dialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentsTest {

    /**
     * Turns every adapter item into a string, using the file name for File items so rows compare
     * as plain names. Any other item falls back to String.valueOf.
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof File ? ((File) item).getName() : String.valueOf(item));
        }
        return rows;
    }

    /**
     * Starts the activity and taps the download tab, the same two steps the first test does inline
     * around its file setup.
     */
    private static Main3Activity openDownloads() {
        Main3Activity activity = Robolectric.setupActivity(Main3Activity.class);
        activity.findViewById(R.id.main_tab_download).performClick();
        return activity;
    }

    @Test
    public void downloadedFilesPlayOpenTheirPlaylistsAndAreSelectedAndDeleted() throws IOException {
        Main3Activity activity = Robolectric.setupActivity(Main3Activity.class);
        // Seeds the directory the app downloads into; every file is created before the download
        // tab is tapped.
        File dir = new File(OnlineDownLoadSong.getDownloadPath(activity));
        wav(dir, "b.wav");
        File a = wav(dir, "A.wav");
        // A non-audio file, which the expected rows below leave out.
        new File(dir, "notes.txt").createNewFile();
        try (FileWriter m3u = new FileWriter(new File(dir, "mix.m3u"))) {
            // The playlist names b.wav before A.wav, so its dialog shows playlist order rather
            // than the name order of the main list.
            m3u.write("#EXTM3U\nb.wav\nA.wav\n");
        }
        activity.findViewById(R.id.main_tab_download).performClick();
        DownloadedFragment downloaded = (DownloadedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_downloaded);
        ListView list = downloaded.listView2;
        // Expected rows: A.wav, b.wav, mix.m3u, with notes.txt absent.
        assertEquals(List.of("A.wav", "b.wav", "mix.m3u"), rows(list.getAdapter()));

        // Row 1 is b.wav, and tapping it plays that file; the displayed name drops the extension.
        list.performItemClick(null, 1, 1);
        assertTrue(until(() -> PlayerManager.getInstance().isPlaying()));
        assertEquals("b", PlayerManager.getInstance().currentPlayingAudio().displayName());

        // Tapping the playlist row opens a MessageDialog titled with the file name instead of
        // playing anything.
        list.performItemClick(null, 2, 2);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("mix.m3u", dialog.titleView.getText().toString());
        ListView songs = dialog.findViewById(R.id.songs_list);
        assertEquals(List.of("b", "A"), rows(songs.getAdapter()));
        // Row 1 of the dialog is A, the second entry in the playlist.
        songs.performItemClick(null, 1, 1);
        assertTrue(until(() -> "A".equals(PlayerManager.getInstance().currentPlayingAudio().displayName())));
        assertEquals(3, PlayerManager.getInstance().currentPlaylist().getPosition());

        // Calls the long-click listener directly for row 0; an alert dialog must result.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        TextView select = activity.findViewById(R.id.downloaded_select);
        // Turns on selection mode, so the next tap on row 0 (A.wav) checks that row instead of
        // playing it.
        select.performClick();
        list.performItemClick(null, 0, 0);
        assertEquals("1 checked", ((TextView) activity.findViewById(R.id.downloaded_count)).getText().toString());
        // Delete removes the checked A.wav both from disk and from the list.
        activity.findViewById(R.id.downloaded_delete).performClick();
        assertFalse(a.exists());
        assertEquals(List.of("b.wav", "mix.m3u"), rows(list.getAdapter()));
    }

    @Test
    public void pauseAllAndResumeAllThenTheFinishedFileIsListed() throws Exception {
        // Writes a 2 s WAV to the temp directory and keeps its bytes as the payload the server
        // sends.
        byte[] data = Files.readAllBytes(wav(new File(System.getProperty("java.io.tmpdir")), "zalvira-d.wav").toPath());
        // For a payload of N bytes, the first response without a range sends N/2 bytes and then
        // blocks.
        int half = data.length / 2;
        // Holds the first response open after its half, so the download stays in progress until
        // the test releases it or 5 s pass.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/d.wav", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the Range header, so "bytes=1234-" gives an offset of
            // 1234. With no header the offset is 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is the whole remainder, but an unranged reply writes only half
            // of it, so the client receives an incomplete body.
            exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, from, range == null ? half : data.length - from);
                out.flush();
                if (range == null) {
                    // Only the first, unranged request waits on the gate. A resumed, ranged
                    // request writes the rest and closes.
                    gate.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException | IOException e) {
                // On interruption or a write failure the exchange is closed.
                exchange.close();
            }
        });
        server.start();
        try {
            Main3Activity activity = openDownloads();
            DownloadingFragment downloading = (DownloadingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_downloading);
            DownloadedFragment downloaded = (DownloadedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_downloaded);
            // Starts the download through the shared DownloadHelper; task.done is compared with
            // half below.
            DownloadHelper.Task task = DownloadHelper.getInstance().download(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/d.wav", "d.wav", null);
            // Waits until the downloading list shows one entry and exactly half the bytes have
            // arrived.
            assertTrue(until(() -> downloading.getDownloadingCount() == 1 && task.done == half));

            // The operation button acts on all downloads; the first press pauses them and the
            // status reads Paused.
            activity.findViewById(R.id.downloading_operation).performClick();
            TextView status = activity.findViewById(R.id.tv_operation_status);
            assertEquals("Paused", status.getText().toString());
            // After the pause, the bytes received so far sit in a sibling file with a .part
            // suffix, which must hold exactly half.
            assertTrue(until(() -> new File(task.file.getPath() + ".part").length() == half));
            assertTrue(downloaded.audioFiles.isEmpty());

            // The second press resumes. The server answers the ranged request with 206 and the
            // bytes from half onward, which completes the file.
            activity.findViewById(R.id.downloading_operation).performClick();
            assertEquals("Downloading", status.getText().toString());
            assertTrue(until(() -> downloaded.audioFiles.size() == 1));
            // The finished file must match the source byte for byte, which shows the resumed bytes
            // landed at the right offset.
            assertTrue(Arrays.equals(data, Files.readAllBytes(task.file.toPath())));
            assertEquals(0, downloading.getDownloadingCount());
        } finally {
            // Releases any handler still waiting on the gate before stopping the server, so no
            // handler sits out the 5 s wait.
            gate.countDown();
            server.stop(0);
        }
    }
}
