package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smartinterview.my.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.online.sony.SonyAudioInfo;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SonyAlbumTest extends SonyScreens {
    @Test
    public void categoryListsAlbumsFilteredByGenreAndDrawer() {
        SonyAlbumCategoryActivity categories = SonyScreens.openFromMain(SonyAlbumCategoryActivity.class, 0);
        TextView thirdTab = categories.findViewById(R.id.third_tab);
        SonyScreens.await(() -> "流行".equals(thirdTab.getText().toString()));
        SonyScreens.layout(thirdTab);
        ListView subCategories = (ListView) SonyScreens.findText(categories.findViewById(R.id.view_pager), "全部").getParent();
        SonyScreens.tapRow(subCategories, 0);

        SonyAlbumListActivity albums = SonyScreens.follow(categories, SonyAlbumListActivity.class);
        assertEquals("古典/全部", ((TextView) albums.findViewById(R.id.title_view)).getText().toString());
        ListView list = albums.findViewById(R.id.album_list_view);
        SonyScreens.awaitRows(list, 1);
        assertEquals(1, list.getAdapter().getCount());

        albums.findViewById(R.id.filter_flag_layout).performClick();
        GridView tags = albums.findViewById(R.id.filter_grid_two);
        SonyScreens.tapRow(tags, 2);
        albums.findViewById(R.id.confirm_button).performClick();
        SonyScreens.await(() -> list.getAdapter().getCount() == 0);

        tags.performItemClick(null, 1, 1);
        albums.findViewById(R.id.confirm_button).performClick();
        SonyScreens.awaitRows(list, 1);
        albums.findViewById(R.id.category_layout).performClick();
        SonyScreens.pickInDialog(2);
        SonyScreens.await(() -> "爵士".equals(((TextView) albums.findViewById(R.id.category_text)).getText().toString())
                && list.getAdapter().getCount() == 0);

        albums.findViewById(R.id.category_layout).performClick();
        SonyScreens.pickInDialog(0);
        SonyScreens.awaitRows(list, 1);
        SonyScreens.tapRow(list, 0);
        assertEquals("101", shadowOf(albums).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void albumListLoadsTheCategorysFurtherPages() {
        SonyAlbumListActivity albums = org.robolectric.Robolectric.buildActivity(SonyAlbumListActivity.class, new Intent()
                .putExtra("categoryId", "30").putExtra("albumSubId", "").putExtra("name", "流行/全部")).setup().get();
        ListView list = albums.findViewById(R.id.album_list_view);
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

        SonyScreens.signIn(server, false);
        tracks.findViewHolderForAdapterPosition(2).itemView.performClick();
        SonyScreens.await(() -> "未开通会员".equals(ShadowToast.getTextOfLatestToast()));
        server.setVip("listener@example.org", 30, "索尼精选会员", 2030, 1, 1);
        tracks.findViewHolderForAdapterPosition(1).itemView.performClick();
        SonyScreens.await(() -> SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != null);
        assertEquals("1002", ((SonyAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id);

        assertEquals("com.zalvira.music.Activity.AudioPlayActivity", shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        album.findViewById(R.id.id_action_share).performClick();
        SonyScreens.await(() -> shadowOf(album).peekNextStartedActivity() != null);
        Intent share = shadowOf(album).getNextStartedActivity();
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(true, text.startsWith("Four Seasons") && text.endsWith("/share/album/101"));

        album.findViewById(R.id.id_action_play).performClick();
        SonyScreens.await(() -> "1001".equals(((SonyAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id));
    }
}
