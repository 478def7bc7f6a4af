/*
 * Lists active downloads through DownloadingAdapter and lets the user pause or resume all of them
 * from a status bar. onCreateView binds the views first. initList then creates the adapter and
 * registers a receiver for the downloading-update action on the activity. On TV builds it also
 * sets focus movement. Each toggle keeps the running flag, the status icon and the status text in
 * step. onDestroy unregisters the receiver and releases the adapter.
 */
package com.zalvira.music.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.utils.Util;

import com.zalvira.music.download.DownloadingConstants;
import com.zalvira.music.ui.adapter.DownloadingAdapter;
import com.zalvira.music.ui.base.BaseFragment;

public class DownloadingFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    public TextView emptyView;
    private View rootView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView actionText;
    private LinearLayout downloadingLayout;
    private DownloadingAdapter adapter;
    /**
     * Starts as running, so the first toggle pauses.
     */
    private boolean running = true;
    public DownloadBroadCast downloadBroadcast;

    public class DownloadBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadingConstants.ACTION_DOWNLOADING_UPDATE)) {
                // no refresh is done for this action
            }
        }
    }


    /**
     * Keeps one receiver instance across calls. It registers through the context itself, not a
     * local manager, so it must be unregistered through the activity.
     */
    private void addBroadcast(Context context) {
        if (downloadBroadcast == null) {
            downloadBroadcast = new DownloadBroadCast();
        }
        IntentFilter intentFilter = new IntentFilter(DownloadingConstants.ACTION_DOWNLOADING_UPDATE);
        context.registerReceiver(downloadBroadcast,intentFilter);
    }

    /**
     * Must run after bindViews, since it uses the bound views, and before any click, because
     * onClick calls the adapter directly.
     */
    private void initList(){
        adapter = new DownloadingAdapter(this);
        listView.setAdapter(adapter);
        addBroadcast(getActivity());
        downloadingLayout.setOnClickListener(this);
        actionText.setOnClickListener(this);
    }

    private void initFocusMove() {
        setFoucsMove(statusText,0);
        setFoucsMove(actionText,0);
    }

    private void bindViews(){
        listView = (ListView)rootView.findViewById(R.id.list_view);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_operation_type);
        statusText = (TextView) rootView.findViewById(R.id.tv_operation_status);
        actionText = (TextView) rootView.findViewById(R.id.tv_operation_action);
        downloadingLayout = (LinearLayout) rootView.findViewById(R.id.downloading_operation);
    }

    /**
     * Gives 0 until the adapter exists.
     */
    public int getDownloadingCount() {
        int count = 0;
        if (adapter != null) {
            count = adapter.getCount();
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_operation_action:
                adapter.handleAction();
                break;
            case R.id.downloading_operation:
                // With no downloads the tap does nothing and the running state is left as it is.
                if (getDownloadingCount() > 0) {
                    if (running) {
                        running = false;
                        statusIcon.setImageResource(R.drawable.download_pause_icon);
                        statusText.setText(getResources().getString(R.string.download_pause));
                        adapter.pauseAll();
                    } else {
                        running = true;
                        statusIcon.setImageResource(R.drawable.download_running_icon);
                        statusText.setText(getResources().getString(R.string.download_running));
                        adapter.resumeAll();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloading, null);
        bindViews();
        initList();
        // Focus movement is set up only on TV builds.
        if (Util.checkAppIsProductTV()) {
            initFocusMove();
        }
        return rootView;
    }

    /**
     * Cleanup happens in onDestroy rather than onDestroyView, so the receiver stays registered
     * while the fragment exists. getActivity must still return the activity here.
     */
    @Override
    public void onDestroy() {
        /** 关闭广播*/
        if (downloadBroadcast != null) {
            getActivity().unregisterReceiver(downloadBroadcast);
        }
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
