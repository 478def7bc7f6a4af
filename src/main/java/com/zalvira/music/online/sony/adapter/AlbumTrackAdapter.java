/*
 * Binds a RecyclerView of album tracks. Each row shows a 1-based number, the title and the artist,
 * with a mark for the loading or the playing row. Clicks on a row and on its "more" button go to
 * the listener with the row's current position. The setters only change fields; the caller must
 * notify the adapter so that rows rebind and show the change.
 */
package com.zalvira.music.online.sony.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smartinterview.my.R;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.tools.AnimationTool;

import java.util.ArrayList;
import java.util.List;

/** The track rows of an online album: number, title and artist, the loading / playing mark, a "more" button. */
public class AlbumTrackAdapter extends RecyclerView.Adapter<AlbumTrackAdapter.ViewHolder> {
    private final Activity activity;
    private List<SonyAudioInfoBean> tracks = new ArrayList<>();
    private OnAudioItemClickListener listener;
    /**
     * -1 stands for "no row", since no position ever equals it. The same holds for
     * currentPlayPosition.
     */
    private int loadPlayPosition = -1;
    public int currentPlayPosition = -1;

    public interface OnAudioItemClickListener {
        void onAudioItemClick(int position);

        void onOptionClick(int position);
    }

    public AlbumTrackAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnAudioItemClickListener(OnAudioItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<SonyAudioInfoBean> tracks) {
        // A null list becomes an empty one. The given list is kept as the reference passed in, so
        // the caller's later changes show at the next rebind.
        this.tracks = tracks == null ? new ArrayList<>() : tracks;
    }

    /**
     * No notify call is made here; rows keep their old mark until the caller asks the adapter to
     * rebind.
     */
    public void setLoadPlayPosition(int position) {
        loadPlayPosition = position;
    }

    public void setCurrentPlayPosition(int position) {
        currentPlayPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sony_track, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SonyAudioInfoBean track = tracks.get(position);
        // Positions are 0-based, so position 0 shows "1".
        holder.indexView.setText(String.valueOf(position + 1));
        holder.titleView.setText(track.getName());
        holder.artistView.setText(track.getArtist());
        // Loading wins over playing. With loadPlayPosition 2 and currentPlayPosition 2, row 2
        // shows the loading animation.
        if (position == loadPlayPosition) {
            AnimationTool.setLoadPlayAnimation(activity, holder.titleView);
        } else if (position == currentPlayPosition) {
            AnimationTool.setCurPlayAnimation(activity, holder.titleView);
        } else {
            // Rows are recycled, so a row without a mark must have its drawables cleared, or it
            // keeps the mark of the track it last showed.
            holder.titleView.setCompoundDrawables(null, null, null, null);
        }
        // getAdapterPosition is read at click time, so it follows rows that moved after binding.
        // The listener is not null-checked and must be set before a row can be tapped.
        holder.itemView.setOnClickListener(v -> listener.onAudioItemClick(holder.getAdapterPosition()));
        holder.moreView.setOnClickListener(v -> listener.onOptionClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        TextView indexView;
        TextView artistView;
        View moreView;

        ViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.sony_track_index);
            titleView = itemView.findViewById(R.id.sony_track_title);
            artistView = itemView.findViewById(R.id.sony_track_artist);
            moreView = itemView.findViewById(R.id.sony_track_more);
        }
    }
}
