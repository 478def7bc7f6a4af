/*
 * Shows one channel's albums in a scrolling list, loaded page by page through SonyManager, and
 * opens an album's track list when a row is tapped. The first load starts from onCreate; later
 * pages come from the scroll listener and from an auto-fill step in the success callback, and a
 * sort pick reloads from page one. All of these paths share page, pagination, pageCache, loading
 * and requestGeneration, and every callback drops its result if a newer clearing request has
 * bumped the generation. Each row shows a cover, text, a price and a strip of label icons whose
 * sizes are set when their bitmaps arrive.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvira.music.online.sony.ChannelPicker;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SonyChannelAlbumListMallActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger logger = Logger.getLogger(SonyChannelAlbumListMallActivity.class);
    private AlbumAdapter adapter;
    private TextView titleView;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private Context context;
    private BottomPlayBar bottomBar;
    public RelativeLayout playBar;
    private AlbumClickListener itemClickListener;
    /**
     * Set in onLoad and cleared on success or failure; while true, the scroll listener starts no
     * new page request.
     */
    private boolean loading = false;
    /**
     * Page number sent with the next request; reset to 1 by every clearing request.
     */
    private int page = 1;
    /**
     * Pagination from the latest accepted response; null until the first success, and the scroll
     * listener requires it to be non-null.
     */
    private SonyPagination pagination;
    private String channelId = "";
    private String extraFilter = "";
    private String sortKey = "";
    private String sortOrder = "";
    /**
     * Page size sent to the server, also used by the scroll and auto-fill thresholds below.
     */
    private int pageSize = 30;
    /**
     * Flat list rebuilt from pageCache after each accepted page; the item click listener indexes
     * into it, so its order must match the adapter's rows.
     */
    private List<SonyChannelResourceBean> albums = new ArrayList<>();
    /**
     * Pages keyed by the page number the server reports; insertion order fixes the order of
     * concatenation, and a repeated page number replaces its entry in place.
     */
    private Map<Integer, List<SonyChannelResourceBean>> pageCache = new LinkedHashMap<>();
    /**
     * Bumped by each clearing request; callbacks compare it with the value they captured and
     * ignore responses from older requests.
     */
    private int requestGeneration = 0;
    private LinearLayout filterLayout;
    private TextView filterLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        // Must follow initView because it uses listView, titleView and filterLayout, and it also
        // starts the first load.
        initListener(getIntent());
        initBottom();
        NetStatus.networkStatusOK(this);
        setStatusBarHeight(findViewById(R.id.top_status_height_view));
    }

    @Override
    public void onDestroy() {
        if (bottomBar != null) bottomBar.release();
        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.activity_sony_channel_list_mall);

        ((SlidingFinishFrameForLToRLayout) findViewById(R.id.frameLayout)).setOnSlidingFinish(isViewPager -> closeActivity(isViewPager));

        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressView);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);

        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);

        adapter = new AlbumAdapter();
        listView.setAdapter(adapter);

        filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
        filterLabel = (TextView) findViewById(R.id.filterLabel);
        TextView filterText = (TextView) findViewById(R.id.filterText);
        filterText.setVisibility(View.INVISIBLE);
        filterLayout.setOnClickListener(this);

        // Empty sort key and order mean the first request goes out with no sort chosen.
        sortKey = "";
        sortOrder = "";
    }

    private void initListener(Intent intent) {
        itemClickListener = new AlbumClickListener();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Load the next page once the list is scrolled close to its end
                    if (!loading && pagination != null && pagination.getCurrent() < pagination.getPages()
                            && (view.getLastVisiblePosition() >= view.getCount() - pageSize * 2 || view.getLastVisiblePosition() >= view.getCount() * 2 / 3)) {
                        // The next page is the server's current page plus one. Either test on the
                        // line above may pass: with 90 rows they are 30 and 60, so the request
                        // fires once the last visible position reaches 30; with 300 rows they are
                        // 240 and 200, so 200 wins.
                        page = pagination.getCurrent() + 1;
                        requestDatasOnline(false);
                    }

                    // Shows the spinner only while a page is in flight and the user is within two
                    // rows of the end; the success and failure handlers hide it again.
                    if (loading && view.getLastVisiblePosition() >= view.getCount() - 2) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        backButton.setOnClickListener(this);

        // May be null if the extra is absent; it is passed to the request unchanged.
        channelId = intent.getStringExtra("channelId");
        String name = intent.getStringExtra("name");
        if (name != null) {
            titleView.setText(name);
            // Channels whose name contains this literal get no sort control.
            if (name.contains("排行")) {
                filterLayout.setVisibility(View.GONE);
            }
        }

        updateDatas();
    }

    private void initBottom() {
        playBar = (RelativeLayout) findViewById(R.id.rl_bottom_play);
        bottomBar = new BottomPlayBar(this);
        playBar.addView(bottomBar.getView());
        // Only when this check returns true is the play bar container hidden;
        // onConfigurationChanged can show it again later.
        if (com.zalvira.music.tools.Util.checkIsLanShow(this)) {
            bottomBar.getView().setVisibility(View.VISIBLE);
            playBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the play bar container only in portrait and hides it otherwise.
     */
    private void updatePlayBar(boolean isVerticalScreen) {
        if (playBar != null)
            playBar.setVisibility(isVerticalScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(View v) {
        // When checkExtraClick returns true, the click is ignored.
        if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) return;
        switch (v.getId()) {
            case R.id.back:
                SonyChannelAlbumListMallActivity.this.finish();
                break;
            case R.id.filterLayout:
                // On a pick, the new sort is stored and the list reloads from page 1 with a new
                // generation, so responses to the old sort are dropped.
                ChannelPicker.show(context, 4, new ChannelPicker.ChannelPickListener() {
                    @Override
                    public void onPicked(String key, String order, String selectedLabel) {
                        sortKey = key;
                        sortOrder = order;
                        filterLabel.setText(selectedLabel);
                        requestDatasOnline(true);
                    }
                });
                break;
        }
    }

    /**
     * The flag from the sliding layout is ignored; any slide closes the screen.
     */
    private void closeActivity(boolean isViewPager) {
        finish();
    }

    private void openAlbumDetail(SonyChannelResourceBean bean) {
        // The detail screen receives the album id, its icon and a fixed resource type.
        Intent intent = new Intent(this, SonyTrackListForAlbumMallActivity.class);
        intent.putExtra("id", bean.getId());
        intent.putExtra("icon", bean.getIcon());
        intent.putExtra("resourceType", "album");
        startActivity(intent);
    }

    private void updateDatas() {
        titleView.setGravity(Gravity.CENTER);
        requestDatasOnline(true);
    }

    /**
     * A clearing call resets page, spinner, cache and generation; a non-clearing call fetches the
     * page already set by the caller and keeps the cached pages.
     */
    private void requestDatasOnline(boolean clear) {
        if (clear) {
            page = 1;
            progressBar.setVisibility(View.VISIBLE);
            pageCache.clear();
            requestGeneration++;
        }
        // Captured per request so each callback can tell whether a newer clearing request replaced
        // it.
        final int generation = requestGeneration;
        SonyManager.getInstance().requestChannelResourceList(channelId, sortKey, sortOrder, "album", "", "", page, pageSize, new SonyManager.RequestListListener() {
            @Override
            public void onLoad() {
                if (generation != requestGeneration) return;
                loading = true;
            }

            @Override
            public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                if (generation != requestGeneration) return;
                SonyChannelAlbumListMallActivity.this.pagination = pagination;
                // Keyed by the server's reported page rather than the requested one, so a page
                // that arrives twice replaces its earlier copy.
                pageCache.put(pagination.getCurrent(), (List<SonyChannelResourceBean>) data);
                // The full list is rebuilt from every cached page so the adapter always gets all
                // pages in cache order.
                albums.clear();
                for (List<SonyChannelResourceBean> list : pageCache.values()) {
                    albums.addAll(list);
                }
                onRequestSuccess(albums);
                // Keep loading while the list is still too short to be scrolled
                if (albums.size() < pageSize * 3 && pagination.getCurrent() < pagination.getPages()) {
                    // Example: with 30 items per page and 5 pages, page 1 gives 30 items (below
                    // 90), so page 2 is requested, then page 3; after 90 items the chain stops and
                    // scrolling takes over.
                    page = pagination.getCurrent() + 1;
                    requestDatasOnline(false);
                }
            }

            @Override
            public void onFail(String failureMsg) {
                if (generation != requestGeneration) return;
                // Already loaded rows stay on screen; only the spinner and the loading flag are
                // reset.
                onRequestFailed();
            }
        });
    }

    private void onRequestSuccess(List<SonyChannelResourceBean> resourceList) {
        // The adapter copies the contents, so later changes to albums reach the list only through
        // another replaceItems call.
        adapter.replaceItems(resourceList);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    private void onRequestFailed() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Pairs an id with a display name; id 0 marks the fixed leading entry that FilterAdapter adds.
     */
    public class FilterItem {
        private int id;
        private String name;

        public FilterItem(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public class FilterAdapter extends BaseAdapter {
        private List<FilterItem> items = new ArrayList<>();
        private int selectedPosition = 0;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Requires selectedPosition to be within items. Example: a selected id of 0 gives an empty
         * string, and an id of 12 gives "12".
         */
        public String getSelectedId() {
            int id = items.get(selectedPosition).id;
            if (id == 0) {
                return "";
            }
            return String.valueOf(id);
        }

        /**
         * The fixed entry with id 0 is always placed first, so the default selectedPosition of 0
         * selects it after every reset.
         */
        public void setItems(List<FilterItem> newItems) {
            items.clear();
            items.add(new FilterItem(0, "\u5168\u90e8"));
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            FilterViewHolder viewHolder;
            View itemView;
            if (view == null) {
                viewHolder = new FilterViewHolder();
                itemView = LayoutInflater.from(getApplication()).inflate(R.layout.sony_hires_numberic_item, null);
                viewHolder.label = (TextView) itemView.findViewById(R.id.sony_hires_numberic_name);
                viewHolder.container = (RelativeLayout) itemView.findViewById(R.id.rl_icon);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (FilterViewHolder) view.getTag();
                itemView = view;
            }
            viewHolder.label.setText(items.get(position).name);
            // Both branches set background and text color, because recycled rows would otherwise
            // keep the highlight of the row they last showed.
            if (position == selectedPosition) {
                ThemeManager.getInstance().setViewBackground(viewHolder.container, R.drawable.filter_category_item_selected_shape);
                ThemeManager.getInstance().setTextColor(viewHolder.label, R.color.filter_text_selected);
            } else {
                ThemeManager.getInstance().setViewBackground(viewHolder.container, R.drawable.filter_category_item_shape);
                ThemeManager.getInstance().setTextColor(viewHolder.label, R.color.text_normal);
            }
            return itemView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class FilterViewHolder {
            public RelativeLayout container;
            public TextView label;
        }
    }

    public class AlbumAdapter extends BaseAdapter {
        private List<SonyChannelResourceBean> items = new ArrayList<>();

        private void replaceItems(List<SonyChannelResourceBean> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // items is set once at construction and never reassigned here, so the null branch does
            // not occur in this class.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            AlbumViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(getApplication()).inflate(R.layout.item_sony_channel_list_album, null);
                viewHolder = new AlbumViewHolder();
                viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.artist = (TextView) view.findViewById(R.id.artist);
                viewHolder.price = (TextView) view.findViewById(R.id.price);
                viewHolder.labelContainer = (LinearLayout) view.findViewById(R.id.labelContainer);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AlbumViewHolder) view.getTag();
            }

            SonyChannelResourceBean item = items.get(position);
            // Loaded on every bind, because a recycled row still holds the previous row's cover
            // until Glide replaces it.
            downLoadImage(item.getIcon(), viewHolder.icon);

            viewHolder.name.setText(item.getName());
            viewHolder.artist.setText(item.getArtist());
            viewHolder.price.setText("¥" + item.getDiscountPrice());

            // Cleared first, because a recycled row would otherwise keep the label icons of the
            // row it showed before.
            viewHolder.labelContainer.removeAllViews();
            String labels4Download = item.getLabelList4Download();
            if (!TextUtils.isEmpty(labels4Download)) {
                // Labels arrive as a JSON array string and are parsed again on each bind; an empty
                // string or a null or empty result adds no icons.
                List<DownloadAlbumLabel> labelList = AliJsonUtil.getArrayList(labels4Download, DownloadAlbumLabel.class);
                if (labelList != null && labelList.size() > 0) {
                    for (int j = 0; j < labelList.size(); j++) {
                        // The ImageView is returned at once with no layout params; its size and
                        // bitmap are set later in the Glide callback.
                        ImageView icon = downLoadIcon(labelList.get(j).getIconUrl());
                        viewHolder.labelContainer.addView(icon);
                    }
                }
            }

            return view;
        }

        public class AlbumViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView artist;
            public TextView price;
            public LinearLayout labelContainer;
        }
    }

    public class AlbumClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) return;
            // Positions map straight into albums because the adapter rows are a copy of albums in
            // the same order.
            openAlbumDetail(albums.get(position));
        }
    }

    private ImageView downLoadIcon(String url) {
        // Created without layout params, so the LinearLayout gives it default sizing until the
        // bitmap arrives.
        ImageView imageView = new ImageView(context);
        Glide.with(this)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        // Scale the label icon to a fixed height, keeping its aspect ratio
                        int standardHeight = Util.dip2px(context, 13.0F);
                        // Integer math keeps the aspect ratio. Example: if dip2px gives 26 px, a
                        // 120x40 bitmap gets width 26*120/40 = 78 px; with a 5 dp right margin
                        // between icons.
                        int width = standardHeight * bitmap.getWidth() / bitmap.getHeight();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, standardHeight);
                        params.setMargins(0, 0, Util.dip2px(context, 5.0F), 0);
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(bitmap);
                    }
                });
        return imageView;
    }

    private void downLoadImage(String url, ImageView imageView) {
        // Shows the default icon until the cover loads; Glide binds the load to the view, so a
        // rebind replaces the earlier request.
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.default_icon_1)
                .into(imageView);
    }
}
