/*
 * Shows the playlists of one sub-category, read from the "playlistSubId" extra, under a title from
 * the "name" extra. A single request to SonyManager fills two lists in step: the playlists field
 * keeps the beans and the adapter keeps their titles. A tapped row's position therefore finds the
 * playlist whose id is sent to SonyTrackListForPlaylistActivity. The progress bar shows while
 * loading and hides on both success and failure.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPlaylistBean;
import com.zalvira.music.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

/** The playlists of one playlist sub-category (extras "playlistSubId" and "name"); a row opens the playlist. */
public class SonyPlayListSubListActivity extends BaseActivity {
    /**
     * Holds the same order and size as the adapter's rows, so row n's id comes from entry n.
     */
    private final List<SonyPlaylistBean> playlists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sony_playlist_sub_list_activity);
        setStatusBarHeight($(R.id.sony_sub_list_status_bar));
        ((TextView) $(R.id.sony_sub_list_title)).setText(getIntent().getStringExtra("name"));
        $(R.id.sony_sub_list_back).setOnClickListener(v -> finish());
        ListView listView = $(R.id.sony_sub_list);
        ProgressBar progressBar = $(R.id.sony_sub_list_progress);
        // Starts empty; rows arrive only through onSuccess.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, SonyTrackListForPlaylistActivity.class).putExtra("id", playlists.get(position).getId())));
        SonyManager.getInstance().requestPlaylistList(getIntent().getStringExtra("playlistSubId"), new SonyManager.RequestListListener() {
            @Override
            public void onLoad() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                progressBar.setVisibility(View.GONE);
                // The listener hands over data as an Object, which is cast to a list of playlist
                // beans. Each bean is stored and its title added to the adapter in the same step,
                // so positions stay aligned.
                for (SonyPlaylistBean playlist : (List<SonyPlaylistBean>) data) {
                    playlists.add(playlist);
                    adapter.add(playlist.getTitle());
                }
            }

            @Override
            public void onFail(String message) {
                progressBar.setVisibility(View.GONE);
                // The failure message is shown as a toast, and any rows already loaded stay as
                // they were.
                ToastTool.showToast(SonyPlayListSubListActivity.this, message);
            }
        });
    }
}
