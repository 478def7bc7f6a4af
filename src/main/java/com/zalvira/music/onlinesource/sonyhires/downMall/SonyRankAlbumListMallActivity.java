/*
 * Shows a paged, filterable list of albums for the channel whose id and title arrive in the
 * launching intent, and opens an album's track list when a row is tapped. Pages come from
 * SonyManager and are appended to a shared album list, which is copied into the list adapter after
 * each response; scrolling near the end asks for the next page. The top picker and the drawer's
 * sort and genre grids set filter values, and every change restarts loading at page 1. A
 * generation counter makes callbacks from requests issued before the latest page-1 request do
 * nothing. The genre grid is filled by a separate category request; the sort grid by two fixed
 * entries.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.content.Context;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.DownloadAlbumLabel;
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
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 索尼分类榜/标签专辑列表
 * 说明：
 * 1、有一个筛选按钮，可以选择专辑的属性
 * 2、点各个专辑，进入专辑详情
 */

public class SonyRankAlbumListMallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Album list; its adapter holds a copy of albums, so rows and albums share positions after
     * each successful load.
     */
    private ListView listView;

    private AlbumItemClickListener itemClickListener;
    private AlbumAdapter adapter;
    /**
     * Page number sent with the next request: a page-1 request sets it to 1, and scroll paging
     * sets it to the server's current page plus one.
     */
    private int page = 0;

    private Context context;

    private BottomPlayBar bottomBar;

    private ProgressBar progressBar;
    private TextView titleView;
    /**
     * Filled from the "channelId" intent extra and passed unchanged to every list request, even
     * when null.
     */
    private String channelId = "";
    private String label = "";
    /**
     * filterKey and filterValue receive the category and topN chosen in ChannelPicker; both start
     * empty, so the first load has no picker filter.
     */
    private String filterKey = "";
    private String filterValue = "";
    private ImageButton backButton;
    /**
     * Pagination from the last accepted response; null until the first success, and scroll paging
     * stops once current reaches pages.
     */
    private SonyPagination pagination;
    private int pageSize = 30;

    /**
     * Albums from every page loaded so far; cleared only when a response reports page 1, so later
     * pages append.
     */
    private List<SonyChannelResourceBean> albums = new ArrayList<>();

    private TextView filterView;

    //过滤条件选择器布局
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private GridView sortGrid;
    private GridView genreGrid;
    private CategoryAdapter sortAdapter;
    private CategoryAdapter genreAdapter;
    private List<CategoryItem> sortList;
    private List<CategoryItem> genreList;

    /**
     * Sort and genre ids as strings, with "" meaning the "全部" entry; copied from the grids only
     * when submit is pressed.
     */
    private String sortFilter = "";
    private String genreFilter = "";

    /**
     * Starts at 0, which matches neither portrait nor landscape, so the first
     * onConfigurationChanged call always rebuilds the grids.
     */
    private int orientation;//屏幕方向
    private int columnCount; //grid的列数


    private static final Logger LOGGER = Logger.getLogger(SonyRankAlbumListMallActivity.class);
    /**
     * True from a request's onLoad until its success or failure; while set, scroll paging and
     * opening the filter drawer are skipped.
     */
    private boolean loading = false;
    // Incremented by every head request so responses for an earlier filter can be ignored.
    private int requestGeneration = 0;

    /**
     * Order matters: initView inflates the layout and finds views, initListener uses them and
     * starts the first load, and requestCategories fills the genre grid built in initView.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = this;
        initView();
        initListener(getIntent());
        initBottom();
        NetStatus.networkStatusOK(this);
        requestCategories();
    }

    /**
     * Display width in pixels, used to make the drawer 80% of the screen after rotation.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    /**
     * Builds both filter grids inside the drawer; picks in them only move the highlight, and
     * nothing is applied until submit.
     */
    private void initFilterGrids() {
        columnCount = getDeviceWightForCount();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerContent = (LinearLayout) findViewById(R.id.drawerContent);

        Button resetButton = (Button) findViewById(R.id.reset);
        Button submitButton = (Button) findViewById(R.id.submit);
        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        sortGrid = (GridView) findViewById(R.id.sort);
        // sortList is appended to without clearing; initFilterGrids is called once, from initView.
        if (sortList == null) {
            sortList = new ArrayList<>();
        }
        String[] texts = getResources().getStringArray(R.array.sony_filter_categories);
        // Ids 200 and 300 become the sortFilter strings "200" and "300" through getSelectedValue;
        // the adapter puts "全部" with id 0 ahead of them.
        sortList.add(new CategoryItem(200, texts[1]));
        sortList.add(new CategoryItem(300, texts[2]));

        sortAdapter = new CategoryAdapter();
        sortAdapter.setCategories(sortList);
        sortGrid.setAdapter(sortAdapter);
        sortGrid.setNumColumns(columnCount);
        sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                sortAdapter.setSelectedIndex(position);
            }
        });

        // The genre grid has no entries until requestCategories succeeds.
        genreGrid = (GridView) findViewById(R.id.genre);
        genreAdapter = new CategoryAdapter();
        genreGrid.setAdapter(genreAdapter);
        genreGrid.setNumColumns(columnCount);
        genreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                genreAdapter.setSelectedIndex(position);
            }
        });
    }

    /**
     * Callback from the sliding layout; the flag is ignored and the screen just closes.
     */
    public void finishAfterSlide(boolean isViewPager) {
        finishActivity(isViewPager);
    }

    private void finishActivity(boolean isViewPager) {
        finish();
    }

    /**
     * Asks for the "top" category list; on success the result is a JSON array string of objects
     * with id and name. A failure is only logged, leaving the genre grid empty.
     */
    private void requestCategories() {

        SonyManager.getInstance().requestAlbumCategoryList("top", new SonyManager.RequestListListener() {
            @Override
            public void onLoad() {

            }

            @Override
            public void onFail(String message) {
                LOGGER.warn("category list request failed: " + message);
            }

            @Override
            public void onSuccess(Object result, SonyPagination pagination, boolean isLastPage) {
                JSONArray jsonArray = JSON.parseArray((String) result);
                // genreList is reused and cleared, so a second response replaces the entries
                // instead of adding to them.
                if (genreList == null) {
                    genreList = new ArrayList<>();
                }
                genreList.clear();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CategoryItem category = new CategoryItem(
                            jsonObject.getInteger("id"),
                            jsonObject.getString("name"));
                    genreList.add(category);
                }
                // The adapter copies the list and adds "全部" in front, so genre index 0 always
                // means no genre filter.
                genreAdapter.setCategories(genreList);
            }
        });
    }

    /**
     * Passes the album id, its icon URL for the next screen's image, and the fixed type "album".
     */
    private void openAlbumTrackList(SonyChannelResourceBean sonyChannelResourceBean) {
        Intent intent = new Intent(SonyRankAlbumListMallActivity.this, SonyTrackListForAlbumMallActivity.class);
        intent.putExtra("id", sonyChannelResourceBean.getId());
        intent.putExtra("icon", sonyChannelResourceBean.getIcon());//用于传递图片
        intent.putExtra("resourceType", "album");
        startActivity(intent);
    }

    /**
     * Returns the ImageView at once; the bitmap, size and margins are set later when Glide
     * finishes. Height is fixed at 13dp and width keeps the aspect ratio: a 60x20 bitmap with 13dp
     * = 39px gives 60*39/20 = 117px wide, with a 5dp right margin.
     */
    private ImageView downLoadIcon(String url) {
        ImageView icon = new ImageView(context);
        Glide.with(this)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                .into(
                        new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                int iconHeight = Util.dip2px(context, 13);
                                // Multiplying before dividing keeps integer precision; dividing
                                // first would give 60/20*39 only by luck of even ratios.
                                int iconWidth = (resource.getWidth()) * iconHeight / resource.getHeight();

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                                layoutParams.setMargins(0, 0, Util.dip2px(context, 5), 0);
                                icon.setLayoutParams(layoutParams);
                                icon.setImageBitmap(resource);
                            }
                        }
                );

        return icon;
    }


    /**
     * Loads an album cover into a row's image, showing the gray rectangle drawable until it
     * arrives.
     */
    private void downLoadImage(String url, ImageView imageView) {
        Glide.with(this).load(url).
                placeholder(R.drawable.xml_rect_2dp_gray_white_bg).
                into(imageView);
    }


    /**
     * One grid column per 400 pixels of width, at least two: 1080px gives 2, 1920px gives 4, and
     * 720px gives 1, raised to 2.
     */
    private int getDeviceWightForCount() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int count = width / 400;
        return count < 2 ? 2 : count;
    }


    /**
     * Adds the bottom play bar; on a TV product, or when Util.checkIsLanShow is true, its
     * container is hidden, though the bar is still created and released in onDestroy.
     */
    private void initBottom() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.app_video_nav_bottom);
        bottomBar = new BottomPlayBar(this);
        relativeLayout.addView(bottomBar.getView());
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV() || Util.checkIsLanShow(this)) {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires row clicks and scroll paging, reads the channel id and title from the intent, then
     * starts the first page-1 load.
     */
    private void initListener(Intent intent) {
        itemClickListener = new AlbumItemClickListener();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only when scrolling comes to rest, not on every scroll event.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!loading) {
                        if (pagination == null || pagination.getCurrent() >= pagination.getPages()) {
                            return;
                        }
                        int lastVisibleItemPosition = view.getLastVisiblePosition();
                        // Loads more when the last visible row is within 25 rows of the end or
                        // past two thirds. With 60 rows loaded, row 35 qualifies (35 >= 35); with
                        // 30 rows the bar is row 5.
                        if (lastVisibleItemPosition >= view.getCount() - 25 || lastVisibleItemPosition >= view.getCount() * 2 / 3) {
                            // The next page comes from the server's current page, so a failed
                            // request is retried on the next idle scroll.
                            page = pagination.getCurrent() + 1;
                            requestDatasOnline(false);
                        }
                    }

                    // If a load is running and the user is within three rows of the end, the
                    // spinner is shown; success or failure hides it.
                    if (loading && view.getLastVisiblePosition() >= view.getCount() - 3) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        backButton.setOnClickListener(this);
        channelId = intent.getStringExtra("channelId");
        String title = intent.getStringExtra("name");
        if (title != null) {
            titleView.setText(title);
        }

        updateDatas();
    }

    /**
     * Inflates the layout and finds the views that every later setup step uses, so it must run
     * first.
     */
    private void initView() {
        setContentView(R.layout.sony_d_rank_album_list);

        SlidingFinishFrameForLToRLayout slidingFinishFrameLayout = findViewById(R.id.sliding_finish_framelayout);
        slidingFinishFrameLayout.setOnSlidingFinish(this::finishAfterSlide);
        listView = (ListView) findViewById(R.id.sony_album_listview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_id);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        titleView = (TextView) findViewById(R.id.activity_title_textview_id);
        backButton = (ImageButton) findViewById(R.id.activity_back_imagebutton_id);

        // The adapter is attached before any data arrives, so the list starts empty.
        adapter = new AlbumAdapter();
        listView.setAdapter(adapter);
        LinearLayout topButton = findViewById(R.id.top_button);
        filterView = findViewById(R.id.top_button_text);
        LinearLayout filter = findViewById(R.id.filter);
        topButton.setOnClickListener(this);
        filter.setOnClickListener(this);
        filterKey = "";
        filterValue = "";
        initFilterGrids();
    }


    /**
     * Existing rows stay; clearing loading lets the next idle scroll ask for the same page again.
     */
    private void onRequestFailed() {

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Hands the whole accumulated list to the adapter, which copies it and redraws.
     */
    private void onRequestSuccess(List<SonyChannelResourceBean> result) {
        adapter.replaceAlbums(result);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * A page-1 request resets the page, shows the spinner and starts a new generation; a
     * later-page request keeps the current generation. Each callback compares its captured
     * generation, so a late answer for an old filter cannot touch the list or the loading flag.
     */
    private void requestDatasOnline(boolean isHead) {
        if (isHead) {
            page = 1;//索尼的页码从1开始
            progressBar.setVisibility(View.VISIBLE);
            requestGeneration++;
        }
        // Captured per request; a next-page request made after a filter change carries the new
        // generation and is accepted.
        final int generation = requestGeneration;
        SonyManager.getInstance().requestChannelResourceList(channelId, filterKey, filterValue, "album",
                sortFilter, genreFilter, page, pageSize, new SonyManager.RequestListListener() {
                    @Override
                    public void onLoad() {
                        if (generation != requestGeneration) return;
                        loading = true;
                    }

                    @Override
                    public void onFail(String message) {
                        if (generation != requestGeneration) return;
                        onRequestFailed();
                    }

                    @Override
                    public void onSuccess(Object result, SonyPagination paginationInner, boolean isLastPage) {
                        if (generation != requestGeneration) return;
                        // Stored before the list update so the scroll listener pages from the
                        // latest accepted response.
                        pagination = paginationInner;

                        List<SonyChannelResourceBean> albumsInner = (List<SonyChannelResourceBean>) result;
                        // A response for page 1 starts the list over: page 1 with 30 albums gives
                        // 30 rows, and page 2 with 30 more gives 60.
                        if (paginationInner.getCurrent() == 1) {
                            albums.clear();
                        }
                        albums.addAll(albumsInner);
                        onRequestSuccess(albums);
                    }
                });
    }


    /**
     * Centers the title, then loads page 1.
     */
    private void updateDatas() {
        titleView.setGravity(Gravity.CENTER);
        requestDatasOnline(true);
    }

    /**
     * Clicks are ignored whenever Util.checkExtraClick returns true.
     */
    @Override
    public void onClick(View view) {
        if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back_imagebutton_id:
                finish();
                break;
            case R.id.top_button:
                // The chosen category and topN replace the picker filter and the chosen name is
                // shown; the sort and genre filters are kept, and loading restarts at page 1.
                ChannelPicker.show(context, 4, new ChannelPicker.ChannelPickListener() {
                    @Override
                    public void onPicked(String category, String topN, String categoryName) {

                        filterKey = category;
                        filterValue = topN;
                        filterView.setText(categoryName);
                        requestDatasOnline(true);
                    }
                });
                break;
            case R.id.filter:
                // The drawer stays closed while a load is in progress.
                if (loading) return;
                drawerLayout.openDrawer(drawerContent);
                break;
            case R.id.reset:
                // Moves only the highlight to "全部" in both grids; the applied filters change only
                // on submit.
                sortAdapter.setSelectedIndex(0);
                genreAdapter.setSelectedIndex(0);
                break;
            case R.id.submit:
                // Index 0 yields "" and any other entry its id as text, for example "300".
                sortFilter = sortAdapter.getSelectedValue();
                genreFilter = genreAdapter.getSelectedValue();
                requestDatasOnline(true);
                drawerLayout.closeDrawers();
                break;
            default:
                break;
        }
    }


    /**
     * Runs only when the orientation differs from the one last seen. It recomputes the column
     * count and sets the drawer to 80% of the width; at 1920px that is 1536px and 4 columns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.LayoutParams layoutParams = drawerContent.getLayoutParams();
        if (orientation != newConfig.orientation) {
            columnCount = getDeviceWightForCount();
            layoutParams.width = getScreenWidth() * 8 / 10;
            drawerContent.setLayoutParams(layoutParams);
            sortGrid.setNumColumns(columnCount);
            genreGrid.setNumColumns(columnCount);
            orientation = newConfig.orientation;
        }
    }

    /**
     * Keeps its own copy of the albums, refreshed by replaceAlbums; every item id is 0.
     */
    public class AlbumAdapter extends BaseAdapter {

        private List<SonyChannelResourceBean> albums = new ArrayList<>();

        /**
         * Clears, then copies the given list and redraws, so the rows always match the list passed
         * on the last call.
         */
        private void replaceAlbums(List<SonyChannelResourceBean> albums) {
            this.albums.clear();
            this.albums.addAll(albums);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albums == null ? 0 : albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses row views through a tag holder; cover, title, artist and quality icons are set
         * again on each call, because a reused row still shows its last album.
         */
        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            AlbumViewHolder holder;
            if (contentView == null) {
                contentView = LayoutInflater.from(getApplication()).inflate(R.layout.sony_mall_album_item, null);
                holder = new AlbumViewHolder();
                holder.coverView = (ImageView) contentView.findViewById(R.id.album_cover);
                holder.titleView = (TextView) contentView.findViewById(R.id.album_title);
                holder.artistView = (TextView) contentView.findViewById(R.id.album_artist);
                holder.badgeView = (ImageView) contentView.findViewById(R.id.album_badge);
                holder.labelContainer = (LinearLayout) contentView.findViewById(R.id.album_qua_pictures);
                contentView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) contentView.getTag();
            }

            downLoadImage(albums.get(position).getIcon(), holder.coverView);
            holder.titleView.setText(albums.get(position).getName());
            holder.artistView.setText(albums.get(position).getArtist());

            // Old icons must be removed first, or a reused row would keep the icons of the album
            // it showed before.
            holder.labelContainer.removeAllViews();
            // The labels are a JSON string of DownloadAlbumLabel objects; each gets its own icon
            // view, which is filled in asynchronously.
            String json = albums.get(position).getLabelList4Download();
            if (!TextUtils.isEmpty(json)) {
                List<DownloadAlbumLabel> labels = AliJsonUtil.getArrayList(json, DownloadAlbumLabel.class);
                if (labels != null && labels.size() > 0) {
                    for (int j = 0; j < labels.size(); j++) {
                        ImageView icon = downLoadIcon(labels.get(j).getIconUrl());
                        holder.labelContainer.addView(icon);
                    }
                }
            }

            return contentView;
        }

        /**
         * Child views of one row, found once and stored in the row's tag.
         */
        public class AlbumViewHolder {
            public ImageView coverView;
            public TextView titleView;
            public TextView artistView;
            public ImageView badgeView;
            public LinearLayout labelContainer;
        }
    }


    /**
     * Opens the tapped album's track list; taps are ignored when checkExtraClick returns true.
     */
    public class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
                return;
            }

            // Reads the activity's albums list, not the adapter's copy; positions match because
            // the adapter is refreshed from this list after each load.
            SonyChannelResourceBean sonyChannelResourceBean = albums.get(position);
            openAlbumTrackList(sonyChannelResourceBean);
        }
    }

    /**
     * Filter grid adapter whose entry 0 is always "全部" (id 0) once setCategories has run; the
     * selected position starts at 0 and is drawn highlighted.
     */
    public class CategoryAdapter extends BaseAdapter {

        private List<CategoryItem> datas = new ArrayList<>();
        private int selectIndex = 0;

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        public int getSelectedIndex() {
            return selectIndex;
        }

        /**
         * Needs setCategories to have run so that the selected position exists; id 0 maps to ""
         * and any other id to its decimal text.
         */
        public String getSelectedValue() {
            int selectSort = datas.get(selectIndex).getId();
            if (selectSort == 0) return "";
            return String.valueOf(selectSort);
        }

        /**
         * Copies the entries after a fresh "全部" entry, so callers can reuse or clear their own
         * list; the selected position is kept.
         */
        public void setCategories(List<CategoryItem> list) {
            datas.clear();
            datas.add(new CategoryItem(0, "全部"));
            datas.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Redraws so the highlight moves to the new position.
         */
        public void setSelectedIndex(int index) {
            selectIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.sony_category_item, null);
                holder.label = convertView.findViewById(R.id.str);
                holder.background = convertView.findViewById(R.id.relative_layout);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            holder.label.setText(datas.get(position).getName());
            // Both branches set the background and text color, so a reused cell never keeps an
            // earlier highlight.
            if (position == selectIndex) {
                ThemeManager.getInstance().setViewBackground(holder.background, R.drawable.xml_rect_2dp_gray_view_focu_bg);
                ThemeManager.getInstance().setTextColor(holder.label, R.color.filter_text_selected);

            } else {
                ThemeManager.getInstance().setViewBackground(holder.background, R.drawable.xml_rect_2dp_gray_view_no_focu_bg);
                ThemeManager.getInstance().setTextColor(holder.label, R.color.text_normal);
            }
            return convertView;
        }

        public class CategoryViewHolder {
            public TextView label;
            public RelativeLayout background;
        }
    }

    /**
     * A filter choice: id is sent as the filter value, with 0 reserved for "全部", meaning no
     * filter.
     */
    public class CategoryItem {
        private int id;
        private String name;

        public CategoryItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Releases the play bar before the activity is torn down; the null check covers a destroy that
     * happens before initBottom ran.
     */
    @Override
    public void onDestroy() {
        if (bottomBar != null) {
            bottomBar.release();
        }
        super.onDestroy();
    }
}
