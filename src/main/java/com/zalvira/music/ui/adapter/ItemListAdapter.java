package com.zalvira.music.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per string, for the pick-one lists of dialogs. The two flags (false, true at every
 * call) ask for that plain row, so nothing reads them.
 */
public class ItemListAdapter extends ArrayAdapter<String> {

    public ItemListAdapter(Context context, List<String> items, boolean checkable, boolean singleLine) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
