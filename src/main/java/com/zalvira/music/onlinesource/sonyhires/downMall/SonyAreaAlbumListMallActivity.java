/*
 * Shows a paged, filterable list of albums for one area or category id and opens an album's track
 * list when a row is tapped. onCreate builds the views, reads the id and title from the launching
 * intent and requests page 1. Each reply is stored in a page cache keyed by page number, the cache
 * is flattened into areaList, and the adapter is refilled from it. Further pages are requested
 * when scrolling stops near the end, or automatically while fewer than three pages' worth of rows
 * exist. Picking a filter clears the cache and starts a new request generation.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAreaInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAreaListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;

import com.bumptech.glide.Glide;
import com.zalvira.music.online.sony.ChannelPicker;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SonyAreaAlbumListMallActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger logger = Logger.getLogger(SonyAreaAlbumListMallActivity.class);
    private AlbumAdapter adapter;
    private ItemClickListener itemClickListener;

    private ListView listView;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageButton backButton;

    public RelativeLayout playBarLayout;

    /**
     * Set true only when SonyManager calls onLoad and reset by the success or failure handlers;
     * the scroll listener uses it so that two page requests don't overlap.
     */
    private boolean loading = false;
    /**
     * Page number sent with the next request: 1 on a fresh load, otherwise the last reply's
     * current page plus one.
     */
    private int currentPage = 0;
    private String albumId = "";
    private String extraKey = "";
    private SonyPagination pagination;
    private static final String scrollStateTag = "onScrollStateChanged";

    private String areaCode="";
    private String areaName="";

    private Context context;
    private LinearLayout filterLayout;
    private TextView subtitleView;

    /**
     * Rows per request; also used by the scroll threshold and by the auto-fill limit of pageSize *
     * 3 rows.
     */
    private int pageSize = 30;
    private List<SonyAreaInfoBean> areaList = new ArrayList<>();
    /**
     * Insertion order keeps pages in the order their first reply arrived; a repeated page number
     * replaces its entry instead of adding duplicate rows.
     */
    private Map<Integer, SonyAreaListBean> pageCache = new LinkedHashMap<>();
    /**
     * Bumped on each fresh load; replies from an earlier load are ignored.
     */
    private int requestGeneration = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initListener(getIntent());
        initBottom();
        NetStatus.networkStatusOK(this);
        setStatusBarHeight(findViewById(R.id.blank));
    }

    @Override
    public void onDestroy(){
        // The play bar is released before super.onDestroy so it is freed while the activity still
        // exists.
        if (playBar!=null) {
            playBar.release();
        }
        super.onDestroy();
    }

    private BottomPlayBar playBar;
    private void initBottom(){

        playBarLayout = (RelativeLayout) findViewById(R.id.play_bar_layout);//播放条布局
        playBar = new BottomPlayBar(SonyAreaAlbumListMallActivity.this);
        playBarLayout.addView(playBar.getView());
        // The bar's view is made visible only on these two device checks, and its container then
        // starts hidden; in every case onConfigurationChanged later shows the container in
        // portrait and hides it otherwise.
        if (Util.checkAppIsProductTV()
                || com.zalvira.music.tools.Util.checkIsLanShow(this)
                ) {
            playBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void updatePlayBar(boolean show) {
        if (playBarLayout != null) {
            playBarLayout.setVisibility(show ?View.VISIBLE : View.GONE);
        }
    }

    private void initView() {
        setContentView(R.layout.layout_page_sony_album_list_mall);

        SlidingFinishFrameForLToRLayout slidingFinishFrameForLToRLayout = (SlidingFinishFrameForLToRLayout) findViewById(R.id.sliding_finish_layout);
        // Sliding the page closes the activity through the same path as the back button.
        slidingFinishFrameForLToRLayout.setOnSlidingFinish(this::closeActivity);

        listView = (ListView) findViewById(R.id.track_list);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById((R.id.back));

        adapter = new AlbumAdapter();
        listView.setAdapter(adapter);
        filterLayout = findViewById(R.id.area_filter_layout);
        subtitleView = findViewById(R.id.sub_title);

        findViewById(R.id.nxplayer_modify).setVisibility(View.INVISIBLE);

        filterLayout.setOnClickListener(this);
        areaCode="";
        areaName="";
    }

    private void initListener(Intent intent) {
        itemClickListener = new ItemClickListener();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only after scrolling stops.
                if(scrollState == SCROLL_STATE_IDLE) {
                    if(!loading) {
                        if(pagination != null && pagination.getCurrent() < pagination.getPages()) {
                            // Either condition is enough; for example, with 120 rows loaded, the
                            // first needs the last visible row at index 90 or more and the second
                            // needs 80 (120*2/3 in integer arithmetic), so the second triggers
                            // earlier.
                            if(view.getLastVisiblePosition() >= view.getCount() - pageSize
                            || view.getLastVisiblePosition() >= view.getCount() * 2/3) {
                                // The next page is taken from the last reply's pagination, not
                                // from currentPage.
                                currentPage = pagination.getCurrent() + 1;
                                requestDatasOnline(false);
                            }
                        }
                    }
                    // A load is already running, so only the spinner is shown once the user
                    // reaches the last two rows.
                    if(loading) {
                        if(view.getLastVisiblePosition() >= view.getCount() - 2) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        backButton.setOnClickListener(this);

        // This id is later passed to Integer.parseInt on every request, so a missing or
        // non-numeric extra throws NumberFormatException there.
        albumId = intent.getStringExtra("id");
        String prevTitle = intent.getStringExtra("name");

        if(prevTitle != null) {
            titleView.setText(prevTitle);
            // Titles containing the ranking word hide the area filter, so ranking lists are never
            // re-filtered.
            if (prevTitle.contains("排行")){
                filterLayout.setVisibility(View.GONE);
            }
        }
        updateDatas();
    }

    private void updateDatas() {
        titleView.setGravity(Gravity.CENTER);
        requestDatasOnline(true);
    }

    private void requestDatasOnline(boolean clearData) {
        if(clearData) {
            // A fresh load resets to page 1 and empties the cache, so rows from the previous
            // filter are not merged with the new ones.
            requestGeneration++;
            currentPage = 1;
            pageCache.clear();
            progressBar.setVisibility(View.VISIBLE);
        }
        // Each request captures the generation current when it was sent; onSuccess compares it
        // against the field to drop replies from an earlier load.
        final int generation = requestGeneration;
        SonyManager.getInstance().requestAreaResourceList(Integer.parseInt(albumId), areaCode, areaName,currentPage, pageSize, new SonyManager.RequestListListener() {
            @Override
            public void onLoad() {
                loading = true;
            }

            @Override
            public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                if (generation != requestGeneration) {
                    return;
                }
                SonyAreaAlbumListMallActivity.this.pagination = pagination;
                // The key is the page number reported by the server, so a page fetched twice
                // overwrites itself.
                pageCache.put(pagination.getCurrent(), (SonyAreaListBean)data);
                // The whole list is rebuilt from the cache on every reply, and the adapter is
                // replaced rather than appended to.
                areaList.clear();
                for (SonyAreaListBean listBean:pageCache.values()){
                    areaList.addAll(listBean.getAreaResourceList());
                }
                onRequestSuccess(areaList);

                // Chains requests until at least 90 rows (30 * 3) exist or the pages run out; for
                // example, if each page returns 30 rows out of 5 pages, pages 2 and 3 are fetched
                // automatically and the chain stops after page 3.
                if(areaList.size() < pageSize * 3 && pagination.getCurrent() < pagination.getPages()){//一页不够，再加载一页
                    currentPage = pagination.getCurrent() + 1;
                    requestDatasOnline(false);
                }
            }

            @Override
            public void onFail(String errMsg) {
                onRequestFailed();
            }
        });
    }

    private void onRequestSuccess(List<SonyAreaInfoBean> list) {
        // The adapter copies the list, so later clearing of areaList does not change the rows on
        // screen until the next replaceItems call.
        adapter.replaceItems(list);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    private void onRequestFailed() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void onClick(View view) {
        // The click is ignored whenever Util.checkExtraClick returns true.
        if (Util.checkExtraClick()) {return;}
        switch (view.getId()) {
            case R.id.back:
                finishActivity(false);
                break;
            case R.id.area_filter_layout:
                ChannelPicker.show(context,4, new ChannelPicker.ChannelPickListener() {
                    @Override
                    public void onPicked(String code, String name, String text) {
                        // The picked code and name are stored before the reload because
                        // requestDatasOnline reads them from these fields.
                        areaCode = code;
                        areaName = name;
                        subtitleView.setText(text);
                        // A new filter starts a fresh generation, so a page still in flight for
                        // the old filter is discarded when it returns.
                        requestDatasOnline(true);
                    }
                });
                break;
            default:
                break;
        }
    }


    private void finishActivity(boolean isViewPager) {
        finish();
    }

    public void closeActivity(boolean isViewPager) {
        finishActivity(isViewPager);
    }

    public class AlbumAdapter extends BaseAdapter {
        private List<SonyAreaInfoBean> items = new ArrayList<SonyAreaInfoBean>();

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
            return 0;
        }

        /**
         * Recycled rows reuse their ViewHolder from the view tag, so findViewById runs only when a
         * row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.view_listview_item_sony_album_mall, null);
                viewHolder = new ViewHolder();
                viewHolder.coverView = (ImageView) convertView.findViewById(R.id.sony_track_cover);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.sony_track_name);
                viewHolder.artistView = (TextView) convertView.findViewById(R.id.sony_track_artist);
                viewHolder.priceView = convertView.findViewById(R.id.sony_track_price);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SonyAreaInfoBean item = items.get(position);
            // Glide shows the placeholder until the cover loads; loading into a recycled ImageView
            // replaces that view's earlier request.
            downLoadImage(item.getIcon(), viewHolder.coverView);
            viewHolder.nameView.setText(item.getName());
            viewHolder.artistView.setText(item.getArtist());

            // The discount price is shown with a yuan sign in front.
            viewHolder.priceView.setText("¥"+item.getDiscountPrice());
            return convertView;
        }

        private void replaceItems(List<SonyAreaInfoBean> items) {
            this.items.clear();
            // notifyDataSetChanged must follow the list change so the ListView redraws with the
            // new count.
            this.items.addAll(items);
            notifyDataSetChanged();

        }

        public class ViewHolder {
            public ImageView coverView;
            public TextView nameView;
            public TextView artistView;
            public TextView priceView;
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (Util.checkExtraClick()) {return;}
            // The position indexes areaList directly; it matches the adapter rows because both are
            // filled in the same order on each successful reply.
            openAlbumTracks(areaList.get(position));
        }

    }

    private void openAlbumTracks(SonyAreaInfoBean item) {
        Intent intent = new Intent(this, SonyTrackListForAlbumMallActivity.class);
        // The id is passed as a string, matching how this activity itself reads its "id" extra.
        intent.putExtra("id", "" + item.getId());
        startActivity(intent);
    }

    private void downLoadImage(String url, ImageView imageView) {
        Glide.with(this).load(url).placeholder(R.drawable.default_bg_ab1_2_10).into(imageView);
    }
}
