/*
 * Binds a ListView of playlist tracks. Each row shows a 1-based number, the title, the artist and
 * a "more" button. A recycled row view is reused, and its ViewHolder travels in the view's tag.
 * The mark depends on two positions: a row that is both selected and playing gets the playing
 * animation, and a row that is only selected gets the loading one. The setters don't call
 * notifyDataSetChanged, so the caller must.
 */
package com.zalvira.music.online.sony.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smartinterview.my.R;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.tools.AnimationTool;

import java.util.ArrayList;
import java.util.List;

/** The track rows of an online playlist (ListView): number, title and artist, the selected / playing mark, a "more" button. */
public class TrackListAdapter extends BaseAdapter {
    private final Activity activity;
    private List<SonyAudioInfoBean> tracks = new ArrayList<>();
    private OnOptionClickListener listener;
    /**
     * -1 means no row; selectedPosition uses the same value.
     */
    private int playingPosition = -1;
    public int selectedPosition = -1;

    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }

    public TrackListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<SonyAudioInfoBean> tracks) {
        // A null list becomes an empty one; otherwise the given list is kept as passed, without a
        // copy.
        this.tracks = tracks == null ? new ArrayList<>() : tracks;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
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
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is inflated only when the ListView has no recycled one; a recycled view
        // brings its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_sony_track, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SonyAudioInfoBean track = tracks.get(position);
        holder.indexView.setText(String.valueOf(position + 1));
        holder.textView.setText(track.getName());
        holder.artistView.setText(track.getArtist());
        // With selected 3 and playing 3, row 3 gets the playing animation. With selected 3 and
        // playing -1, it gets the loading one. With playing 3 and selected 5, row 3 shows no mark,
        // because playing alone is not drawn.
        if (position == selectedPosition && position == playingPosition) {
            AnimationTool.setCurPlayAnimation(activity, holder.textView);
        } else if (position == selectedPosition) {
            AnimationTool.setLoadPlayAnimation(activity, holder.textView);
        } else {
            // Clearing is needed because a recycled view may still carry the mark of the row it
            // showed before.
            holder.textView.setCompoundDrawables(null, null, null, null);
        }
        // The position is captured at bind time; ListView rebinds through getView whenever a row
        // is shown again, so the value stays current. The listener must be set before a tap.
        holder.moreView.setOnClickListener(v -> listener.onOptionClick(position));
        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
        final TextView indexView;
        final TextView artistView;
        final View moreView;

        ViewHolder(View view) {
            indexView = view.findViewById(R.id.sony_track_index);
            textView = view.findViewById(R.id.sony_track_title);
            artistView = view.findViewById(R.id.sony_track_artist);
            moreView = view.findViewById(R.id.sony_track_more);
        }
    }
}
