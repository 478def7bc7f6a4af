/*
 * Shows a paged list of albums fetched through SonyManager, narrowed by a channel picker and by
 * three filter grids in a side drawer. onCreate builds the views, reads the intent extras and
 * starts a refresh. Each response is stored under its page number, all pages are joined into
 * albumList, and a copy goes to the album adapter. Further pages load when the list is short or
 * the user scrolls near its end. A generation counter, bumped on every refresh, makes callbacks
 * from older queries drop their results.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.AlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.zalvira.music.online.sony.ChannelPicker;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * One onClick method serves the back button, the category row, the filter toggle, and the drawer's
 * reset and confirm buttons, dispatching on the view id.
 */
public class SonyAlbumListActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(SonyAlbumListActivity.class);
    private static final String TAG = LOG.getName();

    private ListView albumListView;
    private ProgressBar loadingProgress;
    private BottomPlayBar playBar;
    public RelativeLayout bottomPlayBar;
    private AlbumAdapter albumAdapter;

    private ImageButton backButton;
    private TextView titleView;
    private TextView categoryText;
    private GridView filterGridOne;
    private GridView filterGridTwo;
    private GridView filterGridThree;

    private AlbumItemClickListener itemClickListener;
    private FilterAdapter filterAdapterOne;
    private FilterAdapter filterAdapterTwo;
    private FilterAdapter filterAdapterThree;

    /**
     * Rebuilt on every successful response as the concatenation of albumsByPage, then copied into
     * the adapter, so its positions match the list rows that AlbumItemClickListener indexes into.
     */
    public List<SonyAlbumInfoBean> albumList = new ArrayList<>();

    private String categoryId;
    private String albumSubId;
    /**
     * Starts at 0 and is compared with the new configuration's orientation, so grid columns are
     * recomputed only when the orientation value actually differs.
     */
    private int orientation;
    /**
     * Set in the listener's onLoad and cleared on success or failure; while true, scroll paging is
     * skipped and the filter drawer will not open.
     */
    private boolean loading = false;
    /**
     * Incremented only by a refresh; each request captures the value when sent, and its callbacks
     * return early if it no longer matches, so pages from an older query never mix into the new
     * list.
     */
    private int requestGeneration = 0;

    private String filterCategory = "";
    private String filterSubCategory = "";
    /**
     * Sent as the page size on every request and used in both paging thresholds, the scroll check
     * and the three-page fill in onSuccess.
     */
    private int pageSize = 30;
    /**
     * One-based; reset to 1 on refresh and set to the server's current page plus one before each
     * load-more request.
     */
    private int pageNumber = 1;
    private String filterValueOne = "";
    private String filterValueTwo = "";
    private String filterValueThree = "";
    private String filterValueFour = "";

    private int columnCount;
    private DrawerLayout drawerLayout;
    private LinearLayout sidebarLayout;

    /**
     * Keyed by the page number reported in the response's pagination; values are joined in
     * insertion order, and a repeated page replaces its entry without changing its position.
     */
    private Map<Integer, List<SonyAlbumInfoBean>> albumsByPage = new LinkedHashMap<>();
    /**
     * Null until the first success, and scroll paging is skipped while it is null; afterwards it
     * holds the pagination from the latest accepted response.
     */
    private SonyPagination pagination;

    private int getScreenWidth() {
        // Width in pixels of the default display; feeds both the column count and the drawer
        // width.
        return ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Each grid is filled from a string array, and a tap only moves that grid's highlight; the
     * selected values are read later, on confirm. Grid two gets its column count from
     * updateGridColumns, which onCreate calls after this.
     */
    private void initFilterGrids() {
        columnCount = getDeviceWightForCount();
        drawerLayout = findViewById(R.id.drawer_layout);
        sidebarLayout = findViewById(R.id.sidebar);
        Button resetButton = findViewById(R.id.reset_button);
        Button confirmButton = findViewById(R.id.confirm_button);

        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        ThemeManager.getInstance().applyButtonTheme(resetButton, true);
        ThemeManager.getInstance().applyButtonTheme(confirmButton, true);

        filterGridOne = findViewById(R.id.filter_grid_one);
        filterAdapterOne = new FilterAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sony_filter_categories))));
        filterGridOne.setAdapter(filterAdapterOne);
        filterGridOne.setNumColumns(columnCount);
        filterGridOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapterOne.setSelectedIndex(position);
            }
        });

        filterGridTwo = findViewById(R.id.filter_grid_two);
        filterAdapterTwo = new FilterAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sony_album_filter_two))));
        filterGridTwo.setAdapter(filterAdapterTwo);
        filterGridTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapterTwo.setSelectedIndex(position);
            }
        });

        TextView filterLabelThree = findViewById(R.id.filter_label_three);
        // The third label and grid are made visible here, so they show regardless of their
        // visibility in the layout.
        filterLabelThree.setVisibility(View.VISIBLE);
        filterGridThree = findViewById(R.id.filter_grid_three);
        filterGridThree.setVisibility(View.VISIBLE);
        filterAdapterThree = new FilterAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sony_filter_type_names))));
        filterGridThree.setAdapter(filterAdapterThree);
        filterGridThree.setNumColumns(columnCount);
        filterGridThree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapterThree.setSelectedIndex(position);
            }
        });
    }

    /**
     * isViewPager is accepted but does not change the outcome; both paths finish the activity.
     */
    private void closeActivity(boolean isViewPager) {
        finish();
    }

    public void closeFromSlide(boolean isViewPager) {
        closeActivity(isViewPager);
    }

    /**
     * The next screen receives the album id, the fixed resource type "album" and the small cover
     * URL as extras.
     */
    private void openAlbumTracks(SonyAlbumInfoBean alum) {
        Intent intent = new Intent(this, SonyTrackListForAlbumActivity.class);
        intent.putExtra("id", alum.getId());
        intent.putExtra("resourceType", "album");
        intent.putExtra("icon", alum.getSmall());
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            updateGridColumns();
            orientation = newConfig.orientation;
        }
        // The play bar container is shown only in portrait, and this runs on every configuration
        // change, not only when the orientation differs.
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Needs sidebarLayout and all three grids, so it must run after initFilterGrids. With a 1080
     * px wide screen the drawer becomes 864 px wide and each grid gets 2 columns.
     */
    private void updateGridColumns() {
        ViewGroup.LayoutParams params = sidebarLayout.getLayoutParams();
        columnCount = getDeviceWightForCount();
        params.width = getScreenWidth() * 8 / 10;
        sidebarLayout.setLayoutParams(params);
        filterGridOne.setNumColumns(columnCount);
        filterGridTwo.setNumColumns(columnCount);
        filterGridThree.setNumColumns(columnCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first: initListener uses the list view, title and back button it
        // finds, and ends by sending the first refresh.
        initView();
        initListener(getIntent());
        initBottom();
        NetStatus.networkStatusOK(this);
        filterCategory = "";
        filterSubCategory = "";
        // sidebarLayout exists only after initView, and this call is also where grid two first
        // receives its column count.
        updateGridColumns();
    }

    private void initBottom() {
        bottomPlayBar = findViewById(R.id.bottom_play_bar);
        playBar = new BottomPlayBar(this);
        bottomPlayBar.addView(playBar.getView());
        // When checkIsLanShow is true the play bar view is made visible, but its container is
        // hidden by updatePlayBar(false) until a configuration change sets it by orientation.
        if (Util.checkIsLanShow(this)) {
            playBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    private void initListener(Intent intent) {
        itemClickListener = new AlbumItemClickListener();
        albumListView.setOnItemClickListener(itemClickListener);
        albumListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Loads the next page when scrolling stops near the end. With pageSize 30 and 60
                // rows listed, the first test fires from row 30 and the second from row 40, so the
                // next page is requested once the last visible position reaches 30.
                if (state == SCROLL_STATE_IDLE) {
                    if (!loading && pagination != null) {
                        if (pagination.getCurrent() < pagination.getPages() && (view.getLastVisiblePosition() >= view.getCount() - pageSize || view.getLastVisiblePosition() >= view.getCount() * 2 / 3)) {
                            pageNumber = pagination.getCurrent() + 1;
                            requestDatasOnline(false);
                        }
                    }

                    // If a request is already in flight and the user is within the last two rows,
                    // the spinner is shown so the wait is visible.
                    if (loading && view.getLastVisiblePosition() >= view.getCount() - 2) {          //下方显示正在加载
                        loadingProgress.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动时不处理
            }
        });
        backButton.setOnClickListener(this);

        // These extras are stored once and sent unchanged as query parameters on every request,
        // including load-more and filter refreshes.
        albumSubId = intent.getStringExtra("albumSubId");
        categoryId = intent.getStringExtra("categoryId");
        String title = intent.getStringExtra("name");
        titleView.setText(title);
        updateDatas();
    }

    private void initView() {
        setContentView(R.layout.activity_sony_album_list);
        SlidingFinishFrameForLToRLayout slidingFinishLayout = findViewById(R.id.fl_activity_parent);
        // A left-to-right slide on the root layout finishes the activity, the same as the back
        // button.
        slidingFinishLayout.setOnSlidingFinish(this::closeFromSlide);

        albumListView = findViewById(R.id.album_list_view);
        loadingProgress = findViewById(R.id.loading_progress);
        ThemeManager.getInstance().applyProgressBarTheme(loadingProgress);

        titleView = findViewById(R.id.title_view);
        backButton = findViewById(R.id.back_button);
        LinearLayout categoryLayout = findViewById(R.id.category_layout);
        categoryText = findViewById(R.id.category_text);

        LinearLayout filterFlagLayout = findViewById(R.id.filter_flag_layout);
        categoryLayout.setOnClickListener(this);
        filterFlagLayout.setOnClickListener(this);

        albumAdapter = new AlbumAdapter();
        albumListView.setAdapter(albumAdapter);
        initFilterGrids();
        setStatusBarHeight(findViewById(R.id.status_bar));
    }

    /**
     * The existing adapter contents are left as they were, so a failed page keeps the albums
     * already shown.
     */
    private void onRequestFailed() {
        albumListView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * The adapter receives the whole joined list, not only the new page, and copies it into its
     * own list.
     */
    private void onRequestSuccess(List<SonyAlbumInfoBean> albums) {
        albumAdapter.updateAlbums(albums);
        albumListView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * With refresh true this restarts from page 1, discards cached pages and invalidates pending
     * callbacks; with false it requests pageNumber under the current generation.
     */
    private void requestDatasOnline(boolean refresh) {
        if (refresh) {
            pageNumber = 1;
            requestGeneration++;
            albumsByPage.clear();
            loadingProgress.setVisibility(View.VISIBLE);
        }
        // Captured per request so that both callbacks can tell whether a refresh happened after
        // this request was sent.
        final int generation = requestGeneration;

        // Sends the intent ids, the picker category and subcategory, the four filter values and
        // the page position; the result arrives through the listener below.
        SonyManager.getInstance().requestAlbumList("S", categoryId, albumSubId,
                filterCategory, filterSubCategory,
                filterValueOne, filterValueTwo, filterValueThree, filterValueFour,
                pageNumber, pageSize, new SonyManager.RequestListListener() {
                    @Override
                    public void onLoad() {
                        loading = true;
                    }

                    @Override
                    public void onSuccess(Object result,SonyPagination sonyPagination, boolean isLastPage) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        pagination = sonyPagination;
                        // The result is cast to the album list type and stored under the page the
                        // server reports, which may overwrite an earlier copy of that page.
                        albumsByPage.put(pagination.getCurrent(), (List<SonyAlbumInfoBean>) result);
                        // The flat list is rebuilt from every cached page, keeping albumList and
                        // the map in step.
                        albumList.clear();
                        for (List<SonyAlbumInfoBean> tracks : albumsByPage.values()) {
                            albumList.addAll(tracks);
                        }
                        onRequestSuccess(albumList);
                        // Keep loading further pages until about three pages of albums are listed
                        if (albumList.size() < (pageSize * 3)) {
                            // With pageSize 30 the threshold is 90: a first page of 30 albums out
                            // of 5 pages requests page 2, then page 3, and stops once 90 albums
                            // are listed, each step sent from the previous callback.
                            if (pagination.getCurrent() < pagination.getPages()) {
                                pageNumber = pagination.getCurrent() + 1;
                                requestDatasOnline(false);
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        // A stale failure is ignored so that it cannot clear the loading flag or
                        // hide the spinner of the current request.
                        if (generation != requestGeneration) {
                            return;
                        }
                        onRequestFailed();
                    }
                });
    }

    private void updateDatas() {
        // The title is centred before the first refresh is sent.
        titleView.setGravity(Gravity.CENTER);
        requestDatasOnline(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.category_layout:
                ChannelPicker.show(this, 4, new ChannelPicker.ChannelPickListener() {
                    @Override
                    public void onPicked(String code, String subCode, String title) {
                        // A pick replaces both category codes and the visible label, then
                        // refreshes from page 1 with the filter values kept.
                        filterCategory = code;
                        filterSubCategory = subCode;
                        categoryText.setText(title);
                        requestDatasOnline(true);
                    }
                });
                break;
            case R.id.filter_flag_layout:
                // The drawer stays closed while a request is in flight.
                if (loading) {
                    return;
                }
                drawerLayout.openDrawer(sidebarLayout);
                break;
            case R.id.reset_button:
                // Only the highlights move back to the first entries; the stored filter values
                // stay until confirm is pressed.
                filterAdapterOne.setSelectedIndex(0);
                filterAdapterTwo.setSelectedIndex(0);
                filterAdapterThree.setSelectedIndex(0);
                break;
            case R.id.confirm_button:
                // The highlighted entries become the query values, then a refresh from page 1 runs
                // and the drawer closes.
                filterValueOne = filterAdapterOne.getSelectedValue();
                filterValueTwo = filterAdapterTwo.getSelectedValue();
                filterValueThree = filterAdapterThree.getSelectedValue();
                requestDatasOnline(true);
                drawerLayout.closeDrawers();
        }
    }

    /**
     * Returns an empty ImageView at once and sizes it when the bitmap arrives: height is 13 dp and
     * width keeps the bitmap's aspect ratio, so a 60 by 20 bitmap with a 39 px height becomes 117
     * px wide, with a 5 dp right margin.
     */
    private ImageView downLoadIcon(String url) {
        ImageView imageView = new ImageView(this);
        com.bumptech.glide.Glide.with(this).load(url).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                int height = Util.dip2px(SonyAlbumListActivity.this, 13.0f);
                int width = resource.getWidth() * height / resource.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, 0, Util.dip2px(SonyAlbumListActivity.this, 5.0f), 0);

                imageView.setLayoutParams(params);
                imageView.setImageBitmap(resource);
            }
        });
        return imageView;
    }

    private void updatePlayBar(boolean isVisible) {
        if (bottomPlayBar != null) {
            bottomPlayBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The play bar built in initBottom is released before the activity is torn down.
        if (playBar != null) {
            playBar.release();
        }
        super.onDestroy();
    }

    private int getDeviceWightForCount() {
        // Allows one column per 400 px with a floor of 2: 1080 px gives 2 and 1600 px gives 4.
        int columns = getScreenWidth() / 400;
        if (columns < 2) {
            columns = 2;
        }
        return columns;
    }

    private void downLoadImage(String path, ImageView albumCover) {
        // The default cover shows in the row until the image loads.
        com.bumptech.glide.Glide.with(this).load(path).placeholder(R.drawable.default_album_cover_big).into(albumCover);
    }

    public class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // When checkExtraClick returns true the tap is ignored, so fast repeated taps open the
            // track list only once.
            if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
                return;
            }
            openAlbumTracks(albumList.get(position));
        }
    }

    public class AlbumAdapter extends BaseAdapter {
        private List<SonyAlbumInfoBean> albums = new ArrayList<>();

        /**
         * Copies the given list into the adapter's own list, so later changes to albumList are not
         * seen until the next call.
         */
        private void updateAlbums(List<SonyAlbumInfoBean> albums) {
            this.albums.clear();
            this.albums.addAll(albums);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (albums == null) ? 0 : albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AlbumViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(getApplication()).inflate(R.layout.sony_online_album_list_item, null);
                viewHolder = new AlbumViewHolder();
                viewHolder.coverView = view.findViewById(R.id.album_cover_view);
                viewHolder.nameView = view.findViewById(R.id.album_name);
                viewHolder.titleView = view.findViewById(R.id.album_artist);
                viewHolder.badgeView = view.findViewById(R.id.badgeImage);
                viewHolder.labelContainer = view.findViewById(R.id.labelContainer);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AlbumViewHolder) view.getTag();
            }
            SonyAlbumInfoBean ali = albums.get(position);
            downLoadImage(ali.getSmall(), viewHolder.coverView);
            viewHolder.nameView.setText(ali.getName());
            viewHolder.titleView.setText(ali.getArtist());
            // Rows are recycled, so labels from the previous album are removed before this album's
            // labels are added.
            viewHolder.labelContainer.removeAllViews();
            String labels = ali.getLabelList();
            if (!TextUtils.isEmpty(labels)) {
                // The album's label field is parsed as a JSON array, and each entry's URL becomes
                // one icon appended to the row.
                List<AlbumLabel> albumLabels = AliJsonUtil.getArrayList(labels, AlbumLabel.class);
                if (albumLabels != null && albumLabels.size() > 0) {
                    for (int i = 0; i < albumLabels.size(); i++) {
                        ImageView labelImage = downLoadIcon(albumLabels.get(i).getUrl());
                        viewHolder.labelContainer.addView(labelImage);
                    }
                }
            }
            return view;
        }

        public class AlbumViewHolder {
            public ImageView coverView;
            public TextView nameView;
            public TextView titleView;
            public ImageView badgeView;
            public LinearLayout labelContainer;
        }
    }

    public class FilterAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();
        /**
         * Starts at 0, so the first entry of each grid is highlighted and used until another is
         * tapped.
         */
        private int selectedIndex = 0;

        public FilterAdapter(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public String getSelectedValue() {
            // If the selected entry equals the label compared here, an empty string is returned so
            // that filter is sent blank; any other entry is sent as its text.
            String value = items.get(selectedIndex);
            if (value.equals("全部")) {
                value = "";
            }
            return value;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FilterViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new FilterViewHolder();
                view = LayoutInflater.from(getApplication()).inflate(R.layout.sony_online_search_item, null);
                viewHolder.label = view.findViewById(R.id.text_view);
                viewHolder.background = view.findViewById(R.id.item_mask);
                view.setTag(viewHolder);
            } else {
                viewHolder = (FilterViewHolder) view.getTag();
            }
            viewHolder.label.setText(items.get(position));
            // Only the selected position gets the pressed background and selected text colour;
            // every other row is reset, since recycled views may carry the old style.
            if (position == selectedIndex) {
                ThemeManager.getInstance().setViewBackground(viewHolder.background, R.drawable.sp_theme_day_round_menu_item_press);
                ThemeManager.getInstance().setTextColor(viewHolder.label, R.color.filter_text_selected);
            } else {
                ThemeManager.getInstance().setViewBackground(viewHolder.background, R.drawable.sp_theme_day_round_menu_item_sel);
                ThemeManager.getInstance().setTextColor(viewHolder.label, R.color.text_normal);
            }
            return view;
        }

        public class FilterViewHolder {
            public TextView label;
            public RelativeLayout background;
        }
    }
}
