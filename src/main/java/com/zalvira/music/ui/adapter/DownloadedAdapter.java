/*
 * Lists downloaded files under a header that counts them and switches a select mode. checkedStates
 * maps row positions to checked flags and is shared by the header text, the row check boxes and
 * the header's delete action. setFiles copies the list and leaves select mode, which empties the
 * map. Each delete path, whether the checked files from the header or one file from a row's menu,
 * ends in deleted, which flags playlists for update and has the fragment reload its files. The
 * header stays blank until initHeader binds its views.
 */
package com.zalvira.music.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.tools.Recorder;
import com.zalvira.music.ui.fragment.DownloadedFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded files. Its header counts them and switches the select mode, in which rows are
 * checked and the checked files can be deleted; a row's menu plays or deletes its file.
 */
public class DownloadedAdapter extends BaseAdapter {
    public boolean selectMode;
    /**
     * Keys are row positions, so the map only fits the current files list; setFiles resets it
     * through setSelectMode(false).
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    private final Activity activity;
    private final DownloadedFragment fragment;
    private List<File> files = new ArrayList<>();
    private TextView countView;
    private TextView selectView;
    private TextView deleteView;

    public DownloadedAdapter(Activity activity, DownloadedFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** The list the player plays from. */
    public Playlist getPlaylist() {
        return SmartPlayer.getInstance().getCurrentPlayingList();
    }

    /** Binds the header bar: its count, its select / done switch and its delete button. */
    public void initHeader(View header, int type) {
        countView = header.findViewById(R.id.downloaded_count);
        selectView = header.findViewById(R.id.downloaded_select);
        deleteView = header.findViewById(R.id.downloaded_delete);
        selectView.setOnClickListener(v -> setSelectMode(!selectMode));
        deleteView.setOnClickListener(v -> {
            // Deletes each checked file by position, then reloads whatever each delete returned.
            for (int i = 0; i < files.size(); i++) {
                if (checkedStates.get(i)) {
                    files.get(i).delete();
                }
            }
            deleted();
        });
        // The files may have been set before the header was bound, so the header is filled right
        // away.
        updateHeader();
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Select mode starts with one false entry per row; outside it the map is empty and every
        // lookup reads false.
        checkedStates.clear();
        if (selectMode) {
            for (int i = 0; i < files.size(); i++) {
                checkedStates.put(i, false);
            }
        }
        updateHeader();
        notifyDataSetChanged();
    }

    private void updateHeader() {
        // setFiles can run before initHeader, and until then there are no views to update.
        if (countView == null) {
            return;
        }
        int checked = 0;
        // Counts the true entries: with 5 files and rows 1 and 3 checked, the header shows the
        // downloaded_checked text with 2.
        for (int i = 0; i < checkedStates.size(); i++) {
            checked += checkedStates.valueAt(i) ? 1 : 0;
        }
        countView.setText(selectMode ? activity.getString(R.string.downloaded_checked, checked)
                : activity.getString(R.string.downloaded_count, files.size()));
        selectView.setText(selectMode ? R.string.downloaded_done : R.string.downloaded_select);
        deleteView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    public void setFiles(List<File> files) {
        // A private copy keeps positions, and so the checked keys, fixed even if the caller's list
        // changes.
        this.files = new ArrayList<>(files);
        setSelectMode(false);
    }

    /** Flips the check of a row that was checked (true) or not. */
    public void updateItemChecked(int position, boolean checked) {
        // The caller passes the row's current state and the map stores its opposite, so passing
        // true unchecks the row.
        checkedStates.put(position, !checked);
        updateHeader();
        notifyDataSetChanged();
    }

    /** The checked files went into a playlist: the select mode ends. */
    public void onAddToPlaylistFinished() {
        setSelectMode(false);
    }

    public void showItemMenu(int position, File file) {
        new AlertDialog.Builder(activity).setTitle(file.getName())
                .setItems(new CharSequence[]{activity.getString(R.string.downloaded_play), activity.getString(R.string.downloaded_delete)}, (dialog, which) -> {
                    if (which == 0) {
                        // Play goes through the fragment's row click handler, with the position as
                        // both position and id and null for the list and row view.
                        fragment.onItemClick(null, null, position, position);
                    } else if (file.delete()) {
                        deleted();
                    }
                }).show();
    }

    private void deleted() {
        // Marks playlists for update before the fragment reloads the list.
        Recorder.Playlist_update = true;
        fragment.reloadFiles();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_downloaded, parent, false);
        ((TextView) view.findViewById(R.id.downloaded_item_name)).setText(getItem(position).getName());
        CheckBox check = view.findViewById(R.id.downloaded_item_check);
        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // SparseBooleanArray.get returns false for a missing position, so rows outside select mode
        // show unchecked.
        check.setChecked(checkedStates.get(position));
        return view;
    }
}
