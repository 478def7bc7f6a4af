/*
 * Shows DownloadHelper's tasks as rows of file name and progress. The constructor registers a
 * listener that fetches the task list again and redraws on each notification; it stays registered
 * until release removes it. Pausing, resuming and the action text forward to DownloadHelper.
 */
package com.zalvira.music.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvira.music.R;
import com.zalvira.music.download.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

/** The running downloads: each row is the file's name and how far it has come. */
public class DownloadingAdapter extends BaseAdapter {
    private final Fragment fragment;
    private List<DownloadHelper.Task> tasks = new ArrayList<>();
    /**
     * One stored instance lets release remove exactly the listener that was added; a new method
     * reference would be a different object.
     */
    private final Runnable listener = this::refresh;

    public DownloadingAdapter(Fragment fragment) {
        this.fragment = fragment;
        DownloadHelper.getInstance().addListener(listener);
        refresh();
    }

    private void refresh() {
        tasks = DownloadHelper.getInstance().getTasks();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public DownloadHelper.Task getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading, parent, false);
        DownloadHelper.Task task = getItem(position);
        ((TextView) view.findViewById(R.id.downloading_item_name)).setText(task.file.getName());
        // Integer percent when the total is known: 300 done of 1200 gives "25%"; a total of 0 or
        // less shows the raw done count.
        String progress = task.total > 0 ? task.done * 100 / task.total + "%" : String.valueOf(task.done);
        ((TextView) view.findViewById(R.id.downloading_item_progress)).setText(task.paused
                ? fragment.getString(R.string.download_pause) : progress);
        return view;
    }

    /** The action text: cancels every download. */
    public void handleAction() {
        DownloadHelper.getInstance().cancelAll();
    }

    public void pauseAll() {
        DownloadHelper.getInstance().pauseAll();
    }

    public void resumeAll() {
        // requireContext throws if the fragment is not attached, so resuming needs a live
        // fragment.
        DownloadHelper.getInstance().resumeAll(fragment.requireContext());
    }

    public void release() {
        DownloadHelper.getInstance().removeListener(listener);
    }
}
