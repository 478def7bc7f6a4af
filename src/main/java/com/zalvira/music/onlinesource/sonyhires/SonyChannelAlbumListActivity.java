/*
 * Shows a paged list of albums for one online channel, named by the launching Intent's "channelId"
 * extra. A side drawer offers sort and genre filters, and a channel picker sets genre and
 * sub-genre. requestDatasOnline drives the data flow: a refresh bumps requestGeneration and clears
 * albumsByPage, and each response is stored under its page number. The flattened albums list is
 * then pushed into AlbumAdapter, and more pages are fetched automatically until three pages' worth
 * are loaded, or when scrolling stops near the end. The drawer's two CategoryAdapter grids only
 * hold selections until the confirm button copies them into sortId and genreFilterId and triggers
 * a refresh. The loading flag, set by a request's onLoad and cleared on success or failure, gates
 * scroll paging and opening the drawer.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.AlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyChannelResourceBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.zalvira.music.online.sony.ChannelPicker;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The activity is its own OnClickListener, so one onClick handles the back button, the channel
 * picker row, the filter opener and the drawer's reset and confirm buttons.
 */
public class SonyChannelAlbumListActivity extends BaseActivity implements View.OnClickListener{

    private static final Logger LOGGER = Logger.getLogger(SonyChannelAlbumListActivity.class);
    private static final String REQUEST_TAG = "requestDatasOnline";
    private ListView albumListView;
    public RelativeLayout bottomLayout;
    private Context context;

    /**
     * True from the moment a request reports onLoad until a current-generation success or failure
     * clears it; while true, scroll paging and opening the filter drawer are suppressed.
     */
    private boolean loading = false;
    /**
     * Incremented on every refresh; each request captures the value when sent, and its callbacks
     * drop the result if it has changed since, so answers for an old filter cannot overwrite the
     * new list.
     */
    private int requestGeneration = 0;
    private AlbumClickListener itemClickListener;
    private ImageButton backButton;
    private TextView titleView;
    private ProgressBar progressBar;


    /**
     * Sent with every album request: channelId is read from the Intent, while genreId and
     * subGenreId start empty and are set by the channel picker.
     */
    private String channelId = "";
    private String genreId = "";

    private String subGenreId = "";

    /**
     * Page number for the next request: reset to 1 on refresh, and set to the server's current
     * page plus one when paging forward.
     */
    private int currentPage = 0;
    /**
     * Albums requested per page; also the scroll threshold for paging and the base of the
     * three-page prefill target (30 * 3 = 90).
     */
    private int pageSize = 30;
    /**
     * Flattened contents of albumsByPage, rebuilt on every success; the item click listener
     * indexes into it, so it must match what the adapter shows.
     */
    private List<SonyChannelResourceBean> albums = new ArrayList<SonyChannelResourceBean>();
    /**
     * Null until the first successful response; its current and pages values decide whether
     * another page exists.
     */
    private SonyPagination pagination;
    private AlbumAdapter albumAdapter;
    private BottomPlayBar bottomPlayBar;

    /**
     * Committed by the confirm button from the drawer grids; an empty string means no filter,
     * which is what the "all" entry yields.
     */
    private String sortId = "";
    private String genreFilterId = "";

    private GridView sortGrid;
    private GridView channelGrid;
    private List<CategoryItem> sortItems;
    private List<CategoryItem> categoryItems;
    private CategoryAdapter sortAdapter;
    private CategoryAdapter channelAdapter;
    private DrawerLayout drawerLayout;
    private LinearLayout drawerPanel;
    private TextView channelNameView;
    /**
     * Last orientation seen by onConfigurationChanged. It starts at 0, which matches neither
     * portrait nor landscape, so the first change with a defined orientation recomputes columns.
     */
    private int orientation;
    private int columnCount;
    /**
     * Page number to that page's albums. Re-putting a page replaces its entry in place instead of
     * duplicating it, and iteration keeps first-insertion order, which is the order pages arrived
     * in.
     */
    private Map<Integer, List<SonyChannelResourceBean>> albumsByPage = new LinkedHashMap<Integer, List<SonyChannelResourceBean>>();


