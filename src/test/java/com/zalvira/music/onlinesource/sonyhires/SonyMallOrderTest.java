/*
 * Robolectric tests of the Sony download mall's purchase path: the album page, order screen,
 * coupon picker, payment, purchased list, track download, download manager and redeem codes, each
 * checked through the screens' views. Every test starts its own catalogue server and signs the
 * test user in before it runs, and the server's per-user coupons, paid music and redeem codes are
 * seeded before the screen opens. Screens reached by a tap are built with the shared `follow`
 * helper from the intent the previous screen started. Waiting is done by polling with
 * `await`/`awaitRows`, or with `settle` where nothing can be polled.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static com.zalvira.music.onlinesource.sonyhires.SonyMallListsTest.tap;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.await;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.awaitRows;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.follow;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.layout;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.smartinterview.my.R;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyDownloadManagerActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyDownloadRedeemActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyMallEvent;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyOrderCouponMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyOrderDetailsMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyPurchasedMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyTrackListForAlbumDownloadActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyTrackListForAlbumMallActivity;
import com.zalvira.music.smartplayer.online.sony.SonyDownManager;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.tools.HibyPayTool;
import com.zalvira.music.ui.dialog.MessageDialog;
import com.zalvira.music.ui.widgets.UserInfoItem3;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import stubs.sony.SonyCatalogueServer;

/** The download mall's purchase: album page, order, coupons, payment, purchased music, downloads, redeem codes. */
@RunWith(RobolectricTestRunner.class)
public class SonyMallOrderTest {
    /**
     * Account used both to sign in and as the key under which the server stores this user's
     * coupons, paid music, orders and redeem codes.
     */
    private static final String EMAIL = "listener@example.org";
    /**
     * A new server is started before each test and stopped after it, so seeded data never carries
     * over between tests.
     */
    private SonyCatalogueServer server;

    /**
     * Runs before every test, so each test begins with the server up and a user signed in; only
     * the signed-out test undoes this.
     */
    @Before
    public void signIn() throws Exception {
        server = new SonyCatalogueServer().start();
        // The callback ignores both outcomes; success is detected instead by polling for the
        // active user below, which fails the test on timeout.
        UserManager.getInstance().login(EMAIL, "secret").call(new Callback<HibyUser>() {
            public void onSuccess(HibyUser user) {
            }

            public void onError(Throwable throwable) {
            }
        });
        await(() -> UserManager.getInstance().currentActiveUser() != null);
    }

    @After
    public void stopServer() {
        server.stop();
        // The screens stay registered; the next test starts with a new bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void albumPageBuysTheTickedTracksOrTheWholeAlbum() {
        // `start` puts "id" in as a String extra, so the page loads album 101 from the server.
        SonyTrackListForAlbumMallActivity page = start(SonyTrackListForAlbumMallActivity.class, "id", "101").get();
        RecyclerView tracks = page.findViewById(R.id.album_rv_track_list);
        // The track adapter is filled from the server's reply on another thread, so the test polls
        // the main looper until all three rows are there.
        await(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 3);
        assertEquals("FLAC | 24bit/192kHz", text(page, R.id.album_tv_format));
        assertEquals("专辑价格:¥30.0", text(page, R.id.album_tv_price));
        // Waits until exactly one child view has been added to the icon row, so the page's loading
        // has finished before tracks are ticked.
        await(() -> ((ViewGroup) page.findViewById(R.id.ll_icon)).getChildCount() == 1);
        // Measuring and laying out the window at 480x1600 makes the RecyclerView bind its rows;
        // without it `findViewHolderForAdapterPosition` would return null.
        layout(tracks);
        // Ticks the third and then the first track; the summary line then counts two tracks and
        // their combined price.
        tracks.findViewHolderForAdapterPosition(2).itemView.performClick();
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("已选择2首 共计：¥10.0", text(page, R.id.textSelectedTracks));

        // The download button orders only the ticked tracks, so the order screen counts two single
        // tracks and lists the first of them.
        tap(page.findViewById(R.id.album_download));
        SonyOrderDetailsMallActivity order = follow(page, SonyOrderDetailsMallActivity.class);
        assertEquals("2首单曲", text(order, R.id.tv_sony_order_details_mall_num));
        // Calls `getView(0, ...)` on the adapter directly, so the row is read without laying out
        // the order list.
        assertEquals("Autumn", ((TextView) ((ListView) order.findViewById(R.id.lv_sony_order_details_mall)).getAdapter()
                .getView(0, null, null).findViewById(R.id.item_sony_order_details_mall_track_name)).getText().toString());
        // Takes the first order screen off the default bus, so it is no longer subscribed when the
        // whole-album order screen is built.
        EventBus.getDefault().unregister(order);
        // The buy button orders the whole album regardless of the ticks, so the new order screen
        // counts one album.
        tap(page.findViewById(R.id.album_buy));
        assertEquals("1个专辑", text(follow(page, SonyOrderDetailsMallActivity.class), R.id.tv_sony_order_details_mall_num));
    }

