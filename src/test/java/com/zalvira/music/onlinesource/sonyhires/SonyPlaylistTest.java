/*
 * Robolectric tests of the Sony playlist screens, reached from the main window's Sony entry:
 * category list, sub-list and playlist, where playing a track needs a signed-in member. The base
 * class starts a fresh server and clears the user and player before each test, so every test
 * starts signed out with nothing playing.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.Activity3.LoginActivity;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.online.sony.SonyAudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.sony.SonyCatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class SonyPlaylistTest extends SonyScreens {
    @Test
    public void categoryOpensSubListThenPlaylistThatPlaysOnlyForASignedInMember() throws Exception {
        // Picks entry 1 of the Sony dialog, which opens the playlist categories.
        SonyPlayListCategoryActivity categories = SonyScreens.openFromMain(SonyPlayListCategoryActivity.class, 1);
        SonyScreens.assertPlayBarAtBottom(categories);
        ListView groups = categories.findViewById(R.id.list_view);
        SonyScreens.awaitRows(groups, 1);
        // Clicks the category by its text found anywhere in the list's view tree.
        SonyScreens.findText(groups, "放松").performClick();

        SonyPlayListSubListActivity subList = SonyScreens.follow(categories, SonyPlayListSubListActivity.class);
        ListView playlists = subList.findViewById(R.id.sony_sub_list);
        SonyScreens.awaitRows(playlists, 1);
        SonyScreens.tapRow(playlists, 0);

        SonyTrackListForPlaylistActivity playlist = SonyScreens.follow(subList, SonyTrackListForPlaylistActivity.class);
        ListView tracks = playlist.findViewById(R.id.track_list);
        SonyScreens.awaitRows(tracks, 3);
        SonyScreens.tapRow(tracks, 1);
        // With no user signed in, tapping a track opens the login screen instead of playing.
        LoginActivity login = SonyScreens.follow(playlist, LoginActivity.class);
        assertNull(SmartPlayer.getInstance().getCurrentPlayingAudioInfo());

        ((EditText) login.findViewById(R.id.login_email)).setText("listener@example.org");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishing means the sign-in has succeeded.
        SonyScreens.await(login::isFinishing);
        SonyScreens.tapRow(tracks, 2);
        // A signed-in user who is not a member gets this toast, and nothing is played.
        SonyScreens.await(() -> "未开通会员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SmartPlayer.getInstance().getCurrentPlayingAudioInfo());

        // Once the server reports a membership, playing all starts the playlist's first track,
        // 1003.
        server.setVip("listener@example.org", 30, "索尼精选会员", 2030, 1, 1);
        playlist.findViewById(R.id.btn_play_all).performClick();
        SonyScreens.await(() -> SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != null);
        assertEquals("1003", ((SonyAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id);
    }

    @Test
    public void aTrackThatFailedItsCheckIsCheckedAgainOnTheNextTap() {
        // Builds the playlist screen directly for playlist 501, without going through the main
        // window.
        SonyTrackListForPlaylistActivity playlist = org.robolectric.Robolectric.buildActivity(SonyTrackListForPlaylistActivity.class,
                new android.content.Intent().putExtra("id", "501")).setup().get();
        ListView tracks = playlist.findViewById(R.id.track_list);
        SonyScreens.awaitRows(tracks, 3);
        // Signs in as a non-member, so the first tap fails the membership check.
        SonyScreens.signIn(server, false);
        SonyScreens.tapRow(tracks, 2);
        SonyScreens.await(() -> "未开通会员".equals(ShadowToast.getTextOfLatestToast()));

        server.setVip("listener@example.org", 30, "索尼精选会员", 2030, 1, 1);
        // The same row, tapped again after the membership is granted, plays track 1006, which
        // shows a failed check is not remembered.
        SonyScreens.tapRow(tracks, 2);
        SonyScreens.await(() -> SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != null);
        assertEquals("1006", ((SonyAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id);
    }

    @Test
    public void failedLoadShowsTheRetryPanelAndRetryLoads() throws Exception {
        // With the server stopped, loading fails and the retry panel shows with the progress bar
        // hidden.
        server.stop();
        SonyPlayListCategoryActivity categories = SonyScreens.openFromMain(SonyPlayListCategoryActivity.class, 1);
        SonyScreens.await(() -> categories.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, categories.findViewById(R.id.list_progress_bar).getVisibility());

        // The field is reassigned, so the base class's `@After` stops this new server.
        server = new SonyCatalogueServer().start();
        categories.findViewById(R.id.retry).performClick();
        SonyScreens.awaitRows(categories.findViewById(R.id.list_view), 1);
        assertEquals(View.GONE, categories.findViewById(R.id.empty_layout).getVisibility());
    }
}
