/*
 * Robolectric tests of the Sony ranking screens: the tabbed category screen filled from the
 * server's ranking list, and a ranking's track list, where playing needs a signed-in member. The
 * tests also cover a two-ranking list, recreating the category screen, and retrying after a failed
 * load.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.Activity3.LoginActivity;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.online.sony.SonyAudioInfo;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.sony.SonyCatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class SonyRankingTest extends SonyScreens {
    @Test
    public void rankingTabsOpenTheRankingWhoseTrackPlaysAfterTheCheck() {
        // Picks entry 2 of the Sony dialog, which opens the ranking categories.
        SonyRankingCategoryActivity rankings = SonyScreens.openFromMain(SonyRankingCategoryActivity.class, 2);
        SonyScreens.assertPlayBarAtBottom(rankings);
        TextView thirdTab = rankings.findViewById(R.id.third_Tab);
        // The third tab's label is set once the rankings have arrived.
        SonyScreens.await(() -> "爵士榜".equals(thirdTab.getText().toString()));
        // Lays out the window so the pager's pages exist before their text is searched.
        SonyScreens.layout(thirdTab);
        // The ranking is opened by clicking its name in the pager, and the track list shows the
        // same name as its title.
        SonyScreens.findText(rankings.findViewById(R.id.pager), "古典榜").performClick();

        SonyRankingTrackListActivity ranking = SonyScreens.follow(rankings, SonyRankingTrackListActivity.class);
        assertEquals("古典榜", ((TextView) ranking.findViewById(R.id.name_text)).getText().toString());
        ListView tracks = ranking.findViewById(R.id.listView);
        SonyScreens.awaitRows(tracks, 3);
        SonyScreens.tapRow(tracks, 0);
        // No user is signed in, so the first tapped track leads to the login screen and nothing
        // plays.
        SonyScreens.follow(ranking, LoginActivity.class);
        assertNull(SmartPlayer.getInstance().getCurrentPlayingAudioInfo());

        // Signed in as a member, tapping row 1 plays track 1001.
        SonyScreens.signIn(server, true);
        SonyScreens.tapRow(tracks, 1);
        SonyScreens.await(() -> SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != null);
        assertEquals("1001", ((SonyAudioInfo) SmartPlayer.getInstance().getCurrentPlayingAudioInfo()).id);
    }

    @Test
    public void twoRankingsFillTwoTabsAndTheirPagesOutliveARecreatedScreen() {
        // Removes the third ranking from the server's JSON data before the screen loads, so the
        // server returns only two.
        ReflectionHelpers.<JSONObject>getField(server, "data").getJSONArray("rankings").remove(2);
        ActivityController<SonyRankingCategoryActivity> rankings = Robolectric.buildActivity(SonyRankingCategoryActivity.class).setup();
        TextView secondTab = rankings.get().findViewById(R.id.second_Tab);
        SonyScreens.await(() -> "流行榜".equals(secondTab.getText().toString()));
        // Only two rankings were returned, so the pager has two pages.
        assertEquals(2, ((ViewPager) rankings.get().findViewById(R.id.pager)).getAdapter().getCount());
        // After `recreate()` the rebuilt screen must show the ranking page again.
        rankings.recreate();
        SonyScreens.await(() -> SonyScreens.findText(rankings.get().findViewById(R.id.pager), "流行榜") != null);
    }

    @Test
    public void failedLoadShowsTheRetryPanelAndRetryLoads() throws Exception {
        // With the server stopped, the load fails and the retry panel shows; after a new server is
        // started, retry fills the tabs and hides the panel.
        server.stop();
        SonyRankingCategoryActivity rankings = SonyScreens.openFromMain(SonyRankingCategoryActivity.class, 2);
        SonyScreens.await(() -> rankings.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        server = new SonyCatalogueServer().start();
        rankings.findViewById(R.id.retry).performClick();
        TextView thirdTab = rankings.findViewById(R.id.third_Tab);
        SonyScreens.await(() -> "爵士榜".equals(thirdTab.getText().toString()));
        assertEquals(View.GONE, rankings.findViewById(R.id.empty_layout).getVisibility());
    }
}
