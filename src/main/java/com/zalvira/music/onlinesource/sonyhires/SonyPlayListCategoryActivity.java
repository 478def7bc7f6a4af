/*
 * Shows the Sony online source's playlist categories as a list of groups, each with a title and a
 * grid of sub-category buttons. onCreate builds the views and adapter and then calls updateUI.
 * updateUI shows the error panel when there is no network; otherwise it asks the SonyManager
 * singleton for the category list. A successful reply is handed to PlaylistAdapter, and a failed
 * one brings back the error panel. Tapping a button while online opens SonyPlayListSubListActivity
 * for that sub-category. Each notifyDataSetChanged recomputes the number of buttons per row from
 * the screen width, and this includes orientation changes.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.helpers.network.NetworkUtils;
import com.zalvira.music.online.sony.SonyPlayListRetryClickListener;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumCategoryBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPlaylistGroupInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPlaylistSubInfoBean;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.OnMultiClickListener;
import com.zalvira.music.tools.Util;
import com.smartinterview.my.R;

import java.util.ArrayList;
import java.util.List;

public class SonyPlayListCategoryActivity extends BaseActivity {

    private final String logTag = "SonyPlayListCategory";
    private Context context;
    /**
     * Holds the last list from a successful request and stays null until one arrives.
     * requestPlaylists reads it to show the progress bar only on the first load.
     */
    private List<SonyPlaylistGroupInfoBean> playlistGroups;
    private SonyAlbumCategoryBean albumCategory;
    private boolean loaded = false;
    public RelativeLayout playBarLayout;
    private ListView listView;
    private PlaylistAdapter adapter;
    private TextView errorTitle, errorMessage, retryButton;
    private TextView hintView;
    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;
    private RelativeLayout contentLayout;


    /**
     * Runs from onCreate and again from the retry path. It checks the network before each request,
     * so a retry while offline just shows the error panel again.
     */
    private void updateUI() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorState();
        } else {
            showContent();
            requestPlaylists();
        }
    }

    private void showErrorState() {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorTitle.setText(getString(R.string.no_data));
        errorMessage.setText(getString(R.string.please_check_network));
        retryButton.setText(getString(R.string.retry));

        // A new listener object is attached each time the error state is shown.
        retryButton.setOnClickListener(new SonyPlayListRetryClickListener(this));
    }

    private void showContent() {
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }


    private void requestPlaylists() {
        // The spinner appears only before any data has arrived, so later retries update the list
        // without it.
        if (playlistGroups == null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // onLoad is empty. Here the progress bar is controlled only by this method, showPlaylists
        // and showErrorState.
        SonyManager.getInstance().requestPlaylistCategoryList(new SonyManager.RequestListListener() {
            @Override
            public void onLoad() {
            }

            @Override
            public void onSuccess(Object data, SonyPagination pagination, boolean hasMore) {
                // This is an unchecked cast. When data is null nothing more happens, so a progress
                // bar shown above stays visible.
                playlistGroups = (List<SonyPlaylistGroupInfoBean>) data;
                if (playlistGroups != null) {
                    onRequestSuccess(playlistGroups);
                }
            }

            @Override
            public void onFail(String message) {
                onRequestFailed();
            }

        });
    }

    /**
     * Switches back from the error panel before filling the list. This matters when a retry
     * succeeds after an earlier failure.
     */
    private void onRequestSuccess(List<SonyPlaylistGroupInfoBean> data) {
        showContent();
        showPlaylists(data);

    }

    private void onRequestFailed() {
        showErrorState();
    }

    private void showPlaylists(List<SonyPlaylistGroupInfoBean> data) {
        progressBar.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setItems(data);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before updateUI, because updateUI touches the list, error views and
        // adapter that initView looks up and creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sony_playlist_category_activity);
        context = this;
        initView();
        initBottomPlaybar();
        updateUI();
        setStatusBarHeight(findViewById(R.id.layout_rootView_all));
    }

    /**
     * Puts the play bar view into the black_bg container. When Util.checkIsLanShow returns true,
     * the container starts hidden, and onConfigurationChanged later shows it only in portrait.
     */
    private void initBottomPlaybar() {
        BottomPlayBar helper = new BottomPlayBar(this);
        View playView = helper.getView();
        playBarLayout = (RelativeLayout) $(R.id.black_bg);
        playBarLayout.addView(playView);


        if (Util.checkIsLanShow(this)) {
            playView.setVisibility(View.VISIBLE);
            updatePlayBar(false);

        }
    }

    private void updatePlayBar(boolean isPortrait) {
        if (playBarLayout != null) {
            playBarLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Notifying the adapter recomputes columnCount for the new screen width and rebuilds every
        // row's button grid.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // This runs on every configuration change, whatever Util.checkIsLanShow returned, so the
        // container is shown in portrait and hidden in landscape from then on.
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        hintView = (TextView) findViewById(R.id.empty_hint);
        progressBar = (ProgressBar) findViewById(R.id.list_progress_bar);
        errorTitle = (TextView) findViewById(R.id.empty_title);
        errorMessage = (TextView) findViewById(R.id.empty_message);
        retryButton = (TextView) findViewById(R.id.retry);
        contentLayout = (RelativeLayout) findViewById(R.id.sony_content_layout);

        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        progressBar.setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);


        TextView titleView = (TextView) findViewById(R.id.item_title);
        ImageButton tittleBackButton = (ImageButton) findViewById(R.id.universal_back_button);
        titleView.setText("歌单");
        setupAdapter();
        tittleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SonyPlayListCategoryActivity.this.finish();
            }
        });
    }

    private void setupAdapter() {
        adapter = new PlaylistAdapter();
        listView.setAdapter(adapter);
        // The list itself takes no item clicks. Each sub-category button has its own
        // ItemClickListener.
        listView.setOnItemClickListener(null);
    }

    /**
     * tag must be the PlaylistItem2 that getView attached to the button's TextView. Any other
     * object makes the cast throw.
     */
    private void openPlaylistSub(Object tag) {
        PlaylistItem2 item = (PlaylistItem2) tag;
        Intent intent = new Intent(SonyPlayListCategoryActivity.this, SonyPlayListSubListActivity.class);
        intent.putExtra("playlistSubId", item.getId());
        intent.putExtra("name", item.getName());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Forwards to retryLoad. That method ignores the view and reruns updateUI's network check and
     * request.
     */
    public void onRetryButtonClick(View view) {
        retryLoad(view);
    }

    private void retryLoad(View view) {
        updateUI();
    }

    /**
     * Makes one list row per group. Because rows are recycled, each bind clears the row's
     * container and rebuilds horizontal rows of columnCount buttons.
     */
    public class PlaylistAdapter extends BaseAdapter {
        /**
         * Never null. setItems copies the elements from the caller's list, so later changes to
         * that list appear only after setItems runs again.
         */
        private List<SonyPlaylistGroupInfoBean> items = new ArrayList<>();
        /**
         * Starts at 3 and is replaced by getDeviceWightForCount on every notifyDataSetChanged.
         */
        private int columnCount = 3;
        /**
         * A single LayoutParams object is shared by every button and placeholder. Each has weight
         * 1, so a full row splits its width evenly, and editing this object affects all of them.
         */
        public LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        /**
         * source must not be null, because addAll throws on null. onSuccess checks for null before
         * this is reached.
         */
        void setItems(List<SonyPlaylistGroupInfoBean> source) {
            items.clear();
            items.addAll(source);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SonyPlaylistGroupInfoBean item = items.get(position);
            View view;
            ViewHolder holder;

            // Standard holder pattern: a new row is inflated only when there is no recycled view,
            // and a recycled view brings back its cached title and container.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.sony_playlist_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.group_title);
                holder.rowContainer = (LinearLayout) view.findViewById(R.id.row_container);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.titleView.setText(item.getName());
            // Clears the grid left from the group this recycled view showed before. Without it,
            // buttons would pile up.
            holder.rowContainer.removeAllViews();
            // getSubCategoryList must not return null, because size() is called on it. An empty
            // list leaves the row showing only its title.
            List<SonyPlaylistSubInfoBean> subs = item.getSubCategoryList();
            if (subs.size() > 0) {
                LinearLayout.LayoutParams layoutParams;

                LinearLayout rowLayout = null;
                // One listener serves all buttons in this group. The clicked sub-category is told
                // apart by the tag on the TextView.
                ItemClickListener itemClickListener = new ItemClickListener();

                for (int i = 0; i < item.getSubCategoryList().size(); i++) {
                    SonyPlaylistSubInfoBean sub = subs.get(i);
                    PlaylistItem2 playlistItem = new PlaylistItem2();
                    View rowItem = LayoutInflater.from(SonyPlayListCategoryActivity.this).inflate(R.layout.item_button, null);
                    TextView textView = (TextView) rowItem.findViewById(R.id.button_text);
                    layoutParams = itemLayoutParams;
                    rowItem.setLayoutParams(layoutParams);
                    // Builds a path-like display name from the fixed prefix, the group name and
                    // the sub-category name. For example, group "Jazz" with sub "Vocal" gives
                    // prefix/Jazz/Vocal.
                    playlistItem.setName("歌单/" + item.getName() + "/" + sub.getName());
                    playlistItem.setId(sub.getId());
                    textView.setTag(playlistItem);
                    textView.setText(sub.getName());
                    textView.setOnClickListener(itemClickListener);


                    // Example with columnCount 3 and 7 subs: rows start at i = 0, 3 and 6. Full
                    // rows are attached at i = 2 and 5. i = 6 is the last item, so its row gets 2
                    // placeholders. The result is 3 rows, and the last row has 1 visible button.
                    if (i % columnCount == 0) {
                        rowLayout = new LinearLayout(SonyPlayListCategoryActivity.this);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // i % columnCount always equals the number of children the current row
                        // already has, so this index appends to the row.
                        rowLayout.addView(rowItem, i % columnCount);
                    } else {
                        rowLayout.addView(rowItem, i % columnCount);
                    }
                    // A row is attached to the container only when it is full or when it holds the
                    // last item. That keeps a partial row from being added twice.
                    if (i % columnCount == (columnCount - 1)) {
                        holder.rowContainer.addView(rowLayout);
                    } else if (i == subs.size() - 1) {
                        // Pads with columnCount - 1 - s invisible items. For example, with 4
                        // columns and the last item at s = 1, two placeholders follow.
                        int index = i;
                        int count = columnCount - 1;
                        int s = index % columnCount;
                        // Pad the last row with invisible items so the visible ones keep their width
                        for (int a = 0; a < count - s; a++) {
                            View placeholderView = LayoutInflater.from(SonyPlayListCategoryActivity.this).inflate(R.layout.item_button, null);
                            placeholderView.setLayoutParams(itemLayoutParams);
                            placeholderView.setVisibility(View.INVISIBLE);
                            rowLayout.addView(placeholderView);
                        }
                        holder.rowContainer.addView(rowLayout);
                    }
                }

            }
            return view;
        }


        public class ViewHolder {
            public TextView titleView;
            public LinearLayout rowContainer;
        }

        @Override
        public void notifyDataSetChanged() {
            // The width is recomputed before the redraw, so rows rebuilt in getView use the
            // current column count.
            columnCount = getDeviceWightForCount();
            super.notifyDataSetChanged();
        }

    }

    /**
     * Allows one column per 450 px of display width, with a minimum of 3. A 1080 px width gives 2,
     * which is raised to 3. A 1920 px width gives 4.
     */
    private int getDeviceWightForCount() {

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int width = screenWidth / 450;
        return width < 3 ? 3 : width;
    }

    /**
     * The payload stored as a sub-category button's tag. It carries the id and path-like name that
     * openPlaylistSub puts into the Intent.
     */
    public class PlaylistItem2 {
        public String id;
        public String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public  class ItemClickListener extends OnMultiClickListener {
        @Override
        public void onMultiClick(View v) {
            // When offline, the tap only shows a toast and does not start the sub-list screen.
            if (!NetworkUtils.isNetworkAvailable(SonyPlayListCategoryActivity.this)) {

                ToastTool.showToast(SonyPlayListCategoryActivity.this, R.string.chromecast_no_network);
                return;
            }
            openPlaylistSub(v.getTag());
        }
    }
}