    @Test
    public void exclusiveAlbumIsExchangedForItsFreeCoupon() {
        // Lists resource 103 with type 1 in the shared preference read for exclusive resources, so
        // the page treats album 103 as exclusive.
        ShareprefenceTool.getInstance().setStringSharedPreference("ExclusiveResource", "[{resourceId:'103',type:1}]",
                RuntimeEnvironment.getApplication());
        // A zero-discount album coupon for album 103 gives the page something to exchange the
        // album with.
        server.addCoupon(EMAIL, JSON.parseObject("{id:3,type:'A',albumId:103,discount:0,title:'独家兑换'}"));
        SonyTrackListForAlbumMallActivity page = start(SonyTrackListForAlbumMallActivity.class, "id", "103").get();
        // For an exclusive album the buy button is relabelled to the exchange text and the price
        // field shows the exclusive label instead of a price.
        await(() -> page.findViewById(R.id.album_buy).getVisibility() == View.VISIBLE && text(page, R.id.album_buy).equals("兑换专辑"));
        assertEquals("独家资源", text(page, R.id.album_tv_price));
        // Tapping opens a confirmation dialog; pressing its OK button triggers the exchange, and
        // the test waits for the success toast.
        tap(page.findViewById(R.id.album_buy));
        ((MessageDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        await(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void orderStaysUnpaidWithoutACouponAndAFreeCouponPaysItThenOpensPurchased() {
        // Seeds a zero-discount coupon for album 104, which the order screen offers but does not
        // apply by itself.
        server.addCoupon(EMAIL, JSON.parseObject("{id:9,type:'A',albumId:104,discount:0,title:'免费专辑'}"));
        SonyTrackListForAlbumMallActivity page = start(SonyTrackListForAlbumMallActivity.class, "id", "104").get();
        // Waits for the title, not only the button, so the album has loaded before it is bought.
        await(() -> page.findViewById(R.id.album_buy).getVisibility() == View.VISIBLE && text(page, R.id.album_tv_title).equals("City Lights"));
        tap(page.findViewById(R.id.album_buy));
        // The order screen is built by hand rather than with `follow` so the controller is kept;
        // the test pauses and resumes it later.
        Intent intent = shadowOf(page).getNextStartedActivity();
        ActivityController<SonyOrderDetailsMallActivity> controller = Robolectric.buildActivity(SonyOrderDetailsMallActivity.class, intent).setup();
        SonyOrderDetailsMallActivity order = controller.get();
        UserInfoItem3 couponItem = order.findViewById(R.id.item_sony_order_details_mall_coupon);
        // The coupon row is enabled and shows the unused label once the server's coupon list has
        // arrived.
        await(() -> couponItem.isEnabled() && SonyScreens.findText(couponItem, "未使用") != null);
        // Paying with no coupon chosen must not bring up the confirmation dialog, so the order
        // stays unpaid.
        tap(order.findViewById(R.id.btn_sony_details_mall_pay));
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);

        tap(couponItem);
        // The picker screen opens from the coupon row; clicking flat position 1 of its expandable
        // list and confirming stores the chosen coupon in the `HibyPayTool` singleton.
        SonyOrderCouponMallActivity coupons = follow(order, SonyOrderCouponMallActivity.class);
        ExpandableListView list = coupons.findViewById(R.id.expandableListView);
        list.performItemClick(null, 1, 0);
        tap(coupons.findViewById(R.id.confirmButton));
        assertEquals(9, HibyPayTool.getInstance().getSonyDownloadCoupon().get(0).getCouponBean().getId());
        // Pausing and resuming the order screen makes it read the chosen coupon again, which
        // brings the amount to pay down to 0.0.
        controller.pause().resume();
        assertEquals("实付:¥0.0", text(order, R.id.tv_sony_order_details_mall_pay));
        // With the free coupon the payment goes through; confirming the dialog opens the purchased
        // list with its "update" flag set to true.
        tap(order.findViewById(R.id.btn_sony_details_mall_pay));
        settle();
        ((MessageDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        assertTrue(follow(order, SonyPurchasedMallActivity.class).getIntent().getBooleanExtra("update", false));
    }

    @Test
    public void purchasedListPagesAndDownloadsTheTickedTracksOfAnAlbum() {
        String album = "{id:'103',name:'Romances',artist:'A',icons:{large:'',normal:''},trackList:[{id:'1006',duration:'00:06:50'}]}";
        // Eleven paid-album records, plus the order paid below, make twelve entries in the
        // purchased list.
        for (int i = 0; i < 11; i++) {
            server.addPaidMusic(EMAIL, JSON.parseObject("{goodType:'T',paidTraksCount:1,acquistionTime:'2026'}").fluentPut("album", album));
        }
        // Clears any coupon left in the `HibyPayTool` singleton, so the album order below is
        // placed without one.
        HibyPayTool.getInstance().setSonyDownloadCoupon(null);
        // Places an album order for 104 from a bare Activity; the sticky PayResultEvent shows the
        // request has finished, and only then is the order marked paid on the server.
        HibyPayTool.getInstance().requestSonyHiresDownMallAlbumPay(Robolectric.buildActivity(Activity.class).get(),
                JSON.parseObject("{id:'104'}", com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean.class));
        await(() -> EventBus.getDefault().getStickyEvent(com.zalvira.music.smartplayer.event.PayResultEvent.class) != null);
        server.markOrdersPaid(EMAIL);

        // Any "update" key is put in as a boolean true, whatever value is passed.
        SonyPurchasedMallActivity purchased = start(SonyPurchasedMallActivity.class, "update", "").get();
        ListView rows = purchased.findViewById(R.id.listView_purchased_mall);
        // Waits until at least twelve rows are loaded, which needs more than the eleven seeded
        // records.
        awaitRows(rows, 12);
        tap(null);
        // Row 11 is the twelfth row; it opens that album's downloadable track list.
        tapRow(rows, 11);
        SonyTrackListForAlbumDownloadActivity download = follow(purchased, SonyTrackListForAlbumDownloadActivity.class);
        RecyclerView tracks = download.findViewById(R.id.trackListRecyclerView);
        assertEquals(2, tracks.getAdapter().getItemCount());
        layout(tracks);
        // Ticking one track shows the select-all bar, and the download button then queues the
        // ticked track, whose id is checked in the download manager's cache.
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, download.findViewById(R.id.rl_selectAll_layout).getVisibility());
        tap(download.findViewById(R.id.bt_download));
        await(() -> !SonyDownManager.getInstance().getCacheDownloadList().isEmpty());
        assertEquals("1007", SonyDownManager.getInstance().getCacheDownloadList().get(0).getId());

        // The download manager lists the queued track as "artist - album".
        tap(download.findViewById(R.id.bt_downloadManager));
        SonyDownloadManagerActivity manager = follow(download, SonyDownloadManagerActivity.class);
        ListView downloads = manager.findViewById(R.id.listView);
        awaitRows(downloads, 1);
        assertEquals("Neon - City Lights", downloads.getAdapter().getItem(0));
    }

    @Test
    public void purchasedListOpensWithNoUserSignedIn() {
        // Nulling the `UserManager` singleton leaves no active user; the purchased screen must
        // still open and hide its progress bar.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);  // signed out
        SonyPurchasedMallActivity purchased = start(SonyPurchasedMallActivity.class, "update", "").get();
        assertEquals(View.GONE, purchased.findViewById(R.id.progressbar_purchased_mall).getVisibility());
    }

    @Test
    public void redeemCodeRefusesAWrongCodeAndItsCouponOpensTheTrackAlbum() {
        // A redeem code that yields a zero-discount single-track coupon for track 1006.
        server.addRedeemCode(EMAIL, "ZXCVBNMASDFGHJ", JSON.parseObject("{id:5,type:'T',musicId:1006,discount:0,title:'单曲券'}"));
        SonyDownloadRedeemActivity redeem = start(SonyDownloadRedeemActivity.class, "", "").get();
        // The empty label shows once the first coupon list load finds nothing.
        await(() -> redeem.findViewById(R.id.tv_list_empty).getVisibility() == View.VISIBLE);  // no coupons yet
        EditText code = redeem.findViewById(R.id.edit_code);
        code.setText("ZXCVBNMASDFGHJ");
        // The right code adds its coupon, and the reloaded list shows one row.
        tap(redeem.findViewById(R.id.btn_redeem));
        ListView coupons = redeem.findViewById(R.id.list_coupons);
        awaitRows(coupons, 1);
        // An unknown code gives the failure toast and leaves the earlier coupon in the list.
        code.setText("ABCDEFGHIJKLMN");
        tap(redeem.findViewById(R.id.btn_redeem));
        await(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));
        // the coupon list's reloads run in parallel: the list ends shown
        await(() -> redeem.findViewById(R.id.tv_list_empty).getVisibility() == View.GONE);
        // Tapping the track coupon opens the mall album page with album 103 as "id" and track 1006
        // as "tracks".
        tapRow(coupons, 0);
        await(() -> shadowOf(redeem).peekNextStartedActivity() != null);
        Intent album = follow(redeem, SonyTrackListForAlbumMallActivity.class).getIntent();
        assertEquals("103", album.getStringExtra("id"));
        assertEquals("1006", album.getStringExtra("tracks"));
    }

    /**
     * Builds and sets up the activity with one extra. For example, `start(X, "id", "101")` puts
     * the String "101", while `start(X, "update", "")` puts the boolean true.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key.equals("update")) {
            intent.putExtra(key, true);
        } else {
            intent.putExtra(key, value);
        }
        // `setup()` takes the activity through create, start and resume, so its views exist and
        // its first requests have been sent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the server answer and the screens' delayed steps run. */
    private static void settle() {
        // Thirty rounds, each advancing the main looper by 100 ms of virtual time and sleeping 20
        // ms of real time: about 3 s virtual and 0.6 s real. This is for steps where no view
        // change can be polled.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
