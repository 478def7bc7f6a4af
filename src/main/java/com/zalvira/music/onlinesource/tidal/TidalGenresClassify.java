/*
 * Lists genre categories fetched from `TidalManager` under the "genres" editorial path and opens
 * `TidalGenresActivity` for the one the user taps. `onCreate` runs `initView` first, because
 * `initData` attaches `ClassifyAdapter` to the list and starts the request. The success callback
 * fills `classifies`, which the adapter reads for both count and titles. A tap posts the chosen
 * `EditorialClassify` as a sticky EventBus event before starting the next screen, so a subscriber
 * there can still receive it after it registers. The bottom play bar is shown in portrait and
 * hidden otherwise.
 */
package com.zalvira.music.onlinesource.tidal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.dingfang.SingerClassifyInfo;
import com.zalvira.music.online.tidal.EditorialClassify;
import com.zalvira.music.smartplayer.online.tidal.TidalManager;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TidalGenresClassify extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ListView listView;

    /**
     * Null until the request succeeds; the adapter reports zero rows while it is null.
     */
    private List<EditorialClassify> classifies;

    private static final Logger LOG = Logger.getLogger(TidalGenresClassify.class);


    public RelativeLayout playBarLayout;

    private BottomPlayBar playBarPresenter;



    private ClassifyAdapter adapter;

    private void getNetData() {
        testGetArtistGroup();
    }

    private void initBottomBar(){
        playBarLayout= (RelativeLayout) findViewById(R.id.play_bar_layout);
        playBarPresenter = new BottomPlayBar(this);
        playBarLayout.addView(playBarPresenter.getView());
        // When this check is true the bar's view is made visible, but its whole layout is hidden,
        // so nothing shows until a portrait configuration change.
        if(Util.checkIsLanShow(this)){
            playBarPresenter.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    private void initData() {
        adapter = new ClassifyAdapter();
        listView.setAdapter(adapter);
        getNetData();
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new ItemClickListener());
    }
    private void initView() {
        setContentView(R.layout.activity_tidal_view_classify);

        SlidingFinishFrameForLToRLayout slidingFinishLayout = (SlidingFinishFrameForLToRLayout)findViewById(R.id.sliding_finish_layout);
        slidingFinishLayout.setOnSlidingFinish(this::onSlidingFinish);
        listView = (ListView) findViewById(R.id.main_list);
        backButton = (ImageButton) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title_bar_title);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);

        titleText.setText("Genres");
    }

    /**
     * Returns null for a null array and also for an empty one, because the list is only created
     * when there is at least one element. An element missing "name" or a numeric "id" is logged
     * and skipped, so the result can be shorter than the array.
     */
    private List<SingerClassifyInfo> praseJson(JSONArray array) {
        List<SingerClassifyInfo> list = null;
        if (array == null) {
            return null;
        }
        if (array.length() != 0) {
            list = new ArrayList<>();
        }
        for (int i = 0; i < array.length(); i++) {
            SingerClassifyInfo info = new SingerClassifyInfo();
            try {
                JSONObject object = (JSONObject) array.get(i);
                info.setName(object.getString("name"));
                info.setId(object.getInt("id"));
                list.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The `isViewPager` flag is ignored; sliding always just closes the activity.
     */
    private void finishActivity(boolean isViewPager) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initBottomBar();
        initListener();
        NetStatus.networkStatusOK(this);

        setStatusBarHeight((View) findViewById(R.id.view_bar));
    }

    @Override
    public void onDestroy() {
        if(playBarPresenter!= null){
            playBarPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    public void onSlidingFinish(boolean isViewPager) {
        finishActivity(isViewPager);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }
    public class ClassifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(classifies==null)
                return 0;
            else
                return classifies.size();
        }

        @Override
        public Object getItem(int position) {
            // No item or id is exposed; the click listener reads `classifies` directly by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated without a parent and then reused through the `ViewHolder`
                // stored in the view tag. Only the title is set; the icon view is kept in the
                // holder but not changed here.
                convertView = LayoutInflater.from(TidalGenresClassify.this.getApplication()).inflate(R.layout.ding_fang_folder, null);
                TextView titleView = (TextView) convertView.findViewById(R.id.folder_title);
                ImageView iconView = (ImageView) convertView.findViewById(R.id.folder_icon);
                holder.titleView = titleView;
                holder.iconView = iconView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (TidalGenresClassify.this.classifies!=null) {
                holder.titleView.setText(classifies.get(position).getName());
            }

            return convertView;
        }
        public class ViewHolder{
            public TextView titleView;
            public ImageView iconView;
        }
    }
    public class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(TidalGenresClassify.this , TidalGenresActivity.class);
            // A sticky post keeps the latest `EditorialClassify` in EventBus, so
            // `TidalGenresActivity` can receive it even though it registers after this call.
            EventBus.getDefault().postSticky(classifies.get(position));
            TidalGenresClassify.this.startActivity(intent);
        }
    }


    public void testGetArtistGroup(){

       TidalManager.getInstance().getEditorialListPath("genres", new Callback<ApiResponse>() {
           @Override
           public void onSuccess(ApiResponse bean) {
               // The parsed body replaces the whole list, and the adapter is refreshed before the
               // list is shown and the spinner hidden.
               classifies = AliJsonUtil.getArrayList(bean.getBody() , EditorialClassify.class);
               adapter.notifyDataSetChanged();
               listView.setVisibility(View.VISIBLE);
               progressBar.setVisibility(View.GONE);
           }

           // On failure only the spinner is hidden; `classifies` and the list are left as they
           // were.
           public void onError(Throwable ex) {
               progressBar.setVisibility(View.GONE);
           }
       });
    }

    private void updatePlayBar(boolean isShowMiniBar){
        if(playBarLayout!=null){
            playBarLayout.setVisibility(isShowMiniBar ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the mini play bar; landscape and any other orientation hide it.
        boolean isShowMiniBar = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
        updatePlayBar(isShowMiniBar);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
