/*
 * Shows one album from the Sony hi-res download store with its cover, price, label icons and track
 * list, and starts album purchase, coupon exchange, track ordering and sharing. Album data reaches
 * bindAlbum by two paths: a sticky SonyAlbumListBean event delivered when the activity registers
 * with EventBus, or a SonyManager request for the intent's album id that fires after the track
 * list is first laid out. bindAlbum checks a cached exclusive-resource list to decide whether the
 * album counts as bought, which turns the buy button into a coupon exchange and turns track
 * ticking off. Ticked rows are priced by updateSelection and stored in mSelectPosition, which the
 * download button reads to hand the chosen tracks to the order screen through a sticky
 * SonyMallEvent.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.online.sony.CouponBean;
import com.zalvira.music.onlinesource.sonyhires.SonyAlbumTextView;
import com.zalvira.music.onlinesource.sonyhires.uibean.SonyFullRecyclerView;
import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.DownloadAlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPaidMusic;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.smartplayer.utils.ExtraForHibyDownloader;
import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.smartplayer.utils.NameString;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.BitmapTool;
import com.zalvira.music.tools.HibyPayTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.online.sony.SonyTrackLoader;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyMallEvent;
import com.zalvira.music.onlinesource.sonyhires.downMall.TrackAdapter;
import com.zalvira.music.tools.PayHelper;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.share.ShareHelper;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.dialog.MessageDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyTrackListForAlbumMallActivity extends BaseActivity {
    private static final Logger logger = Logger.getLogger(SonyTrackListForAlbumMallActivity.class);
    public PayHelper payHelper;
    private ImageView ivBlurCover;
    private TextView textSelectedTracks;

    private ProgressBar loading;

    private ImageView ivCover;
    private TextView tvTitle;
    private TextView tvArtist;
    private TextView tvFormat;
    private TextView tvPrice;
    private TextView album_download;
    private TextView album_buy;
    private ImageButton btBack;
    private LinearLayout album_selected_container;
    private ImageButton btShare;
    private SonyAlbumTextView tvDescription;
    private SonyFullRecyclerView rvTrackList;
    private BottomPlayBar playBarHelper;
    private LinearLayout llIcon;
    /**
     * Created on the first bindAlbum and reused by later binds, so the RecyclerView keeps a single
     * adapter however often the album is rebound.
     */
    private TrackAdapter trackAdapter = null;
    private LinearLayoutManager layoutManager;
    private Handler handler;
    /**
     * Album id from the launching intent's "id" extra; when it is empty no track-list request is
     * made.
     */
    private String albumId = "";
    /**
     * Selection string from the "tracks" extra, passed as is to TrackAdapter.setSelectItem to
     * pre-tick rows when the album is not exclusive.
     */
    private String tracks = "";
    /**
     * Album currently shown; set by either the sticky event or the network reply, and read by
     * every button handler.
     */
    private SonyAlbumListBean sonyAlbumListBean;
    public RelativeLayout playBarContainer;
    /**
     * Options for ivCover, whose custom displayer blurs the loaded bitmap.
     */
    public DisplayImageOptions options;
    /**
     * Options for ivBlurCover, which shows the image unblurred with a default cover as
     * placeholder.
     */
    public DisplayImageOptions oblurptions;
    /**
     * Exclusive-resource list parsed from shared preferences by isExclusiveResource and kept for
     * later lookups.
     */
    private JSONArray array;
    /**
     * Single dialog slot shared by the coupon-exchange and redeem dialogs, so only one of them is
     * open at a time.
     */
    public MessageDialog exchangeDialog;
    /**
     * True when the album is in the exclusive-resource list with type 1; set in bindAlbum and read
     * by the buy-button handler.
     */
    public boolean isBought = false;
    private TextView tv_is_purchasable;
    /**
     * Copy of the adapter's ticked row indices, refreshed by updateSelection and read when the
     * download button builds the order.
     */
    private List<Integer> mSelectPosition = new ArrayList<>();
    /**
     * Coupons last read from UserManager by findCouponByAlbumId; while it is null, loadUserCoupons
     * always fetches.
     */
    public List<CouponBean> couponBeanList;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The play bar container is visible only in portrait and hidden in landscape.
        this.updatePlayBar(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle bundle) {
        this.darkStatus = false;
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_album_detail);
        // Views are found first because every later step uses them; the album request set up here
        // waits for the first layout, and by then initImageLoader has built the options that
        // bindAlbum needs.
        this.initViews(this.getIntent());
        this.initBottomBar();
        this.initImageLoader();
        NetStatus.networkStatusOK(this);
        // Registered last because a sticky SonyAlbumListBean that was already posted is delivered
        // at registration and calls bindAlbum, which needs the views and image options set above.
        this.registerEventBus();
    }

    @Override
    public void onDestroy() {
        // The play bar is released before the activity is torn down.
        if (this.playBarHelper != null) {
            this.playBarHelper.release();
        }

        super.onDestroy();
        this.unregisterEventBus();
    }

    @Override
    public void onStart() {
        // Rebinds every row each time the activity returns to the foreground, so the rows are
        // redrawn from the adapter's current data.
        if (this.trackAdapter != null) {
            this.trackAdapter.notifyDataSetChanged();
        }

        super.onStart();
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(SonyAlbumListBean bean) {
        // A non-null album replaces the current one and is bound; the sticky event is then removed
        // in either case so a later registration does not receive it again.
        if (bean != null) {
            this.sonyAlbumListBean = bean;
            this.bindAlbum(this.sonyAlbumListBean);
        }

        EventBus.getDefault().removeStickyEvent(bean);
    }

    /**
     * Fills every album view from the bean. It can run more than once, from the sticky event and
     * from the network reply, so it clears the label icons and reuses the adapter, and a second
     * call replaces the content instead of adding to it.
     */
    private void bindAlbum(SonyAlbumListBean bean) {
        List<SonyAudioInfoBean> trackList = bean.getTrackList();
        this.isBought = this.isExclusiveResource(bean.getId());
        String name = bean.getName();
        String description = bean.getDescription();
        String largeCover = bean.getLarge();
        String labelList = bean.getLabelList4Download();
        this.tvTitle.setText(name);
        this.tvArtist.setText(bean.getArtist());
        this.tvFormat.setVisibility(View.VISIBLE);
        // The bitrate follows a separator only when it is present: format FLAC with bitrate
        // 96kHz/24bit gives "FLAC | 96kHz/24bit", and without a bitrate the text is just "FLAC".
        String bitrate = bean.getBitrate4Download() == null ? "" : " | " + bean.getBitrate4Download();
        this.tvFormat.setText(bean.getFormat() + bitrate);
        // For an exclusive album the buy button becomes a coupon exchange. It is disabled with an
        // exchanged label once the user has paid for every track, and otherwise offers the
        // exchange. Coupons are then fetched, and that fetch makes the button visible.
        if (this.isBought) {
            this.tvPrice.setText(R.string.sonyhires_album_bought);
            if (this.isAlbumPurchased(bean)) {
                this.album_buy.setText("已兑换");
                this.album_buy.setEnabled(false);
            } else {
                this.album_buy.setText("兑换专辑");
            }

            this.loadUserCoupons();
        } else {
            // For a regular album the price label gets the album price appended, and the button
            // offers to buy the whole album.
            this.tvPrice.setText(this.getString(R.string.sonyhires_album_noBuy) + bean.getPrice());
            this.album_buy.setText("购买整张专辑");
            this.album_buy.setVisibility(View.VISIBLE);
        }

        // Cleared first so that a rebind does not append a second set of label icons.
        this.llIcon.removeAllViews();
        if (!TextUtils.isEmpty(labelList)) {
            // Each label in the JSON list becomes one icon view; a list that does not parse or is
            // empty adds none.
            List<DownloadAlbumLabel> labels = AliJsonUtil.getArrayList(labelList, DownloadAlbumLabel.class);
            if (labels != null && labels.size() > 0) {
                for (int i = 0; i < labels.size(); ++i) {
                    DownloadAlbumLabel label = labels.get(i);
                    ImageView icon = this.downLoadIcon(label.getIconUrl());
                    this.llIcon.addView(icon);
                }
            }
        }

        // Only the first track's purchasable flag is checked, so the track list must not be empty.
        // When that track is not purchasable and the album is not exclusive, the notice is shown
        // and downloading is disabled.
        if (trackList.get(0).isPurchasable() || this.isBought) {
            this.tv_is_purchasable.setVisibility(View.GONE);
            this.album_download.setEnabled(true);
        } else {
            this.tv_is_purchasable.setVisibility(View.VISIBLE);
            this.album_download.setEnabled(false);
        }

        // The blurred cover is loaded once the view has been laid out
        this.ivCover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the image is loaded once per bind, not on every
                // later layout pass.
                SonyTrackListForAlbumMallActivity.this.ivCover.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // With these options, the loaded bitmap is blurred and written into ivCover by the
                // custom displayer built in initImageLoader.
                ImageLoader.getInstance().displayImage(largeCover, SonyTrackListForAlbumMallActivity.this.ivCover, SonyTrackListForAlbumMallActivity.this.options);
            }
        });
        // ivBlurCover gets the same image without the blur, with the default cover shown while
        // loading or on failure.
        ImageLoader.getInstance().displayImage(largeCover, this.ivBlurCover, this.oblurptions);

        // A description that is empty or only whitespace hides the view.
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(description.trim())) {
            this.tvDescription.setVisibility(View.GONE);
        } else {
            this.tvDescription.setText(description);
            this.tvDescription.setVisibility(View.VISIBLE);
        }

        if (this.trackAdapter == null) {
            this.trackAdapter = new TrackAdapter(this);
            this.trackAdapter.setOnAudioItemClickListener(new TrackAdapter.OnAudioItemClickListener() {
                // Ignores the list passed in and recomputes from the adapter's own selection
                // against the current album's tracks.
                public void onItemClick(List<Integer> selected) {
                    SonyTrackListForAlbumMallActivity.this.updateSelection(sonyAlbumListBean.getTrackList());
                }
            });
            // The layout manager is created and attached only once.
            if (this.layoutManager == null) {
                this.layoutManager = new LinearLayoutManager(this);
                this.rvTrackList.setLayoutManager(this.layoutManager);
            }

            this.rvTrackList.setAdapter(this.trackAdapter);
        }

        // Tracks can be ticked only on an album that is bought by tracks, not an exclusive one.
        this.trackAdapter.setCheckEnable(!this.isBought);
        // The data is replaced on every bind before any pre-selection runs, so the positions named
        // in tracks refer to the new list.
        this.trackAdapter.setDatas(trackList);
        // Pre-ticking from the intent runs only for a non-exclusive album, and updateSelection
        // then shows the total for those rows.
        if (!TextUtils.isEmpty(this.tracks) && !this.isBought) {
            this.trackAdapter.setSelectItem(this.tracks);
            this.updateSelection(trackList);
        }

        this.trackAdapter.notifyDataSetChanged();
    }

    /**
     * Sums the prices of the ticked rows, shows or hides the selection bar, and stores the indices
     * for the download button. Each price goes through String.valueOf into a BigDecimal, so the
     * sum has no binary float drift: 2.99 and 1.5 give 4.49 through toPlainString. Every ticked
     * index must be a valid position in tracks.
     */
    private void updateSelection(List<SonyAudioInfoBean> tracks) {
        List<Integer> selected = this.trackAdapter.getSelected();
        BigDecimal total = BigDecimal.ZERO;
        if (selected.size() > 0) {
            this.album_selected_container.setVisibility(View.VISIBLE);

            for (int i = 0; i < selected.size(); ++i) {
                total = total.add(new BigDecimal(String.valueOf(tracks.get(selected.get(i)).getPrice())));
            }
            // The label shows the number of ticked tracks and their total price in yuan.
            this.textSelectedTracks.setText("已选择" + selected.size() + "首 共计：¥" + total.toPlainString());
        } else {
            this.album_selected_container.setVisibility(View.GONE);
        }

        // Cleared and refilled instead of reassigned, so mSelectPosition stays its own list
        // holding the adapter's indices.
        this.mSelectPosition.clear();
        this.mSelectPosition.addAll(selected);
    }

    /**
     * True only when the active user has Sony VIP data and one of the paid-music records for that
     * user's phone tail number is this album with as many paid tracks as the album has. A 12-track
     * album with 12 paid tracks matches, and with 11 it does not. A record whose album JSON does
     * not parse is skipped.
     */
    private boolean isAlbumPurchased(SonyAlbumListBean bean) {
        HibyUser currentUser = UserManager.getInstance().currentActiveUser();
        String phoneTailNo;
        if (currentUser != null && currentUser.getSonyUserVipData() != null) {
            phoneTailNo = currentUser.getSonyUserVipData().getPhoneTailNo();
            List<SonyPaidMusic> allPaidMusic = SonyManager.getInstance().getAllPaidMusic(phoneTailNo);

            for (int i = 0; i < allPaidMusic.size(); i++) {
                SonyPaidMusic paidMusic = allPaidMusic.get(i);
                try {
                    JSONObject jsonAlbum = new JSONObject(paidMusic.getAlbum());
                    String albumID = getJsonString(jsonAlbum, "id");
                    if (bean.getId().equals(albumID) && bean.getTrackList().size() == paidMusic.getPaidTraksCount()) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    /**
     * Returns the key's value as a string, or an empty string when the object is null or the key
     * is missing.
     */
    private String getJsonString(JSONObject jsonObject, String key) {
        if (jsonObject != null)
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return "";
    }


    // An album is exclusive when the cached resource list has it with type 1
    private boolean isExclusiveResource(String resourceId) {

        // Parsing happens only while the field is null. A missing or unparseable stored value is
        // therefore tried again on the next call, and a good one is parsed once.
        if (this.array == null) {
            String cached = ShareprefenceTool.getInstance().getStringShareprefence("ExclusiveResource", this, (String) null);
            if (!TextUtils.isEmpty(cached)) {
                try {
                    this.array = new JSONArray(cached);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (this.array != null) {
            try {
                // A JSON error on any entry ends the scan and the result is false, even if a later
                // entry would have matched.
                for (int i = 0; i < this.array.length(); ++i) {
                    JSONObject item = this.array.getJSONObject(i);
                    String id = item.getString("resourceId");
                    int type = item.getInt("type");
                    // Both the id and type 1 must match.
                    if (id.equals(resourceId) && type == 1) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void finishActivity(boolean isViewPager) {
        this.finish();
    }

    /**
     * Called by the sliding-finish layout when the user swipes the screen away.
     */
    public void closeActivity(boolean isViewPager) {
        this.finishActivity(isViewPager);
    }

    private void hideLoading() {
        this.loading.setVisibility(View.GONE);
    }

    /**
     * Adds the play bar's view to its container.
     */
    private void initBottomBar() {
        this.playBarContainer = (RelativeLayout) this.findViewById(R.id.album_paly_bar);
        this.playBarHelper = new BottomPlayBar(this);
        this.playBarContainer.addView(this.playBarHelper.getView());
        // When Util.checkIsLanShow returns true, the bar's view is made visible, but
        // updatePlayBar(false) hides the container that holds it.
        if (Util.checkIsLanShow(this)) {
            this.playBarHelper.getView().setVisibility(View.VISIBLE);
            this.updatePlayBar(false);
        }

    }

    /**
     * Builds the two option sets bindAlbum uses. The Handler is created here, on the main thread,
     * so the blur result can be posted back to that thread.
     */
    private void initImageLoader() {
        this.handler = new Handler();
        // The custom displayer ignores the target it is given and always writes a radius-20 blur
        // of the bitmap into ivCover on the main thread.
        this.options = (new DisplayImageOptions.Builder()).cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.blur_cover_placeholder).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).extraForDownloader(new ExtraForHibyDownloader(R.drawable.blur_cover_placeholder)).displayer(new BitmapDisplayer() {
            public void display(final Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
                SonyTrackListForAlbumMallActivity.this.handler.post(new Runnable() {
                    public void run() {
                        SonyTrackListForAlbumMallActivity.this.ivCover.setImageBitmap(BitmapTool.doBlur(bitmap, 20, false));
                    }
                });
            }
        }).handler(new Handler()).build();
        // Options for the plain image: default cover during load and on failure, EXIF orientation
        // applied, and a 2 ms delay before loading.
        this.oblurptions = (new DisplayImageOptions.Builder()).showImageOnFail(R.drawable.music_default_cover).showImageOnLoading(R.drawable.music_default_cover).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).delayBeforeLoading(2).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).extraForDownloader(new ExtraForHibyDownloader(R.drawable.music_default_cover)).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).handler(new Handler()).build();
    }

    /**
     * Finds the views, wires the shared click listener, reads the id and tracks extras and, when
     * an id is present, schedules the album request.
     */
    private void initViews(Intent intent) {
        ((SlidingFinishFrameForLToRLayout) this.findViewById(R.id.sfl_layout)).setOnSlidingFinish(this::closeActivity);
        this.loading = (ProgressBar) this.findViewById(R.id.loading);
        ThemeManager.getInstance().applyProgressBarTheme(this.loading);
        this.ivCover = (ImageView) this.findViewById(R.id.iv_album_cove);
        this.ivBlurCover = (ImageView) this.findViewById(R.id.album_iv_blur_cover);
        this.tvTitle = (TextView) this.findViewById(R.id.album_tv_title);
        this.tvArtist = (TextView) this.findViewById(R.id.album_tv_artist);
        this.tvFormat = (TextView) this.findViewById(R.id.album_tv_format);
        this.tvPrice = (TextView) this.findViewById(R.id.album_tv_price);
        this.album_buy = (TextView) this.findViewById(R.id.album_buy);
        this.textSelectedTracks = (TextView) this.findViewById(R.id.textSelectedTracks);
        this.album_download = (TextView) this.findViewById(R.id.album_download);
        this.tv_is_purchasable = (TextView) this.findViewById(R.id.tv_is_purchasable);
        this.btBack = (ImageButton) this.findViewById(R.id.album_bt_back);
        this.btShare = (ImageButton) this.findViewById(R.id.bt_share);
        this.tvDescription = (SonyAlbumTextView) this.findViewById(R.id.album_tv_description);
        this.llIcon = (LinearLayout) this.findViewById(R.id.ll_icon);
        this.rvTrackList = (SonyFullRecyclerView) this.findViewById(R.id.album_rv_track_list);
        this.album_selected_container = (LinearLayout) this.findViewById(R.id.album_selected_container);
        ActionClickListener actionClickListener = new ActionClickListener();
        this.btBack.setOnClickListener(actionClickListener);
        this.btShare.setOnClickListener(actionClickListener);
        this.album_download.setOnClickListener(actionClickListener);
        this.album_buy.setOnClickListener(actionClickListener);
        ThemeManager.getInstance().setViewBackground(this.album_buy, R.drawable.album_bt_bg_black);
        ThemeManager.getInstance().setViewBackground(this.album_download, R.drawable.album_bt_bg_black);
        Util.reservedStatusBar(this.btBack, this);
        this.albumId = intent.getStringExtra("id");
        this.tracks = intent.getStringExtra("tracks");
        // Without an album id nothing is requested here, so only a sticky event can fill the page.
        if (TextUtils.isEmpty(this.albumId)) {
            return;
        }

        // The request waits for the list's first layout, and the listener removes itself so the
        // request runs once.
        this.rvTrackList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SonyTrackListForAlbumMallActivity.this.rvTrackList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SonyManager.getInstance().requestTrackList("album", SonyTrackListForAlbumMallActivity.this.albumId, new SonyManager.RequestTrackListListener() {

                    @Override
                    public void onSuccess(SimpleOnlinePlaylist data) {
                        // A null reply leaves the page unchanged; the spinner is hidden in both
                        // cases.
                        if (data != null) {
                            // The cast expects the "album" request type to return a
                            // SonyAlbumListBean.
                            sonyAlbumListBean = (SonyAlbumListBean) data;
                            bindAlbum(sonyAlbumListBean);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                        try {
                            // The failure message must be a JSON object with a "result" field. If
                            // it does not parse, a general failure toast is shown.
                            JSONObject error = new JSONObject(throwable.getMessage());
                            ToastTool.showToast(SonyTrackListForAlbumMallActivity.this, error.getString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastTool.showToast(SonyTrackListForAlbumMallActivity.this, R.string.net_search_fail);
                        }

                    }

                    @Override
                    public void onLoad() {
                        // The spinner is shown when the request starts.
                        SonyTrackListForAlbumMallActivity.this.showLoading();
                    }

                });
            }
        });
    }

    private void showLoading() {
        this.loading.setVisibility(View.VISIBLE);
    }

    /**
     * EventBus rejects registering the same subscriber twice, so registration is checked first.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Does nothing until initBottomBar has set the container.
     */
    private void updatePlayBar(boolean visible) {
        if (this.playBarContainer != null) {
            if (visible) {
                this.playBarContainer.setVisibility(View.VISIBLE);
            } else {
                this.playBarContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns an empty ImageView at once so it can be added to the row; the bitmap and its size
     * arrive later from Glide. The height is fixed at 13dp and the width keeps the aspect ratio
     * with integer division: an 80x20 bitmap, with 13dp coming to 39 px, gets 80*39/20 = 156 px,
     * plus a 5dp gap on the right between icons.
     */
    private ImageView downLoadIcon(String url) {
        final ImageView icon = new ImageView(this);
        // RESULT disk caching stores the decoded, transformed bitmap.
        Glide.with(this).load(url).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                int height = Util.dip2px(SonyTrackListForAlbumMallActivity.this, 13.0F);
                int width = bitmap.getWidth() * height / bitmap.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, 0, Util.dip2px(SonyTrackListForAlbumMallActivity.this, 5.0F), 0);
                icon.setLayoutParams(params);
                icon.setImageBitmap(bitmap);
            }
        });
        return icon;
    }

    /**
     * Fetches coupons only when SonyTrackLoader reports that a refresh is due or no list is held.
     * Success and error both make the buy button visible. The list received here is not kept;
     * findCouponByAlbumId reads UserManager's list instead.
     */
    private void loadUserCoupons() {
        if (SonyTrackLoader.getInstance().needsRefresh() || this.couponBeanList == null) {
            UserManager.getInstance().findUserCoupons().call(new Callback<List<CouponBean>>() {

                @Override
                public void onSuccess(List<CouponBean> data) {
                    this.onCouponsLoaded(data);
                }

                @Override
                public void onError(Throwable error) {
                    album_buy.setVisibility(View.VISIBLE);
                }

                public void onCouponsLoaded(List<CouponBean> data) {
                    album_buy.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Refreshes couponBeanList from UserManager and returns the first coupon whose album id, as
     * text, equals the given id. It returns null when nothing matches or the list is empty.
     */
    private CouponBean findCouponByAlbumId(String albumId) {
        this.couponBeanList = UserManager.getInstance().getCouponBeanList();
        if (this.couponBeanList != null && this.couponBeanList.size() > 0) {
            for (int i = 0; i < this.couponBeanList.size(); i++) {
                CouponBean couponBean = this.couponBeanList.get(i);
                if (String.valueOf(couponBean.getAlbumId()).equals(albumId)) {
                    return couponBean;
                }
            }
        }
        return null;
    }

    /**
     * Opens a confirm dialog for exchanging the album with a coupon; does nothing while the shared
     * dialog is already showing.
     */
    private void showDiscountExchangeDialog(CouponBean couponBean) {
        if (this.exchangeDialog == null || !this.exchangeDialog.isShowing()) {
            this.exchangeDialog = new MessageDialog(this, R.style.BaseBottomDialog, 96);
            this.exchangeDialog.setCanceledOnTouchOutside(false);
            this.exchangeDialog.titleView.setText(NameString.getResoucesString(this, R.string.Main_App_Update_Version));
            TextView message = new TextView(this);
            message.setText(R.string.sony_album_exchange_message);
            int padding = GetSize.dip2px(this, 10);
            message.setPadding(padding, padding, padding, padding);
            message.setSingleLine(false);
            message.setTextSize(15);
            message.setTextColor(Color.GRAY);
            this.exchangeDialog.setCustomView(message);
            this.exchangeDialog.show();
            this.exchangeDialog.okButton.setText("确定");
            this.exchangeDialog.cancelButton.setText("返回");
            this.exchangeDialog.okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Confirming copies the coupon id and discount onto the album and sets the
                    // discount price to price × discount / 100. This dialog is reached only for a
                    // coupon with discount 0, so a price of 30 gives 30 × 0 / 100 = 0. The updated
                    // album is then passed to the exchange request.
                    sonyAlbumListBean.setCouponId(couponBean.getId());
                    sonyAlbumListBean.setDiscount(couponBean.getDiscount());
                    sonyAlbumListBean.setDiscountPrice(sonyAlbumListBean.getPrice() * (float) couponBean.getDiscount() / 100.0F);
                    HibyPayTool.getInstance().requestSonyHiresDownMallAlbumExchange(SonyTrackListForAlbumMallActivity.this, sonyAlbumListBean);
                    SonyTrackListForAlbumMallActivity.this.exchangeDialog.dismiss();
                }
            });
            this.exchangeDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SonyTrackListForAlbumMallActivity.this.exchangeDialog.dismiss();
                }
            });
        }

    }

    /**
     * Offered when no zero-discount coupon matches the album; confirming opens the redeem screen.
     */
    private void showRedeemDialog() {
        if (this.exchangeDialog == null || !this.exchangeDialog.isShowing()) {
            this.exchangeDialog = new MessageDialog(this, R.style.BaseBottomDialog, 96);
            this.exchangeDialog.setCanceledOnTouchOutside(false);
            this.exchangeDialog.titleView.setText(NameString.getResoucesString(this, R.string.Main_App_Update_Version));
            TextView message = new TextView(this);
            message.setText(R.string.album_hint_text);
            int padding = GetSize.dip2px(this, 10);
            message.setPadding(padding, padding, padding, padding);
            message.setSingleLine(false);
            message.setTextSize(15);
            message.setTextColor(Color.GRAY);
            this.exchangeDialog.setCustomView(message);
            this.exchangeDialog.show();
            this.exchangeDialog.okButton.setText("进入优惠劵兑换");
            this.exchangeDialog.cancelButton.setText("返回");
            this.exchangeDialog.okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(SonyTrackListForAlbumMallActivity.this, SonyDownloadRedeemActivity.class);
                    SonyTrackListForAlbumMallActivity.this.startActivity(intent);
                    SonyTrackListForAlbumMallActivity.this.exchangeDialog.dismiss();
                }
            });
            this.exchangeDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SonyTrackListForAlbumMallActivity.this.exchangeDialog.dismiss();
                }
            });
        }

    }

    /**
     * One listener for the back, share, buy and download buttons, told apart by view id.
     */
    public class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.album_bt_back) {
                SonyTrackListForAlbumMallActivity.this.finish();
            } else if (view.getId() == R.id.bt_share) {
                // Sharing needs a bound album, so taps before the data arrives do nothing.
                if (sonyAlbumListBean == null) {
                    return;
                }

                SonyManager.getInstance().getSonyShareInfo(SonyTrackListForAlbumMallActivity.this.sonyAlbumListBean.getId(),
                        "album", false, "SONY", new SonyManager.RequestListListener() {

                            @Override
                            public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                                // The share content is built only after the large cover bitmap
                                // loads, with the returned share data used as a String. A failed
                                // share-info request shows nothing.
                                Glide.with(SonyTrackListForAlbumMallActivity.this).load(sonyAlbumListBean.getLarge()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                                        ShareHelper shareHelper = ShareHelper.getInstance().attach(SonyTrackListForAlbumMallActivity.this);
                                        shareHelper.setShareContent(sonyAlbumListBean.getName(), sonyAlbumListBean.getArtist(), (String) data, bitmap);
                                        shareHelper.share();
                                    }
                                });
                            }

                            @Override
                            public void onFail(String message) {

                            }

                            @Override
                            public void onLoad() {

                            }
                        });
            } else if (view.getId() == R.id.album_buy) {
                // Every purchase path first passes SonyTrackLoader's login check; on error nothing
                // happens.
                SonyTrackLoader.getInstance().checkLogin(SonyTrackListForAlbumMallActivity.this, new SonyTrackLoader.LoginCallback() {

                    @Override
                    public void isLogin() {
                        if (isBought) {
                            SonyTrackLoader.getInstance().checkLogin(SonyTrackListForAlbumMallActivity.this, new SonyTrackLoader.LoginCallback() {
                                @Override
                                public void isLogin() {
                                    // A coupon for this album with discount 0 leads to the
                                    // exchange dialog; any other case, including no coupon, leads
                                    // to the redeem dialog.
                                    CouponBean couponBean = findCouponByAlbumId(sonyAlbumListBean.getId());
                                    if (couponBean != null && couponBean.getDiscount() == 0) {
                                        showDiscountExchangeDialog(couponBean);
                                    } else {
                                        showRedeemDialog();
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {

                                }
                            });
                        } else {
                            // A regular album goes to the order screen as a whole. The event is
                            // posted sticky, after startActivity, so the order screen still
                            // receives it when it registers later.
                            Intent intent = new Intent(SonyTrackListForAlbumMallActivity.this, SonyOrderDetailsMallActivity.class);
                            startActivity(intent);
                            EventBus.getDefault().postSticky(new SonyMallEvent(sonyAlbumListBean, SonyMallEvent.TYPE_ALBUM));
                        }

                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                });
            } else if (view.getId() == R.id.album_download) {
                SonyTrackLoader.getInstance().checkLogin(SonyTrackListForAlbumMallActivity.this, new SonyTrackLoader.LoginCallback() {

                    @Override
                    public void isLogin() {
                        // Builds the order from mSelectPosition by mapping each stored index back
                        // to the album's track; with nothing ticked the list is empty.
                        List<SonyAudioInfoBean> sonyAudioInfoBeanList = new ArrayList<>();
                        for (int i = 0; i < mSelectPosition.size(); i++) {
                            sonyAudioInfoBeanList.add(sonyAlbumListBean.getTrackList().get(mSelectPosition.get(i)));
                        }
                        Intent intent = new Intent(SonyTrackListForAlbumMallActivity.this, SonyOrderDetailsMallActivity.class);
                        startActivity(intent);
                        EventBus.getDefault().postSticky(new SonyMallEvent(sonyAudioInfoBeanList, SonyMallEvent.TYPE_TRACKS));
                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                });
            }

        }

    }

}
