/*
 * Exercises the download mall through the real managers against a catalogue server started before
 * each test and stopped after it: sign-in, album lookup, paying for an album or for tracks,
 * coupons from redeem codes, paid-music listings and track downloads. Each asynchronous answer
 * from a callback or listener is appended to heard, and awaitHeard idles the main looper until an
 * entry arrives, then removes the oldest one, so each request must be followed by exactly one
 * wait. Payment results arrive instead as a sticky EventBus event, which payResult polls for and
 * removes.
 */
package com.zalvira.music.smartplayer.online.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.dingfang.OnlineDownLoadSong;
import com.zalvira.music.online.sony.CouponBean;
import com.zalvira.music.smartplayer.event.PayResultEvent;
import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPaidMusic;
import com.zalvira.music.smartplayer.user.Call;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.tools.HibyPayTool;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.sony.SonyCatalogueServer;

/** The download mall's client jobs against the stand-in server: orders, payment, coupons, redeem codes, downloads. */
@RunWith(RobolectricTestRunner.class)
public class SonyMallTest {

    private static final String EMAIL = "listener@example.org";
    private SonyCatalogueServer server;
    private Activity activity;
    /**
     * A first-in, first-out queue of results and errors, taken from the front so answers are
     * consumed in the order they arrived.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = new SonyCatalogueServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The login answer is consumed here, so it does not sit at the front of heard when a
        // test's first wait runs.
        heard(UserManager.getInstance().login(EMAIL, "secret"));
        // Clears any coupon chosen in an earlier test, because the pay tool comes from a shared
        // getInstance.
        HibyPayTool.getInstance().setSonyDownloadCoupon(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unpaidOrderStaysUnpaidUntilPaidThenIsListedAndItsTracksDownload() {
        SonyAlbumListBean album = album("104");
        List<SonyAudioInfoBean> firstTrack = album.getTrackList().subList(0, 1);
        HibyPayTool.getInstance().requestSonyHiresDownMallAlbumPay(activity, album);
        // An order is placed but not paid, so the result event reports failure and the paid list
        // stays empty.
        assertFalse(payResult().paySuccess());
        assertTrue(paidMusics().isEmpty());
        SonyDownManager.getInstance().download(firstTrack, callback());
        // Downloading a track that has not been bought fails with a message that ends in the
        // track's id.
        assertEquals("not purchased: 1007", ((Throwable) awaitHeard()).getMessage());

        server.markOrdersPaid(EMAIL);
        SonyPaidMusic paid = paidMusics().get(0);
        assertEquals("A", paid.getGoodType());
        assertEquals(2, paid.getPaidTraksCount());
        // The album field holds a JSON string, which is parsed here to read its id.
        assertEquals("104", JSON.parseObject(paid.getAlbum()).getString("id"));
        SonyDownManager.getInstance().download(firstTrack, callback());
        assertEquals(firstTrack.get(0), awaitHeard());
        // More than the 44 header bytes means the file holds sample data as well.
        assertTrue(new File(OnlineDownLoadSong.getDownloadPath(activity), "Neon.wav").length() > 44);
        // the manager is one for the whole run: the track just downloaded comes last
        List<SonyAudioInfoBean> cached = SonyDownManager.getInstance().getCacheDownloadList();
        assertEquals("1007", cached.get(cached.size() - 1).getId());
    }

    @Test
    public void redeemCodeGivesACouponThatPaysOnlyForItsOwnTrack() {
        // The server does not know this code, so the answer is an error whose message is checked.
        assertEquals("invalid redeem code", ((Throwable) heard(UserManager.getInstance().updateDownloadCouponRedeem("ABCDEFGHIJKLMN"))).getMessage());
        // Registers a code for this account whose coupon has type T and names one music id.
        server.addRedeemCode(EMAIL, "ZXCVBNMASDFGHJ", JSON.parseObject("{\"id\":5,\"type\":\"T\",\"musicId\":1006,\"discount\":0}"));
        assertEquals(true, heard(UserManager.getInstance().updateDownloadCouponRedeem("ZXCVBNMASDFGHJ")));
        // The cast relies on findUserCoupons answering with a list of coupons; the first one is
        // the coupon just redeemed.
        CouponBean coupon = ((List<CouponBean>) heard(UserManager.getInstance().findUserCoupons())).get(0);
        SonyAudioInfoBean romance = album("103").getTrackList().get(0);
        SonyAudioInfoBean neon = album("104").getTrackList().get(0);

        // The coupon goes to its own track, second in the order; the other track still costs.
        HibyPayTool.getInstance().setSonyDownloadCoupon(Collections.singletonList(new HibyPayTool.CheckCoupon(coupon, 0, 0)));
        HibyPayTool.getInstance().requestSonyHiresDownMallTrackListPay(activity, Arrays.asList(neon, romance));
        assertFalse(payResult().paySuccess());
        // The failure must not come from the coupon being refused as not applicable.
        assertNotEquals("coupon does not apply: 5", ShadowToast.getTextOfLatestToast());
        // Paying for the coupon's own track on its own succeeds.
        HibyPayTool.getInstance().requestSonyHiresDownMallTrackListPay(activity, Collections.singletonList(romance));
        assertTrue(payResult().paySuccess());
        assertEquals("T", paidMusics().get(0).getGoodType());
        // The coupon is used up, so the account has none left.
        assertTrue(((List<?>) heard(UserManager.getInstance().findUserCoupons())).isEmpty());
    }

    private SonyAlbumListBean album(String id) {
        // Asks for an album's tracks and returns the answer cast to the album bean; if the request
        // fails, a Throwable is heard and the cast throws.
        SonyManager.getInstance().requestTrackList("album", id, new SonyManager.RequestTrackListListener() {
            public void onLoad() {
            }

            public void onSuccess(SimpleOnlinePlaylist playlist) {
                heard.add(playlist);
            }

            public void onFail(Throwable throwable) {
                heard.add(throwable);
            }
        });
        return (SonyAlbumListBean) awaitHeard();
    }

    private List<SonyPaidMusic> paidMusics() {
        // The token comes from the signed-in user, so signIn must have run first.
        SonyManager.getInstance().getPaidMusicsNoDecrypt(EMAIL, "4321", 0, 10,
                UserManager.getInstance().currentActiveUser().token(), new SonyManager.RequestListListener() {
                    public void onLoad() {
                    }

                    public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                        heard.add(data);
                    }

                    public void onFail(String message) {
                        heard.add(message);
                    }
                });
        return (List<SonyPaidMusic>) awaitHeard();
    }

    private PayResultEvent payResult() {
        // Polls for up to five seconds, idling the main looper so posted work can publish the
        // event.
        for (long end = System.currentTimeMillis() + 5000; EventBus.getDefault().getStickyEvent(PayResultEvent.class) == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removing the sticky event makes the next call wait for a new result instead of reading
        // this one again; after a timeout this returns null.
        return EventBus.getDefault().removeStickyEvent(PayResultEvent.class);
    }

    private Object heard(Call<?> call) {
        // Passing the callback from callback() means the answer, or its error, lands in heard.
        call.call(callback());
        return awaitHeard();
    }

    private <T> Callback<T> callback() {
        return new Callback<T>() {
            public void onSuccess(T result) {
                heard.add(result);
            }

            public void onError(Throwable throwable) {
                heard.add(throwable);
            }
        };
    }

    private Object awaitHeard() {
        for (long end = System.currentTimeMillis() + 5000; heard.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding gives background threads a turn between idles.
            Thread.yield();
        }
        // If nothing arrived within five seconds, remove(0) throws IndexOutOfBoundsException.
        return heard.remove(0);
    }
}
