/*
 * Checks catalogue requests and account data through the managers against a catalogue server that
 * is started and stopped around each test. Listeners and callbacks append what they receive to
 * heard, and awaitHeard idles the main looper until the list reaches a given size. Entries are
 * then read by index, or removed by the helpers that wait for them, so each count passed to
 * awaitHeard depends on what earlier steps left in the list.
 */
package com.zalvira.music.smartplayer.online.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.online.sony.CouponBean;
import com.zalvira.music.online.sony.SonyUserVipData;
import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.user.Call;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.sony.SonyCatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class SonyManagerTest {

    private SonyCatalogueServer server;
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new SonyCatalogueServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void albumListIsFilteredPagedAndHeardOnTheMainThread() {
        // The arguments are passed on as given, and the checks below expect one album on a single
        // page.
        SonyManager.getInstance().requestAlbumList("S", "", "", "1", "", null, null, null, null, 1, 1, listener());

        // onLoad is checked before any waiting, so requestAlbumList must report it synchronously.
        assertEquals("onLoad", heard.get(0));
        // Waiting for two entries is enough, because onSuccess adds four entries in one call, so
        // indices 1 to 4 are all present.
        awaitHeard(2);
        List<SonyAlbumInfoBean> albums = (List<SonyAlbumInfoBean>) heard.get(1);
        SonyPagination pagination = (SonyPagination) heard.get(2);
        assertEquals("Four Seasons", albums.get(0).getName());
        assertEquals(1, albums.size());
        assertEquals(1, pagination.getPages());
        assertEquals(true, heard.get(3));
        // The thread recorded in onSuccess must be the main looper's thread, so results are
        // delivered on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), heard.get(4));
    }

    @Test
    public void albumTracksComeAsAPlaylistAndAFailureCarriesTheReasonAsJson() {
        SonyManager.RequestTrackListListener listener = new SonyManager.RequestTrackListListener() {
            public void onLoad() {
            }

            public void onSuccess(SimpleOnlinePlaylist playlist) {
                heard.add(playlist);
            }

            public void onFail(Throwable throwable) {
                // The failure message is JSON, and only its result field is kept.
                heard.add(JSON.parseObject(throwable.getMessage()).getString("result"));
            }
        };
        SonyManager.getInstance().requestTrackList("album", "102", listener);
        awaitHeard(1);
        SonyAlbumListBean album = (SonyAlbumListBean) heard.get(0);
        assertEquals(2, album.getSize());
        assertEquals("Blue Quartet", ((SonyAudioInfoBean) album.getItem(1)).getArtist());

        // The second answer is appended after the first, so waiting for a size of 2 waits for it.
        SonyManager.getInstance().requestTrackList("album", "999", listener);
        awaitHeard(2);
        assertEquals("no such item: 999", heard.get(1));
    }

    @Test
    public void signedInUserIsNoMemberAndHasNoCouponsUntilTheServerSaysSo() {
        Call<HibyUser> login = UserManager.getInstance().login("listener@example.org", "secret");
        // Reads the request URL by reflection to check that the password is not part of it.
        assertFalse(ReflectionHelpers.<String>getField(login, "url").contains("secret"));
        HibyUser user = await(login);
        // The user returned by login also becomes the manager's active user.
        assertEquals(user, UserManager.getInstance().currentActiveUser());

        SonyUserVipData vip = awaitVip(user);
        // Before the server sets anything, the member data reports zero days remaining.
        assertEquals(0, vip.getRemainingDays());
        assertEquals("4321", vip.getPhoneTailNo());

        server.setVip("listener@example.org", 30, "Gold", 2030, 1, 31);
        server.addCoupon("listener@example.org", JSON.parseObject("{\"id\":9,\"type\":\"A\",\"albumId\":101,\"discount\":0}"));
        assertEquals(30, awaitVip(user).getRemainingDays());
        // Refreshing also updates the member data stored on the user, which is read back here.
        assertEquals(2030, user.getSonyUserVipData().getEndDate().getYear());
        List<CouponBean> coupons = await(UserManager.getInstance().findUserCoupons());
        assertEquals(9, coupons.get(0).getId());
        // findUserCoupons also keeps the list on the manager.
        assertEquals(coupons, UserManager.getInstance().getCouponBeanList());
    }

    private SonyUserVipData awaitVip(HibyUser user) {
        user.updateSonyVipData(callback());
        awaitHeard(1);
        // Removing the entry empties heard again, so the next awaitHeard(1) waits for a fresh
        // answer.
        return (SonyUserVipData) heard.remove(0);
    }

    private <T> T await(Call<T> call) {
        call.call(callback());
        awaitHeard(1);
        return (T) heard.remove(0);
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

    private SonyManager.RequestListListener listener() {
        return new SonyManager.RequestListListener() {
            public void onLoad() {
                heard.add("onLoad");
            }

            public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                heard.add(data);
                heard.add(pagination);
                heard.add(isLastPage);
                heard.add(Thread.currentThread());
            }

            public void onFail(String message) {
                heard.add(message);
            }
        };
    }

    private void awaitHeard(int count) {
        // Stops at the five-second limit without failing; the caller's later reads then fail if
        // the entries never came.
        for (long end = System.currentTimeMillis() + 5000; heard.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
