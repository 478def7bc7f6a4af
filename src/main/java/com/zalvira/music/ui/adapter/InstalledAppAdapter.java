package com.zalvira.music.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvira.music.R;
import com.zalvira.music.tools.AppInstalledInfo;

import java.util.ArrayList;

/**
 * Rows of the installed-app list: icon and label of each app, the "add app" row last.
 */
public class InstalledAppAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<AppInstalledInfo> appList = new ArrayList<>();
    /** Only the list mode (1) has a row layout. */
    private int displayMode;

    public InstalledAppAdapter(Context context, Activity activity) {
        this.context = context;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** The adapter shows this list itself, so later changes to it show on notifyDataSetChanged. */
    public void setAppList(ArrayList<AppInstalledInfo> appList) {
        this.appList = appList;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public AppInstalledInfo getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        AppInstalledInfo info = appList.get(position);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(info.getIcon());
        ((TextView) view.findViewById(R.id.app_label)).setText(info.getApp_label());
        ((TextView) view.findViewById(R.id.app_action)).setText("");
        return view;
    }
}
