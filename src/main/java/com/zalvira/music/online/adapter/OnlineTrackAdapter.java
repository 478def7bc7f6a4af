/*
 * Adapts a list of OnlineTrack rows to a ListView, reusing row views through ViewHolder tags. The
 * screen feeds it the tracks, the selected track's id and the loading and playing positions, then
 * refreshes the list; getView reads all of them on every bind. A tap on a row's options button
 * reports that row's position to the registered listener.
 */
package com.zalvira.music.online.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smartinterview.my.R;
import com.zalvira.music.online.OnlineTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Track rows of an online album or playlist: title, album and an options button. The row being
 * loaded or played is marked by its screen, which animates the title through ViewHolder.title.
 */
public class OnlineTrackAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Never null: setData swaps a null list for an empty one, so getCount gives 0 instead of
     * failing.
     */
    private List<? extends OnlineTrack> tracks = new ArrayList<>();
    private OnOptionClickListener optionClickListener;
    /**
     * Row positions, -1 for none; these rows keep the drawable the screen puts on their title.
     */
    public int playingPosition = -1;
    private int loadingPosition = -1;
    /**
     * Kept as a string because it is compared with OnlineTrack.getId(); null matches no row.
     */
    private String currentId;

    public interface OnOptionClickListener {
        void onOptionClick(int pos);
    }

    public OnlineTrackAdapter(Activity activity, ListView listView) {
        this.activity = activity;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.optionClickListener = listener;
    }

    public void setData(List<? extends OnlineTrack> tracks) {
        this.tracks = tracks == null ? new ArrayList<>() : tracks;
    }

    public void setLoadingPosition(int position) {
        this.loadingPosition = position;
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    /** The id of the track to show as selected (0: none). */
    public void setCurrentId(int id) {
        // For example 42 becomes "42"; 0 gives null, so every row shows unselected.
        this.currentId = id == 0 ? null : String.valueOf(id);
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_online_track, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.online_track_title);
            holder.album = convertView.findViewById(R.id.online_track_album);
            holder.option = convertView.findViewById(R.id.online_track_option);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineTrack track = tracks.get(position);
        holder.title.setText(track.getTitle());
        holder.title.setSelected(track.getId() != null && track.getId().equals(currentId));
        // Recycled views may still carry the marker of the row they showed before, so every other
        // row has it cleared; the loading and playing rows are left to the screen's animation.
        if (position != loadingPosition && position != playingPosition) {
            holder.title.setCompoundDrawables(null, null, null, null);
        }
        holder.album.setText(track.getAlbumName());
        // Set on each bind so a recycled button reports the position it shows now, not the one it
        // was inflated for.
        holder.option.setOnClickListener(v -> {
            if (optionClickListener != null) {
                optionClickListener.onOptionClick(position);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView album;
        public ImageView option;
    }
}
