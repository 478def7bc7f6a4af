/*
 * Shows a list of genres fetched from the Qobuz service and opens a genre screen when one is
 * tapped. onCreate builds the views, attaches the adapter and starts the request, then adds the
 * bottom play bar and the listeners. The request callback stores the parsed QobuzGenreListBean in
 * genreList, which both the adapter and the item click listener read. Until that field is set the
 * adapter reports no rows and the progress bar stays up.
 */
package com.zalvira.music.onlinesource.qobuz;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.dingfang.SingerClassifyInfo;
import com.zalvira.music.online.qobuz.QobuzGenreListBean;
import com.zalvira.music.smartplayer.online.qobuz.QobuzManager;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzGenresClassify extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "QobuzGenresClassify";
    private static final Logger LOG = Logger.getLogger(QobuzGenresClassify.class);


    private ImageButton backButton;
    private ListView listView;
    private TextView titleView;
    private ProgressBar progressBar;
    private BottomPlayBar bottomBar;
    public RelativeLayout playBar;
    /**
     * Reads genreList directly instead of keeping its own copy, so notifyDataSetChanged is enough
     * once the field changes.
     */
    private GenreAdapter adapter;

    private void getNetData() {
        testGetArtistGroup();
    }

    /**
     * Must run after initView, because the container is found in the layout set there. When
     * Util.checkIsLanShow is true, the bar's own view is made visible but its container is hidden
     * through updatePlayBar(false).
     */
    private void initBottomBar() {
        playBar = (RelativeLayout) findViewById(R.id.home_playbar);
        bottomBar = new BottomPlayBar(this);
        playBar.addView(bottomBar.getView());

        if (Util.checkIsLanShow(this)) {
            bottomBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    /**
     * Needs listView from initView. The adapter is attached before the request starts so that the
     * callback has something to refresh.
     */
    private void initData() {
        adapter = new GenreAdapter();
        listView.setAdapter(adapter);
        getNetData();
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new GenreItemClickListener());
    }

    private void initView() {

        setContentView(R.layout.qobuz_genre_classify);
        SlidingFinishFrameForLToRLayout slidingLayout = (SlidingFinishFrameForLToRLayout) findViewById(R.id.root_view_layout);
        slidingLayout.setOnSlidingFinish(isViewPager -> finishSelf(isViewPager));


        listView = (ListView) findViewById(R.id.id_listview);

        backButton = (ImageButton) findViewById(R.id.id_title_back);
        titleView = (TextView) findViewById(R.id.id_title_tv);

        progressBar = (ProgressBar) findViewById(R.id.pb_activity_play_list);

        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        titleView.setText("Genres");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_back:
                finishSelf(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, including undefined, hides the play bar container.
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updatePlayBar(isPortrait);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initView sets the content view and finds the widgets that initData,
        // initBottomBar and initListener all use.
        initView();
        initData();
        initBottomBar();
        initListener();
        NetStatus.networkStatusOK(QobuzGenresClassify.this);
    }

    @Override
    public void onDestroy() {
        if (bottomBar != null) {
            bottomBar.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Null until the genre request succeeds.
     */
    private QobuzGenreListBean genreList;

    public void testGetArtistGroup() {
        QobuzManager.getInstance().getGenres(new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                Log.e(TAG, "onSuccess: " + response.getBody());
                // The body is parsed with fastjson into the bean. If the bean, its genres or its
                // items come back null, getCount gives 0 and the list stays empty.
                genreList = JSON.parseObject(response.getBody(), QobuzGenreListBean.class);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            // Only the progress bar is hidden. genreList stays unchanged, so no rows appear.
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Converts an array of objects with "name" and "id" into SingerClassifyInfo entries. A null or
     * empty array returns null rather than an empty list. An element missing either key throws
     * JSONException, which is printed and that element is skipped; for example, three items where
     * the second lacks "id" give a list of two.
     */
    private List<SingerClassifyInfo> praseJson(JSONArray items) {
        List<SingerClassifyInfo> date = null;
        if (items == null) {
            return null;
        }
        if (items.length() != 0) {
            date = new ArrayList<>();
        }
        for (int i = 0; i < items.length(); i++) {
            SingerClassifyInfo singerClassifyInfo = new SingerClassifyInfo();
            JSONObject jsonObject = null;
            try {
                jsonObject = (JSONObject) items.get(i);
                singerClassifyInfo.setName(jsonObject.getString("name"));
                singerClassifyInfo.setId(jsonObject.getInt("id"));
                date.add(singerClassifyInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    private void finishSelf(boolean isViewPager) {
        finish();
    }

    private void updatePlayBar(boolean portrait) {
        if (playBar != null) {
            playBar.setVisibility(portrait ? View.VISIBLE : View.GONE);
        }
    }

    public class GenreItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(QobuzGenresClassify.this, QobuzGenresActivity.class);
            // The tapped genre item is posted as a sticky event, which EventBus keeps after
            // posting, so a subscriber that registers later can still receive it. The position
            // indexes the same items list that getCount measures.
            EventBus.getDefault().postSticky(genreList.getGenres().getItems().get(position));
            startActivity(intent);
        }
    }

    public class GenreAdapter extends BaseAdapter {
        public GenreAdapter() {
        }

        @Override
        public int getCount() {
            // Returns 0 when genreList, its genres or its items is null; otherwise it returns the
            // item count.
            if (genreList != null)
                if (genreList.getGenres() != null)
                    if (genreList.getGenres().getItems() != null)

                        return genreList.getGenres().getItems().size();
                    else return 0;
                else return 0;
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GenreViewHolder viewHolder = null;

            // Each row is inflated once and then reused. The holder stored in the tag keeps the
            // looked-up views, so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new GenreViewHolder();
                convertView = LayoutInflater.from(QobuzGenresClassify.this.getApplication()).inflate(R.layout.indexable_listview_item, null);
                TextView name = (TextView) convertView.findViewById(R.id.id_tv_name);
                ImageView icon = (ImageView) convertView.findViewById(R.id.id_icon);
                viewHolder.nameView = name;
                viewHolder.iconView = icon;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GenreViewHolder) convertView.getTag();
            }

            // Only the name is filled in. The icon view is found but keeps whatever the layout
            // gives it.
            if (genreList != null)
                viewHolder.nameView.setText(genreList.getGenres().getItems().get(position).getName());
            return convertView;
        }

        public class GenreViewHolder {
            public TextView nameView;
            public ImageView iconView;
        }
    }
}