    /**
     * Width in pixels of the default display in its current orientation; used to size the drawer
     * panel.
     */
    private int getScreenWidth() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Builds the drawer contents and must run after setContentView and before updateColumns, which
     * reads drawerPanel and both grids. The sort grid gets two fixed ids, 200 and 300, and
     * setCategories prepends the "all" entry, giving three cells. The channel grid stays empty
     * until requestCategories succeeds.
     */
    private void initFilterViews() {
        columnCount = getDeviceWightForCount();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerPanel = (LinearLayout) findViewById(R.id.drawer_panel);
        Button resetButton = (Button) findViewById(R.id.reset_button);
        Button confirmButton = (Button) findViewById(R.id.confirm_button);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        ThemeManager.getInstance().applyButtonTheme(resetButton, true);
        ThemeManager.getInstance().applyButtonTheme(confirmButton, true);
        sortGrid = (GridView) findViewById(R.id.sort_grid_view);
        if (sortItems == null) {
            sortItems = new ArrayList();
        }
        // Indexes 1 and 2 are read, so the array needs at least three entries; index 0 is not used
        // here.
        String[] sorts = getResources().getStringArray(R.array.sony_filter_categories);
        sortItems.add(new CategoryItem(200, sorts[1]));
        sortItems.add(new CategoryItem(300, sorts[2]));
        sortAdapter = new CategoryAdapter();
        sortAdapter.setCategories(sortItems);
        sortGrid.setAdapter(sortAdapter);
        sortGrid.setNumColumns(columnCount);
        // Tapping a cell only moves the highlight; nothing reaches a request until the confirm
        // button is pressed.
        sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                sortAdapter.selectPosition(position);
            }
        });
        channelGrid = (GridView) findViewById(R.id.channel_grid_view);
        channelAdapter = new CategoryAdapter();
        channelGrid.setAdapter(channelAdapter);
        channelGrid.setNumColumns(columnCount);
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                channelAdapter.selectPosition(position);
            }
        });
    }

    private void closeActivity(boolean isViewPager) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        initView();
        initListener(getIntent());
        initBottom();
        NetStatus.networkStatusOK(this);
        requestCategories();
        setStatusBarHeight(findViewById(R.id.tv_top));
    }

    /**
     * Fetches the top-level categories as a JSON array string of objects with id and name, turns
     * each into a CategoryItem and hands them to the channel grid, which adds its own "all" entry
     * in front. A failure is only logged, so the channel grid keeps whatever it had; on first load
     * that is no cells at all.
     */
    private void requestCategories() {
        SonyManager.getInstance().requestAlbumCategoryList("top", new SonyManager.RequestListListener() {
            public void onSuccess(Object result, SonyPagination sonyPagination, boolean isLastPage) {
                JSONArray categoryArray = JSON.parseArray((String) result);
                if (categoryItems == null) {
                    categoryItems = new ArrayList();
                }

                // Cleared before refilling so that a repeated success replaces the list instead of
                // appending to it.
                categoryItems.clear();

                for (int i = 0; i < categoryArray.size(); i++) {
                    JSONObject json = categoryArray.getJSONObject(i);
                    CategoryItem item = new CategoryItem(json.getInteger("id").intValue(), json.getString("name"));
                    categoryItems.add(item);
                }
                channelAdapter.setCategories(categoryItems);
            }

            public void onFail(String message) {
                LOGGER.warn("requestAlbumCategoryList failed: " + message);
            }

            public void onLoad() {

            }
        });
    }

    /**
     * Inflates the layout, binds the list, spinner, title and back button, and attaches a fresh
     * AlbumAdapter. The sliding-finish gesture is routed to finishFromOutside.
     */
    private void initView() {
        setContentView(R.layout.activity_sony_hires_album_channel_albums_layout);
        ((SlidingFinishFrameForLToRLayout) findViewById(R.id.sliding_finish_layout)).setOnSlidingFinish(this::finishFromOutside);
        this.albumListView = (ListView) findViewById(R.id.lv_albums);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.backButton = (ImageButton) findViewById(R.id.ib_back);
        this.albumAdapter = new AlbumAdapter();
        albumListView.setAdapter(albumAdapter);

        LinearLayout categoryPickButton = (LinearLayout) findViewById(R.id.ll_music_category);
        this.channelNameView = (TextView) findViewById(R.id.tv_channel_name);
        LinearLayout filterButton = (LinearLayout) findViewById(R.id.ll_right);

        categoryPickButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // Both genre filters start empty, so the first album request is unfiltered by genre.
        this.genreId = "";
        this.subGenreId = "";

        // initFilterViews must come first, because updateColumns reads drawerPanel and the grids
        // it creates.
        initFilterViews();
        updateColumns();
    }
    /**
     * Wires the list's click and scroll handling and the back button, reads channelId and the
     * optional title from the Intent, then starts the first load through updateDatas.
     */
    private void initListener(Intent intent) {
        this.itemClickListener = new AlbumClickListener();
        this.albumListView.setOnItemClickListener(this.itemClickListener);
        this.albumListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging is checked only once scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Assigned inside the second condition below. That condition fetches the next
                    // page when the server reports more pages and the last visible row is within
                    // pageSize rows of the end or past two-thirds of the count; with 90 rows and
                    // pageSize 30, row 60 meets both tests.
                    int lastVisiblePosition;
                    // With no pagination yet or an empty list, stopping a scroll retries a full
                    // refresh, for example after a failed first load.
                    if (!loading && (pagination == null || albums.size() == 0)) {
                        requestDatasOnline(true);
                        return;
                    } else if (!loading && pagination.getCurrent() < pagination.getPages() && (((lastVisiblePosition = absListView.getLastVisiblePosition()) >= absListView.getCount() - pageSize || lastVisiblePosition >= (absListView.getCount() * 2) / 3))) {
                        // Near the end of the list: fetch the next page
                        currentPage = pagination.getCurrent() + 1;
                        requestDatasOnline(false);
                    }

                    // While a request is in flight, the spinner is shown only when the user has
                    // reached one of the last two rows.
                    if (loading && absListView.getLastVisiblePosition() >= absListView.getCount() - 2) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        this.backButton.setOnClickListener(this);
        // getStringExtra returns null when the extra is absent, and that value is passed to every
        // request unchanged.
        this.channelId = intent.getStringExtra("channelId");
        String title = intent.getStringExtra("name");
        if (title != null) {
            titleView.setText(title);
        }
        updateDatas();
    }

    /**
     * With refresh true, it starts a new generation at page 1, clears stored pages and shows the
     * spinner. With refresh false, it requests the currentPage set by the caller and adds to what
     * is stored.
     */
    private void requestDatasOnline(boolean refresh) {
        if (refresh) {
            this.currentPage = 1;
            requestGeneration++;
            albumsByPage.clear();
            progressBar.setVisibility(View.VISIBLE);
        }
        // Captured per request, so callbacks can tell whether a refresh happened after this
        // request was sent.
        final int generation = requestGeneration;
        SonyManager.getInstance().requestChannelResourceList(channelId, genreId, subGenreId, "album", sortId, genreFilterId, currentPage, pageSize, new SonyManager.RequestListListener() {
            public void onLoad() {
                // Not checked against the generation, so any request in flight sets loading.
                loading = true;
            }

            public void onFail(String message) {
                if (generation != requestGeneration) {
                    return;
                }
                onRequestFailed();
            }

            public void onSuccess(Object result, SonyPagination sonyPagination, boolean isLastPage) {
                if (generation != requestGeneration) {
                    return;
                }
                pagination = sonyPagination;
                // Stored under the page the server reports, not the one requested, so the map key
                // follows the response.
                albumsByPage.put(pagination.getCurrent(), (List) result);
                // The whole list is rebuilt from every stored page in map order, rather than only
                // the new page being appended.
                albums.clear();
                for (List list : albumsByPage.values()) {
                    albums.addAll(list);
                }
                onRequestSuccess(albums);

                // Keep loading pages until the list holds at least three pages' worth of albums
                if (albums.size() < pageSize * 3 && pagination.getCurrent() < pagination.getPages()) {
                    // Example: page 1 returns 30 albums out of 5 pages; 30 < 90, so page 2 is
                    // requested, then page 3, and the chain stops at 90 albums. With only 2 pages
                    // it stops after page 2 at 60.
                    currentPage = pagination.getCurrent() + 1;
                    requestDatasOnline(false);
                }
            }
        });
    }

    private void onRequestSuccess(List<SonyChannelResourceBean> list) {
        // The adapter copies the list into its own ArrayList, so later clears of the activity's
        // albums list do not empty the adapter until the next update.
        AlbumAdapter.setAlbums(albumAdapter, list);
        albumListView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * On failure the current list stays visible as it was; only the spinner and the loading flag
     * are reset.
     */
    private void onRequestFailed() {
        albumListView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Opens the track list for one album, passing its id, its cover icon and the fixed resource
     * type "album".
     */
    private void openAlbum(SonyChannelResourceBean sonyChannelResourceBean) {
        Intent intent = new Intent(this, SonyTrackListForAlbumActivity.class);
        intent.putExtra("id", sonyChannelResourceBean.getId());
        intent.putExtra("icon", sonyChannelResourceBean.getIcon());
        intent.putExtra("resourceType", "album");
        startActivity(intent);
    }

    /**
     * Centers the title and sends the first refresh request.
     */
    private void updateDatas() {
        titleView.setGravity(Gravity.CENTER);
        requestDatasOnline(true);
    }

    private void initBottom() {
        bottomLayout = (RelativeLayout) findViewById(R.id.equalizer_bottom);
        bottomPlayBar = new BottomPlayBar(this);
        bottomLayout.addView(bottomPlayBar.getView());
        if (Util.checkIsLanShow(this)) {
            bottomPlayBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    /**
     * Called by the sliding-finish layout's gesture callback registered in initView.
     */
    public void finishFromOutside(boolean isViewPager) {
        closeActivity(isViewPager);
    }

    @Override
    public void onDestroy() {
        // Null-checked because the play bar is created only in initBottom.
        if (bottomPlayBar != null) {
            bottomPlayBar.release();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (orientation != configuration.orientation) {
            updateColumns();
            orientation = configuration.orientation;
        }
        updatePlayBar(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Returns the ImageView at once and loads the bitmap asynchronously; the view is sized only
     * when the bitmap arrives.
     */
    private ImageView downLoadIcon(String url) {
        final ImageView iconView = new ImageView(this.context);
        Glide.with(this).load(url).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                                                @Override
                                                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                                                    // Scale the label to a fixed height, keeping its aspect ratio
                                                                    int iconHeight = Util.dip2px(context, 13.0F);
                                                                    // The width keeps the aspect ratio at the fixed
                                                                    // height; if iconHeight is 39 px, a 60x20 bitmap
                                                                    // becomes 117x39.
                                                                    int width = (bitmap.getWidth() * iconHeight) / bitmap.getHeight();
                                                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, iconHeight);
                                                                    layoutParams.setMargins(0, 0, Util.dip2px(context, 5.0F), 0);
                                                                    iconView.setLayoutParams(layoutParams);
                                                                    iconView.setImageBitmap(bitmap);
                                                                }
                                                            }
                );
        return iconView;
    }

    /**
     * Holds its own copy of the albums and binds cover, name, artist and label icons for each row.
     */
    public class AlbumAdapter extends BaseAdapter {
        private List<SonyChannelResourceBean> albums;

        public AlbumAdapter() {
            this.albums = new ArrayList<>();
        }

        public int getCount() {
            return this.albums == null ? 0 : this.albums.size();
        }

        public Object getItem(int position) {
            return this.albums.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0; the click handling uses the position instead.
            return 0;
        }

        /**
         * Rows are recycled through the AlbumViewHolder stored as the view's tag, so every field
         * must be reset on each bind.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            AlbumViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(SonyChannelAlbumListActivity.this.getApplication()).inflate(R.layout.sony_hires_album_item, null);
                viewHolder = new AlbumViewHolder();
                viewHolder.coverView = (ImageView) view.findViewById(R.id.iv_cover);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.artistView = (TextView) view.findViewById(R.id.tv_artist);
                viewHolder.extraView = (ImageView) view.findViewById(R.id.iv_extra);
                viewHolder.labelLayout = (LinearLayout) view.findViewById(R.id.ll_label);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AlbumViewHolder) view.getTag();
            }
            // Cover loads asynchronously and shows the default cover until the image arrives.
            SonyChannelAlbumListActivity.this.downLoadImage(this.albums.get(position).getIcon(), viewHolder.coverView);
            viewHolder.nameView.setText(this.albums.get(position).getName());
            viewHolder.artistView.setText(this.albums.get(position).getArtist());
            // Required because a recycled row still holds the label icons of the album it showed
            // before.
            viewHolder.labelLayout.removeAllViews();
            List<AlbumLabel> labels = null;
            String labelList = this.albums.get(position).getLabelList();
            if (!TextUtils.isEmpty(labelList)) {
                // labelList is a JSON array string that is parsed again on every bind; an empty or
                // null string leaves the row without labels.
                labels = AliJsonUtil.getArrayList(labelList, AlbumLabel.class);
            }
            if (labels != null && labels.size() > 0) {
                for (int index = 0; index < labels.size(); index++) {
                    // Each label gets a new ImageView whose image is fetched from its URL.
                    viewHolder.labelLayout.addView(SonyChannelAlbumListActivity.this.downLoadIcon(labels.get(index).getUrl()));
                }
            }
            return view;
        }

        /**
         * Static entry point used by onRequestSuccess; it replaces the adapter's contents and
         * refreshes the list.
         */
        public static void setAlbums(AlbumAdapter albumAdapter, List list) {
            albumAdapter.updateAlbums(list);
        }

        private void updateAlbums(List<SonyChannelResourceBean> list) {
            this.albums.clear();
            this.albums.addAll(list);
            notifyDataSetChanged();
        }

        public class AlbumViewHolder {
            public TextView artistView;
            public ImageView coverView;
            public ImageView extraView;
            public TextView nameView;
            public LinearLayout labelLayout;
        }
    }

    /**
     * Loads a cover into the given view, showing the default cover as placeholder.
     */
    private void downLoadImage(String url, ImageView imageView) {
        Glide.with(this).load(url)
                .placeholder(R.drawable.hires_online_default_cover)
                .into(imageView);
    }

    @Override
    public void onClick(View view) {
        // The handler returns without acting when this check reports the click should be ignored.
        if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_music_category:
                ChannelPicker.show(this.context, 4, new ChannelPicker.ChannelPickListener() {
                    public void onPicked(String firstId, String secondId, String name) {
                        // The picked ids replace the genre filters, the row shows the picked name,
                        // and the list refreshes from page 1.
                        genreId = firstId;
                        subGenreId = secondId;
                        channelNameView.setText(name);
                        requestDatasOnline(true);
                    }
                });
                return;
            case R.id.ll_right:
                // The drawer opens only while no request is in flight.
                if (!loading) {
                    drawerLayout.openDrawer(drawerPanel);
                    return;
                }
                return;
            case R.id.reset_button:
                // Position 0 is the "all" entry in both grids; this only moves the highlight, and
                // the current filters stay until confirm.
                sortAdapter.selectPosition(0);
                channelAdapter.selectPosition(0);
                return;
            case R.id.confirm_button:
                // Copies both grid selections into the request filters, refreshes from page 1 and
                // closes the drawer.
                sortId = sortAdapter.getSelectedValue();
                genreFilterId = channelAdapter.getSelectedValue();
                requestDatasOnline(true);
                drawerLayout.closeDrawers();
                return;
            case R.id.ib_back:
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * One grid column per 400 px of screen width, with a minimum of two: 1080 px gives 2, 2400 px
     * gives 6, and 700 px gives 1, raised to 2.
     */
    private int getDeviceWightForCount() {
        int width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int count = width / 400;
        if (count < 2) {
            return 2;
        }
        return count;
    }

    /**
     * Indexes the activity's albums list, which holds the same contents the adapter received on
     * the last success.
     */
    public class AlbumClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (!com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
                SonyChannelAlbumListActivity.this.openAlbum(albums.get(position));
            }
        }
    }

    /**
     * Grid adapter for filter choices with a single selected position; the selected cell uses the
     * highlighted background and text color.
     */
    public class CategoryAdapter extends BaseAdapter {
        private List<CategoryItem> categories;
        /**
         * Index into categories, starting at 0 (the "all" entry); setCategories does not reset it.
         */
        private int selectedPosition;

        public CategoryAdapter() {
            this.categories = new ArrayList<>();
            this.selectedPosition = 0;
        }

        public int getCount() {
            return this.categories.size();
        }

        public Object getItem(int position) {
            return this.categories.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            CategoryViewHolder viewHolder;
            View itemView;
            if (view == null) {
                viewHolder = new CategoryViewHolder();
                itemView = LayoutInflater.from(SonyChannelAlbumListActivity.this.getApplication()).inflate(R.layout.sony_hires_numberic_item, null);
                viewHolder.nameView = (TextView) itemView.findViewById(R.id.sony_hires_numberic_name);
                viewHolder.iconLayout = (RelativeLayout) itemView.findViewById(R.id.rl_icon);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryViewHolder) view.getTag();
                itemView = view;
            }
            viewHolder.nameView.setText(CategoryItem.getName(this.categories.get(position)));
            if (position == this.selectedPosition) {
                ThemeManager.getInstance().setViewBackground(viewHolder.iconLayout, R.drawable.filter_category_item_selected_shape);
                ThemeManager.getInstance().setTextColor(viewHolder.nameView, R.color.filter_text_selected);
            } else {
                ThemeManager.getInstance().setViewBackground(viewHolder.iconLayout, R.drawable.filter_category_item_shape);
                ThemeManager.getInstance().setTextColor(viewHolder.nameView, R.color.text_normal);
            }
            return itemView;
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        public void selectPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Always puts an "all" entry with id 0 first, so position 0 means no filter in both grids.
         */
        public void setCategories(List<CategoryItem> list) {
            this.categories.clear();
            this.categories.add(new CategoryItem(0, "全部"));
            this.categories.addAll(list);
            notifyDataSetChanged();
        }

        /** Returns the selected category id, or "" for the "all" entry. */
        public String getSelectedValue() {
            // A selection beyond the current list, possible after the list is replaced with fewer
            // items, falls back to no filter.
            if (this.selectedPosition >= this.categories.size()) {
                return "";
            }
            int id = CategoryItem.getId(this.categories.get(this.selectedPosition));
            // Id 0 maps to an empty string; any other id is returned as text, so selecting the
            // sort entry 200 yields "200".
            return id == 0 ? "" : String.valueOf(id);
        }

        public class CategoryViewHolder {
            public RelativeLayout iconLayout;
            public TextView nameView;
        }
    }

    /**
     * Id and display name of one filter choice; id 0 is reserved for the "all" entry.
     */
    public class CategoryItem {
        private int id;
        private String name;

        public CategoryItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Static accessors read the private fields of the given item.
         */
        public static String getName(CategoryItem categoryItem) {
            return categoryItem.name;
        }

        public static int getId(CategoryItem categoryItem) {
            return categoryItem.id;
        }
    }

    /**
     * Sets the drawer panel to 80% of the screen width (1080 px gives 864 px) and applies the
     * recomputed column count to both grids.
     */
    private void updateColumns() {
        ViewGroup.LayoutParams layoutParams = drawerPanel.getLayoutParams();
        columnCount = getDeviceWightForCount();
        layoutParams.width = (getScreenWidth() * 8) / 10;
        drawerPanel.setLayoutParams(layoutParams);
        sortGrid.setNumColumns(columnCount);
        channelGrid.setNumColumns(columnCount);
    }

    /**
     * Null-checked so the call is harmless before initBottom has set bottomLayout.
     */
    private void updatePlayBar(boolean show) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
