/*
 * onCreateView copies the local library, sorts it by the saved sort preference and buckets each
 * song under the key groupOf gives it. If no song gets a key, it lists all songs; otherwise it
 * lists the groups. The songs field tells which of the two lists is showing, and onItemClick and
 * locatePlaying act on that. Each list goes into a fresh IndexedAdapter, whose letter sections
 * drive the fast-scroll thumb.
 */
package com.zalvira.music.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvira.music.Presenter.LocalFragmentPresenter;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalProvider;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.ui.widgets.PlayPositioningView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * A page of the local library (LocalProvider's), with an A-Z index. The songs page lists the
 * library's songs, by file name or newest first (the menu's sort); the other pages list its groups
 * (albums, artists, styles, folders) and, once one is tapped, the group's songs, under a title that
 * leads back. A tapped song plays from the library. While a song list is scrolled, the locate button
 * shows; it moves the list to the playing song.
 */
public abstract class LocalPageFragment extends Fragment {
    private AbsListView listView;
    private TextView groupTitle;
    private PlayPositioningView locateButton;
    private View rootView;
    /** The songs listed, or null while the groups are. */
    private List<AudioInfo> songs;
    /**
     * Keys are compared ignoring case, so "rock" and "Rock" fall into one group, and they iterate
     * in sorted order; showGroups builds its rows and onItemClick maps a position back to a key by
     * walking keySet in this same order.
     */
    private final TreeMap<String, List<AudioInfo>> groups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** The group of a song, or null on the songs page. */
    protected String groupOf(AudioInfo audio) {
        return null;
    }

    /** A tag value, or "unknown" when the file has none. */
    protected String orUnknown(String value) {
        // Blank-only tags count as missing, e.g. "  " gives the unknown label, so such songs share
        // one group instead of forming a blank one.
        return value == null || value.trim().isEmpty() ? getString(R.string.local_unknown) : value;
    }

