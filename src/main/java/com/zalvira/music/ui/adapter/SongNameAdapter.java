package com.zalvira.music.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The song names of a cue sheet, ISO image or m3u playlist, one a row. */
public class SongNameAdapter extends ArrayAdapter<String> {

    public SongNameAdapter(Context context, List<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
