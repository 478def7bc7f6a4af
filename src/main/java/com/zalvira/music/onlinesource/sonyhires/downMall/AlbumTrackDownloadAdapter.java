/*
 * Binds a purchased album's tracks to rows and turns taps into a selection that downloadSelected
 * passes to SonyDownManager. The first tap on any row switches on select mode, shows every
 * checkbox and tells the listener. That tap and each later one toggle the row's position in the
 * selected list, then report a copy of the list. setData swaps the tracks and drops the selection,
 * and selectAll ticks all rows or none. Each bind checks the manager's cached downloads to mark
 * tracks already downloaded.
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
import com.zalvira.music.smartplayer.online.sony.SonyDownManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchased album's track rows. The first tap on a row turns on select mode; each tap then ticks or
 * unticks its row. The ticked tracks are downloaded with {@link SonyDownManager}; a downloaded track
 * says so on its row.
 */
public class AlbumTrackDownloadAdapter extends RecyclerView.Adapter<AlbumTrackDownloadAdapter.ViewHolder> {

    public interface OnAudioItemClickListener {
        void onSelectModeChanged(boolean isSelectMode);

        void onSelectionChanged(List<Integer> selectedList);
    }

    private final Activity activity;
    /**
     * Positions into tracks, in the order they were ticked. They only mean something for the
     * current list, which is why setData clears them.
     */
    private final List<Integer> selected = new ArrayList<>();
    private List<SonyAudioInfoBean> tracks = new ArrayList<>();
    /**
     * Starts false and is set true by the first row tap; it decides whether checkboxes are shown.
     */
    private boolean selectMode;
    private OnAudioItemClickListener listener;

    public AlbumTrackDownloadAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnAudioItemClickListener(OnAudioItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<SonyAudioInfoBean> tracks) {
        this.tracks = tracks;
        selected.clear();
    }

    /** Ticks every row, or none; the caller sets its own controls, so no selection change is reported. */
    public void selectAll(boolean all) {
        selected.clear();
        // With all false the loop condition fails at once and nothing is added; with all true and
        // 5 tracks, positions 0 to 4 are added.
        for (int i = 0; all && i < tracks.size(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
    }

    public void downloadSelected() {
        List<SonyAudioInfoBean> selectedTracks = new ArrayList<>();
        // Tracks are gathered in tick order, so positions [3, 0] send track 3 first.
        for (int position : selected) {
            selectedTracks.add(tracks.get(position));
        }
        SonyDownManager.getInstance().download(selectedTracks, new Callback<SonyAudioInfoBean>() {
            @Override
            public void onSuccess(SonyAudioInfoBean track) {
                // On success the whole list is rebound, so isDownloaded runs again and a finished
                // row shows its downloaded text.
                notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                ToastTool.showToast(activity, throwable.getMessage());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_mall_download_track, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SonyAudioInfoBean track = tracks.get(position);
        holder.nameView.setText(track.getName());
        holder.stateView.setText(isDownloaded(track) ? "已下载" : "");
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected.contains(position));
        holder.itemView.setOnClickListener(v -> {
            // The holder's current position is read at tap time, because the position given at
            // bind time can be out of date by then.
            int at = holder.getAdapterPosition();
            if (!selectMode) {
                selectMode = true;
                listener.onSelectModeChanged(true);
            }
            // The cast selects remove(Object), not remove(index), so a ticked position is taken
            // out and an unticked one is added.
            if (!selected.remove((Integer) at)) {
                selected.add(at);
            }
            notifyDataSetChanged();
            // A copy is passed, so the listener cannot change the adapter's own selection.
            listener.onSelectionChanged(new ArrayList<>(selected));
        });
    }

    private boolean isDownloaded(SonyAudioInfoBean track) {
        // A linear search by id over the cached downloads, run for every bound row.
        for (SonyAudioInfoBean downloaded : SonyDownManager.getInstance().getCacheDownloadList()) {
            if (downloaded.getId().equals(track.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView stateView;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.mall_track_name);
            stateView = itemView.findViewById(R.id.mall_track_state);
            checkBox = itemView.findViewById(R.id.mall_track_check);
        }
    }
}
