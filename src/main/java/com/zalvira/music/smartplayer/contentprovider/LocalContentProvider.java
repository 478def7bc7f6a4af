/*
 * Answers the library's scanner and built-in list names, and stores every saved playlist as one
 * JSON object under a single preference key. In that object each playlist name maps to an array of
 * track uuids. playlists() parses the object into a name-ordered map; savePlaylists replaces the
 * whole stored object with the map it is given.
 */
package com.zalvira.music.smartplayer.contentprovider;

import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.contentprovider.filescan.IScanFile;
import com.zalvira.music.smartplayer.contentprovider.filescan.LocalScanFile;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local library's content: its scanner and the saved playlists (favourites and recently
 * played among them), each a list of track uuids kept in the settings.
 */
public class LocalContentProvider implements IContentProviderRealize {
    private static final String KEY_PLAYLISTS = "saved_playlists";
    /**
     * One scanner per provider, made with it, so every getScanFile call returns the same scan
     * state.
     */
    private final IScanFile mScanFile = new LocalScanFile();

    /** The internal name of a built-in list (4 is "all music"). */
    public static String getDefaultPlaylistName(int type) {
        // For example, type 4 gives "|.DefaultPlaylist4.|".
        return "|.DefaultPlaylist" + type + ".|";
    }

    @Override
    public IScanFile getScanFile() {
        return mScanFile;
    }

    @Override
    public String getFavPlaylistName() {
        return "FavouriteList";
    }

    @Override
    public String getRecentPlaylistName() {
        return "|.RecentlyPlaylist.|";
    }

    /** The saved playlists by name, in the order they were made. */
    public synchronized Map<String, List<String>> playlists() {
        Map<String, List<String>> playlists = new LinkedHashMap<>();
        try {
            // Nothing stored yet reads as "{}", which gives an empty map.
            JSONObject saved = new JSONObject(ShareprefenceTool.getInstance().getStringShareprefence(KEY_PLAYLISTS, InitUtil.getApplicationContext(), "{}"));
            for (Iterator<String> names = saved.keys(); names.hasNext(); ) {
                String name = names.next();
                // A value that isn't an array throws JSONException, so the names read before it
                // are returned and the rest are left out.
                JSONArray uuids = saved.getJSONArray(name);
                List<String> items = new ArrayList<>();
                for (int i = 0; i < uuids.length(); i++) {
                    items.add(uuids.getString(i));
                }
                playlists.put(name, items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playlists;
    }

    /**
     * Both methods lock the provider, so a read and a save on it don't interleave. A caller
     * changing one list reads the map, edits it and saves all of it back.
     */
    public synchronized void savePlaylists(Map<String, List<String>> playlists) {
        JSONObject saved = new JSONObject();
        try {
            for (Map.Entry<String, List<String>> playlist : playlists.entrySet()) {
                saved.put(playlist.getKey(), new JSONArray(playlist.getValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Whatever was put before a JSONException is still written, and it replaces the whole
        // previous value.
        ShareprefenceTool.getInstance().setStringSharedPreference(KEY_PLAYLISTS, saved.toString(), InitUtil.getApplicationContext());
    }
}
