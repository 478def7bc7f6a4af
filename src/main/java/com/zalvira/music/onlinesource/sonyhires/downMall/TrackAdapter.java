/*
 * Shows a mall album's tracks with name, price and checkbox, and keeps the ticked positions. The
 * owning screen switches ticking on with setCheckEnable, supplies tracks with setDatas, can
 * pre-tick a track by id with setSelectItem, and reads the choice with getSelected. Each tap
 * reports a copy of the selection to the listener when one is set.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smartinterview.my.R;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall album's track rows: name, price and a checkbox. While ticking is enabled a tap ticks or
 * unticks the row; the selection is kept as positions in the order they were ticked.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

    public interface OnAudioItemClickListener {
        void onItemClick(List<Integer> selectedPositions);
    }

    private final Activity activity;
    /**
     * Each position appears at most once: a tap removes a position already present, and
     * setSelectItem checks before adding.
     */
    private final List<Integer> selected = new ArrayList<>();
    private List<SonyAudioInfoBean> tracks = new ArrayList<>();
    private boolean checkEnable;
    private OnAudioItemClickListener listener;

    public TrackAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnAudioItemClickListener(OnAudioItemClickListener listener) {
        this.listener = listener;
    }

    public void setCheckEnable(boolean checkEnable) {
        this.checkEnable = checkEnable;
    }

    /** New tracks drop the old selection, whose positions belong to the old list. */
    public void setDatas(List<SonyAudioInfoBean> tracks) {
        // Compared by reference: passing the same list object again keeps the selection, while any
        // other list, even one with equal contents, clears it.
        if (tracks != this.tracks) {
            selected.clear();
        }
        // Null becomes an empty list, so getItemCount and the loops work on a list in every case.
        this.tracks = tracks == null ? new ArrayList<>() : tracks;
    }

    /** Ticks the row of the track with this id, if the list holds it. */
    public void setSelectItem(String trackId) {
        for (int i = 0; i < tracks.size(); i++) {
            // If the id appears at several positions, each one is ticked. trackId must not be
            // null, since equals is called on it.
            if (trackId.equals(tracks.get(i).getId()) && !selected.contains(i)) {
                selected.add(i);
            }
        }
    }

    public List<Integer> getSelected() {
        return new ArrayList<>(selected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_mall_track, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SonyAudioInfoBean track = tracks.get(position);
        holder.nameView.setText(track.getName());
        holder.priceView.setText("¥" + track.getPrice());
        // INVISIBLE keeps the checkbox's space, so rows keep the same layout whether or not
        // ticking is enabled.
        holder.checkBox.setVisibility(checkEnable ? View.VISIBLE : View.INVISIBLE);
        holder.checkBox.setChecked(selected.contains(position));
        holder.itemView.setOnClickListener(v -> {
            if (!checkEnable) {
                return;
            }
            int at = holder.getAdapterPosition();
            // The cast selects remove(Object): a ticked position is removed, and an unticked one
            // is appended.
            if (!selected.remove((Integer) at)) {
                selected.add(at);
            }
            // Only the tapped row is rebound, which refreshes its checkbox.
            notifyItemChanged(at);
            if (listener != null) {
                listener.onItemClick(getSelected());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView priceView;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.mall_track_name);
            priceView = itemView.findViewById(R.id.mall_track_price);
            checkBox = itemView.findViewById(R.id.mall_track_check);
        }
    }
}
