package com.zalvira.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvira.music.R;

import java.util.ArrayList;

/**
 * Rows of an app list (item_app: icon, label, action) over a list of app infos.
 */
public abstract class AppListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected ArrayList<T> appList = new ArrayList<>();
    /** Only the list mode (1) has a row layout. */
    private int displayMode;

    protected AppListAdapter(Context context) {
        this.context = context;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** The adapter shows this list itself, so later changes to it show on notifyDataSetChanged. */
    public void setAppList(ArrayList<T> appList) {
        this.appList = appList;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public T getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View rowView(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
    }
}