    /**
     * Any layout returned here must hold the list, group title and locate button ids that
     * onCreateView looks up.
     */
    protected int layoutRes() {
        return R.layout.fragment_local_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutRes(), container, false);
        listView = rootView.findViewById(R.id.local_page_list);
        groupTitle = rootView.findViewById(R.id.local_page_group);
        locateButton = rootView.findViewById(R.id.local_page_locate);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this::onItemClick);
        groupTitle.setOnClickListener(v -> showGroups());
        locateButton.setOnClickListener(v -> locatePlaying());
        // A copy, so the sort below reorders only this list and not the one myResult() returns.
        List<AudioInfo> all = new ArrayList<>(library().myResult());
        // A stored SORT_BY_DATE puts the most recently modified file first; any other value,
        // including the default 0, sorts by file name ignoring case, e.g. "b.flac" before "C.mp3".
        all.sort(ShareprefenceTool.getInstance().getIntShareprefence(LocalFragmentPresenter.KEY_SORT, requireContext(), 0)
                == LocalFragmentPresenter.SORT_BY_DATE ? Comparator.comparingLong((AudioInfo audio) -> fileOf(audio).lastModified()).reversed()
                : Comparator.comparing((AudioInfo audio) -> fileOf(audio).getName(), String.CASE_INSENSITIVE_ORDER));
        // onCreateView can run again on the same instance when the view is recreated, and without
        // clearing the map each song would be added to its group a second time.
        groups.clear();
        for (AudioInfo audio : all) {
            String group = groupOf(audio);
            if (group != null) {
                groups.computeIfAbsent(group, key -> new ArrayList<>()).add(audio);
            }
        }
        // No keys means every song had a null group (the songs page) or the library is empty;
        // either way the plain song list shows, without a title.
        if (groups.isEmpty()) {
            showSongs(null, all);
        } else {
            showGroups();
        }
        return rootView;
    }

    private void showGroups() {
        // A null songs field marks the group list, which is what onItemClick and locatePlaying
        // test.
        songs = null;
        groupTitle.setVisibility(View.GONE);
        // Only song lists let scrolling drive the locate button.
        listView.setOnScrollListener(null);
        List<String> rows = new ArrayList<>();
        for (String group : groups.keySet()) {
            rows.add(getString(R.string.local_group_row, group, groups.get(group).size()));
        }
        setRows(rows);
    }

    private void showSongs(String group, List<AudioInfo> groupSongs) {
        songs = groupSongs;
        groupTitle.setVisibility(group == null ? View.GONE : View.VISIBLE);
        groupTitle.setText(group);
        // The locate button listens to scrolling, so it appears while the song list moves.
        listView.setOnScrollListener(locateButton);
        List<String> rows = new ArrayList<>();
        for (AudioInfo audio : groupSongs) {
            rows.add(audio.displayName());
        }
        setRows(rows);
    }

    @SuppressWarnings("unchecked")
    private void setRows(List<String> rows) {
        ((AdapterView<ListAdapter>) listView).setAdapter(new IndexedAdapter(rows));
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (songs == null) {
            // Example: keys "Abba", "beatles", "Queen" and a tap on the second row give "beatles".
            String group = new ArrayList<>(groups.keySet()).get(position);
            showSongs(group, groups.get(group));
        } else {
            AudioInfo audio = songs.get(position);
            Playlist library = library();
            // The song plays at its index in the whole library, not at its position in the group
            // shown.
            library.playRealIndex(library.indexOf(audio));
        }
    }

    private void locatePlaying() {
        if (songs == null) {
            return;
        }
        // A negative position, such as when the playing song is not in this list, leaves the list
        // where it is.
        int position = PlayPositioningView.getPlayPosition(new MediaList<>(new QueryResult<>(songs)), PlayerManager.getInstance().currentPlayingAudio());
        if (position >= 0) {
            listView.setSelection(position);
        }
    }

    private static Playlist library() {
        return ((LocalProvider) MediaProviderManager.getInstance().getProvider(LocalProvider.MY_ID)).library();
    }

    protected static File fileOf(AudioInfo audio) {
        // Sorting by name or date and grouping by folder all read the file at this path.
        return new File((String) audio.getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH));
    }

    /** The page shows the playing song's artwork behind its list; null clears it. */
    public void updateBackground(Bitmap bitmap, boolean isHdTrack) {
        // Before the view exists, a background request is ignored.
        if (rootView != null) {
            rootView.setBackground(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
        }
    }

    /** The rows, indexed by their first letter ('#' for any other first character). */
    private class IndexedAdapter extends ArrayAdapter<String> implements SectionIndexer {
        /**
         * Parallel to sections: the first row of sections[i] is at positions[i].
         */
        private final List<String> sections = new ArrayList<>();
        private final List<Integer> positions = new ArrayList<>();

        IndexedAdapter(List<String> rows) {
            super(requireContext(), android.R.layout.simple_list_item_1, rows);
            // Letters are kept in order of first appearance, e.g. rows "Abba", "Beatles", "beta",
            // "7 Days" give sections A, B, # at positions 0, 1, 3.
            for (int i = 0; i < rows.size(); i++) {
                String letter = letterOf(rows.get(i));
                if (!sections.contains(letter)) {
                    sections.add(letter);
                    positions.add(i);
                }
            }
        }

        private String letterOf(String row) {
            char first = row.isEmpty() ? '#' : Character.toUpperCase(row.charAt(0));
            return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
        }

        @Override
        public Object[] getSections() {
            return sections.toArray();
        }

        @Override
        public int getPositionForSection(int section) {
            // A section index past the end falls back to the last section's start.
            return positions.get(Math.min(section, positions.size() - 1));
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every row's letter was added to sections in the constructor, so the max only guards
            // against a -1 from indexOf.
            return Math.max(0, sections.indexOf(letterOf(getItem(position))));
        }
    }
}
