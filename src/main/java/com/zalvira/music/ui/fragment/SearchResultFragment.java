package com.zalvira.music.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvira.music.onlinesource.sonyhires.SonySearchActivity;
import com.zalvira.music.onlinesource.sonyhires.SonyTrackListForAlbumActivity;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A Sony search result page: a title with the count and the rows. This page lists albums (a row
 * opens the album); ArtistFragment, SongFragment and TrackFragment list the other kinds.
 */
public class SearchResultFragment extends Fragment implements RefreshableFragment {
    protected List<?> results = new ArrayList<>();
    private TextView titleView;
    private ArrayAdapter<String> adapter;
    private boolean searched;

    /** The kind of result SonyManager.search answers for this page. */
    public String getKind() {
        return "albums";
    }

    /** The row text of a result. */
    protected String label(Object result) {
        return ((SonyAlbumInfoBean) result).getName() + " - " + ((SonyAlbumInfoBean) result).getArtist();
    }

    /** A tap on a result. */
    protected void open(Object result) {
        startActivity(new Intent(getActivity(), SonyTrackListForAlbumActivity.class).putExtra("id", ((SonyAlbumInfoBean) result).getId()));
    }

    public void setResults(List<?> results) {
        this.results = results;
        searched = true;
        updateUIForCall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(results.get(position)));
        root.addView(titleView);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        updateUIForCall();
        return root;
    }

    /** Shows the latest results: the count (or "top" before any search) and the rows. */
    @Override
    public void updateUIForCall() {
        if (adapter == null) {
            return;
        }
        SonySearchActivity.updateSearchText(getContext(), titleView, searched ? SonySearchActivity.MODE_ALL : SonySearchActivity.MODE_ARTIST,
                results.size(), 0);
        adapter.clear();
        for (Object result : results) {
            adapter.add(label(result));
        }
    }
}
