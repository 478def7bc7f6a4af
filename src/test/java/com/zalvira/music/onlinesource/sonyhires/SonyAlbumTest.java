/*
 * Robolectric tests that drive the Sony album screens against the server field inherited from
 * SonyScreens. The screens covered are the category picker leading to a filtered album list,
 * further pages of that list, the album detail page, the per-track menu and the player's previous
 * and next buttons. The detail page tests include the member check, share and play-all actions.
 * Loading is asynchronous, so each test waits on view state through SonyScreens.await instead of
 * asserting at once. Results are read from adapter counts, started intents and SmartPlayer's
 * current audio. The last two tests share the helpers fourSeasonsTracks and playing.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.Activity3.LoginActivity;
import com.zalvira.music.Activity.AudioPlayActivity;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.online.sony.SonyAudioInfo;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumInfoBean;
import com.zalvira.music.smartplayer.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SonyAlbumTest extends SonyScreens {
    @Test
    public void categoryListsAlbumsFilteredByGenreAndDrawer() {
        // The second argument chooses which main-window entry is followed; 0 leads to
        // SonyAlbumCategoryActivity, and 3 leads to the channel list in fourSeasonsTracks.
        SonyAlbumCategoryActivity categories = SonyScreens.openFromMain(SonyAlbumCategoryActivity.class, 0);
        TextView thirdTab = categories.findViewById(R.id.third_tab);
        // The third tab's text is awaited before any lookup in the pager, so the rows searched
        // below have loaded.
        SonyScreens.await(() -> "流行".equals(thirdTab.getText().toString()));
        SonyScreens.layout(thirdTab);
        // The list is found by its "全部" row and taken as that row's parent. The "古典/全部" title
        // asserted next shows that row 0 of the page in view is that entry.
        ListView subCategories = (ListView) SonyScreens.findText(categories.findViewById(R.id.view_pager), "全部").getParent();
        SonyScreens.tapRow(subCategories, 0);

        // follow hands back the activity that the category screen started, which is the album list
        // for the tapped sub-category.
        SonyAlbumListActivity albums = SonyScreens.follow(categories, SonyAlbumListActivity.class);
        assertEquals("古典/全部", ((TextView) albums.findViewById(R.id.title_view)).getText().toString());
        ListView list = albums.findViewById(R.id.album_list_view);
        SonyScreens.awaitRows(list, 1);
        // Exactly one album matches "古典/全部" before any filter is set.
        assertEquals(1, list.getAdapter().getCount());

        albums.findViewById(R.id.filter_flag_layout).performClick();
        GridView tags = albums.findViewById(R.id.filter_grid_two);
        // Tag 2 in the second filter grid, once confirmed, leaves no album, so the count is
        // awaited down to 0.
        SonyScreens.tapRow(tags, 2);
        albums.findViewById(R.id.confirm_button).performClick();
        SonyScreens.await(() -> list.getAdapter().getCount() == 0);

        // With a null view, only the grid's item listener runs, with position and id both 1; this
        // tag brings the single album back.
        tags.performItemClick(null, 1, 1);
        albums.findViewById(R.id.confirm_button).performClick();
        SonyScreens.awaitRows(list, 1);
        albums.findViewById(R.id.category_layout).performClick();
        // Entry 2 of the category dialog switches the label to "爵士", which has no album. Entry 0,
        // picked below, restores the one-row list.
        SonyScreens.pickInDialog(2);
        SonyScreens.await(() -> "爵士".equals(((TextView) albums.findViewById(R.id.category_text)).getText().toString())
                && list.getAdapter().getCount() == 0);

        albums.findViewById(R.id.category_layout).performClick();
        SonyScreens.pickInDialog(0);
        SonyScreens.awaitRows(list, 1);
        SonyScreens.tapRow(list, 0);
        // Tapping the row starts the album page with the album's id in the "id" extra; 101 is the
        // album opened directly by the detail test.
        assertEquals("101", shadowOf(albums).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void categoryPagesKeepTheirCategoryWhenTheScreenIsRecreated() {
        // setup runs create, start and resume on the category screen directly, without passing
        // through the main window.
        ActivityController<SonyAlbumCategoryActivity> categories = Robolectric.buildActivity(SonyAlbumCategoryActivity.class).setup();
        TextView thirdTab = categories.get().findViewById(R.id.third_tab);
        SonyScreens.await(() -> "流行".equals(thirdTab.getText().toString()));
        // recreate destroys and rebuilds the activity as a configuration change would.
        // categories.get() is read again afterwards to reach the new instance, whose pager must
        // still list "巴洛克".
        categories.recreate();
        SonyScreens.await(() -> SonyScreens.findText(categories.get().findViewById(R.id.view_pager), "巴洛克") != null);
    }

    @Test
    public void albumListLoadsTheCategorysFurtherPages() {
        // categoryId "30" with an empty albumSubId asks for the whole category; name is only the
        // title text.
        SonyAlbumListActivity albums = org.robolectric.Robolectric.buildActivity(SonyAlbumListActivity.class, new Intent()
                .putExtra("categoryId", "30").putExtra("albumSubId", "").putExtra("name", "流行/全部")).setup().get();
        ListView list = albums.findViewById(R.id.album_list_view);
        // The count is compared exactly. 32 rows means pages after the first were appended, and
        // item 31, the 32nd, must be "Etude 31".
        SonyScreens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 32);
        assertEquals("Etude 31", ((SonyAlbumInfoBean) list.getAdapter().getItem(31)).getName());
    }

    @Test
    public void albumDetailShowsHeaderPlaysAfterTheCheckSharesAndPlaysAll() {
        SonyTrackListForAlbumActivity album = org.robolectric.Robolectric.buildActivity(SonyTrackListForAlbumActivity.class,
                new Intent().putExtra("id", "101")).setup().get();
        RecyclerView tracks = album.findViewById(R.id.id_rv_track_list);
        SonyScreens.await(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 3);
        assertEquals("Four Seasons", ((TextView) album.findViewById(R.id.id_album_name)).getText().toString());
        assertEquals("Aria Ensemble", ((TextView) album.findViewById(R.id.id_album_author)).getText().toString());
        SonyScreens.layout(tracks);

        // Signed in with false, the tap on row 2 is refused with the "未开通会员" toast. Once setVip
        // gives the account a membership, the tap on row 1 plays track 1002.
        SonyScreens.signIn(server, false);
        tracks.findViewHolderForAdapterPosition(2).itemView.performClick();
        SonyScreens.await(() -> "未开通会员".equals(ShadowToast.getTextOfLatestToast()));
        server.setVip("listener@example.org", 30, "索尼精选会员", 2030, 1, 1);
        tracks.findViewHolderForAdapterPosition(1).itemView.performClick();
        SonyScreens.await(() -> SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != null);
        assertEquals("1002", ((SonyAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id);

        // Playing a row also starts AudioPlayActivity. getNextStartedActivity consumes that
        // intent, so the share intent is the next one peeked below.
        assertEquals("com.zalvira.music.Activity.AudioPlayActivity", shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        album.findViewById(R.id.id_action_share).performClick();
        SonyScreens.await(() -> shadowOf(album).peekNextStartedActivity() != null);
        Intent share = shadowOf(album).getNextStartedActivity();
        // The share intent wraps the real one in EXTRA_INTENT, as a chooser does. Its text must
        // begin with the album name and end with the share path for album 101.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(true, text.startsWith("Four Seasons") && text.endsWith("/share/album/101"));

        // Play-all starts from the first track, so the current audio becomes 1001 even though 1002
        // was playing.
        album.findViewById(R.id.id_action_play).performClick();
        SonyScreens.await(() -> "1001".equals(((SonyAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id));
    }

    /** The main window's Sony entry, the new-releases channel, its first album (Four Seasons, three tracks). */
    private static RecyclerView fourSeasonsTracks() {
        SonyChannelAlbumListActivity channel = SonyScreens.openFromMain(SonyChannelAlbumListActivity.class, 3);
        ListView albums = channel.findViewById(R.id.lv_albums);
        SonyScreens.awaitRows(albums, 4);
        SonyScreens.tapRow(albums, 0);
        RecyclerView tracks = SonyScreens.follow(channel, SonyTrackListForAlbumActivity.class).findViewById(R.id.id_rv_track_list);
        SonyScreens.await(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 3);
        // RecyclerView returns no holder for positions it has not bound, so the list is laid out
        // before the tests call findViewHolderForAdapterPosition.
        SonyScreens.layout(tracks);
        return tracks;
    }

    private static String playing() {
        // Returns null when nothing is playing, so a test can assertNull before any playback;
        // otherwise the current audio is cast to SonyAudioInfo to read its id.
        return SmartPlayer.getInstance().getCurrentPlayingAudioInfo() == null ? null : ((SonyAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id;
    }

    @Test
    public void trackMenuPlaysOnlyAfterTheRowsCheck() {
        RecyclerView tracks = fourSeasonsTracks();
        // Entry 0 of row 1's more-menu is the play action. Before sign-in it opens LoginActivity
        // and leaves nothing playing.
        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sony_track_more).performClick();
        SonyScreens.pickInDialog(0);
        assertEquals(LoginActivity.class.getName(), shadowOf((Activity) tracks.getContext()).getNextStartedActivity().getComponent().getClassName());
        assertNull(playing());

        SonyScreens.signIn(server, true);
        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sony_track_more).performClick();
        SonyScreens.pickInDialog(0);
        SonyScreens.await(() -> "1002".equals(playing()));
    }

    @Test
    public void previousNextAndATracksEndPlayTheTrackMovedToFromItsStream() {
        SonyScreens.signIn(server, true);
        // ORDER mode makes previous from the first track wrap to the last, 1001 to 1003. Next from
        // 1003 then wraps back to 1001.
        SmartPlayer.getInstance().setPlayMode(PlayMode.ORDER);
        RecyclerView tracks = fourSeasonsTracks();
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        SonyScreens.await(() -> "1001".equals(playing()) && PlayerManager.getInstance().isPlaying());
        AudioPlayActivity player = SonyScreens.follow((Activity) tracks.getContext(), AudioPlayActivity.class);
        player.findViewById(R.id.audio_play_previous).performClick();
        SonyScreens.await(() -> "1003".equals(playing()) && PlayerManager.getInstance().isPlaying());
        player.findViewById(R.id.audio_play_next).performClick();
        SonyScreens.await(() -> "1001".equals(playing()) && PlayerManager.getInstance().isPlaying());
        // No button is pressed here; the wait lasts until 1001 ends on its own and the player
        // moves on to 1002 in order.
        SonyScreens.await(() -> "1002".equals(playing()) && PlayerManager.getInstance().isPlaying());
    }
}
