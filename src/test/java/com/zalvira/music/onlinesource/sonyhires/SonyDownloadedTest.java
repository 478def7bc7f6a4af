/*
 * Robolectric test of the bought-album download flow, from a refused download through payment to
 * playing the downloaded files. The first download try, signed in with false, is refused per track
 * with a toast for each of 1007 and 1008. A payment is then requested through HibyPayTool, its
 * sticky PayResultEvent is awaited, the orders are marked paid and file delivery is held while the
 * download is started again. The main window's Downloads tab must show both tasks running, pause
 * and resume them, and list both files once delivery is released. The downloaded-artist and
 * downloaded-album screens then play the local copies.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.download.DownloadHelper;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.event.PayResultEvent;
import com.zalvira.music.smartplayer.online.sony.SonyLocalAudioInfo;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.tools.HibyPayTool;
import com.zalvira.music.ui.fragment.DownloadedFragment;
import com.zalvira.music.ui.fragment.DownloadingFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SonyDownloadedTest extends SonyScreens {
    @Test
    public void boughtAlbumDownloadsFromItsMenuAndItsTracksPlayFromTheDownloadedLists() {
        SonyScreens.signIn(server, false);
        SonyTrackListForAlbumActivity album = Robolectric.buildActivity(SonyTrackListForAlbumActivity.class,
                new Intent().putExtra("id", "104")).setup().get();
        SonyScreens.await(() -> "City Lights".equals(((TextView) album.findViewById(R.id.id_album_name)).getText().toString()));
        album.findViewById(R.id.id_bottom_layout).performClick();
        SonyScreens.pickInDialog(0);
        // showedToast checks every toast shown so far, not only the latest, which is needed
        // because one toast is raised per track.
        SonyScreens.await(() -> ShadowToast.showedToast("not purchased: 1007") && ShadowToast.showedToast("not purchased: 1008"));

        // The album loaded by the page is read from its private albumBean field to build the pay
        // request.
        HibyPayTool.getInstance().requestSonyHiresDownMallAlbumPay(album, (SonyAlbumListBean) ReflectionHelpers.getField(album, "albumBean"));
        // removeStickyEvent hands back the removed event, or null when none was posted. The wait
        // therefore ends once a PayResultEvent arrives, and removing it keeps the sticky event
        // from reaching later subscribers.
        SonyScreens.await(() -> EventBus.getDefault().removeStickyEvent(PayResultEvent.class) != null);
        server.markOrdersPaid("listener@example.org");
        // The held files keep both downloads running until the latch is counted down, so the
        // Downloads tab can be checked with two tasks under way.
        CountDownLatch files = server.holdFiles();
        album.findViewById(R.id.id_bottom_layout).performClick();
        SonyScreens.pickInDialog(0);
        // the main window's Downloads tab lists the running downloads, and pauses and resumes them
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class).setup().get();
        main.findViewById(R.id.main_tab_download).performClick();
        DownloadingFragment downloading = (DownloadingFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_downloading);
        SonyScreens.await(() -> downloading.getDownloadingCount() == 2);
        // The first click pauses every task, which the assert checks. The second click resumes
        // them before the held files are released.
        main.findViewById(R.id.downloading_operation).performClick();
        assertTrue(DownloadHelper.getInstance().getTasks().stream().allMatch(task -> task.paused));
        main.findViewById(R.id.downloading_operation).performClick();
        files.countDown();
        DownloadedFragment downloadedFiles = (DownloadedFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_downloaded);
        // Both files must reach the downloaded fragment's audioFiles and the running count must
        // fall to 0 before the completion toast is checked.
        SonyScreens.await(() -> downloadedFiles.audioFiles.size() == 2 && downloading.getDownloadingCount() == 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已下载："));

        // Main-window entry 4 opens the downloaded-artist screen, which lists the two downloaded
        // tracks under "Mira Sol".
        SonyTrackListForDownloadedArtistActivity artist = SonyScreens.openFromMain(SonyTrackListForDownloadedArtistActivity.class, 4);
        ListView artistTracks = artist.findViewById(R.id.sony_track_list);
        SonyScreens.awaitRows(artistTracks, 2);
        assertEquals("Mira Sol", ((TextView) artist.findViewById(R.id.sony_artist_name)).getText().toString());
        SonyScreens.tapRow(artistTracks, 1);
        SonyScreens.await(() -> SmartPlayer.getInstance().getCurrentPlayingAudioInfo() instanceof SonyLocalAudioInfo);
        TextView row = artistTracks.getAdapter().getView(1, null, artistTracks).findViewById(R.id.sony_track_name);
        // The playing local file's display name must equal the text of row 1, so it is the tapped
        // row that plays and not another track.
        assertEquals(row.getText().toString(), SmartPlayer.getInstance().getCurrentPlayingAudioInfo().displayName());

        // The icon on the second row opens that track's downloaded album. Its header reports both
        // tracks, and row 0 plays 1007.
        artistTracks.getChildAt(1).findViewById(R.id.sony_track_icon).performClick();
        SonyScreens.await(() -> shadowOf(artist).peekNextStartedActivity() != null);
        SonyTrackListForDownloadedAlbumActivity downloaded = SonyScreens.follow(artist, SonyTrackListForDownloadedAlbumActivity.class);
        ListView albumTracks = downloaded.findViewById(R.id.lv_tracks);
        SonyScreens.awaitRows(albumTracks, 2);
        assertEquals("已下载：2首", ((TextView) downloaded.findViewById(R.id.tv_track_downloaded)).getText().toString());
        SonyScreens.tapRow(albumTracks, 0);
        SonyScreens.await(() -> "1007".equals(((SonyLocalAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id));
    }
}
