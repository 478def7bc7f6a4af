/*
 * Fills the shared item_app row with each installed app's icon and label and an empty action text.
 * Only the entries of appList become rows.
 */
package com.zalvira.music.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvira.music.R;
import com.zalvira.music.tools.AppInstalledInfo;

/**
 * Rows of the installed-app list: icon and label of each app, the "add app" row last.
 */
public class InstalledAppAdapter extends AppListAdapter<AppInstalledInfo> {
    public InstalledAppAdapter(Context context, Activity activity) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rowView may hand back a recycled row, so every field, the empty action text included, is
        // set on each call.
        View view = rowView(convertView, parent);
        AppInstalledInfo info = appList.get(position);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(info.getIcon());
        ((TextView) view.findViewById(R.id.app_label)).setText(info.getApp_label());
        ((TextView) view.findViewById(R.id.app_action)).setText("");
        return view;
    }
}
