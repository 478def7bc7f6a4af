/*
 * Walks the VIP info screen through a signed-out visit, a signed-in visit and logout, using the
 * SonyScreens helpers and the inherited server. Signed out, opening the screen from main entry 5
 * starts LoginActivity and finishes the screen. Before the second visit, a cached list holding
 * only one tier is planted, so the second tab's label can only come from the server's reply. The
 * test then checks the grade text, the masked account, where both redeem buttons lead, and that
 * logout finishes the screen.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.Activity3.LoginActivity;
import com.zalvira.music.Activity.Activity3.SonyVipRedeemActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyDownloadRedeemActivity;
import com.zalvira.music.smartplayer.online.sony.LruJsonCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SonyVipTest extends SonyScreens {
    @Test
    public void vipPageAsksToSignInThenShowsAccountTiersRedeemAndLogsOut() {
        SonyVipInfoActivity signedOut = SonyScreens.openFromMain(SonyVipInfoActivity.class, 5);
        SonyScreens.follow(signedOut, LoginActivity.class);
        assertTrue(signedOut.isFinishing());

        // signIn runs before the second open so that the screen loads account data instead of
        // sending the user to LoginActivity again.
        SonyScreens.signIn(server, false);
        // A cached list of one tier builds no pages; the server's two tiers must build them.
        LruJsonCache.get(signedOut).put("sonyVipInfo", "[{\"name\":\"精选会员\",\"price\":15.0}]");
        SonyVipInfoActivity vip = SonyScreens.openFromMain(SonyVipInfoActivity.class, 5);
        TextView grade = vip.findViewById(R.id.tv_user_grade);
        // The grade and tab labels arrive asynchronously, so they are polled with await instead of
        // being read right after setup.
        SonyScreens.await(() -> "未开通会员".equals(grade.getText().toString()));
        assertEquals("1******4321", ((TextView) vip.findViewById(R.id.tv_user)).getText().toString());
        TextView secondTab = vip.findViewById(R.id.vip_second_tab);
        SonyScreens.await(() -> "高级会员".equals(secondTab.getText().toString()));

        vip.findViewById(R.id.tv_redeem_can).performClick();
        SonyScreens.await(() -> shadowOf(vip).peekNextStartedActivity() != null);
        Intent redeem = shadowOf(vip).getNextStartedActivity();
        assertEquals(SonyVipRedeemActivity.class.getName(), redeem.getComponent().getClassName());
        // The redeem screen receives the signed-in token as its Authorization extra.
        assertEquals("token-listener@example.org", redeem.getStringExtra("Authorization"));
        vip.findViewById(R.id.tv_download_redeem).performClick();
        SonyScreens.follow(vip, SonyDownloadRedeemActivity.class);

        vip.findViewById(R.id.logout_text_view).performClick();
        SonyScreens.await(vip::isFinishing);
    }
}
