package com.zalvira.music.smartlink.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zalvira.music.smartlink.server.JNIManager;
import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.contentprovider.ContentProvider;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.medialist.MediaListManager;
import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.MediaFile;
import com.zalvira.music.smartplayer.mediaprovider.PlaylistItem;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.player.PlayerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The client's playback and playlist commands, carried out on the local player and library.
 * Link ids name the lists (BaseService); a track is named by its uuid, a file by its path.
 */
public class MediaCtrlService {

    public static int playUuid(String list, String uuid) {
        return MediaListManager.getInstance().play(BaseService.checkHibyLinkPlaylistName(list), BaseService.checkHibyLinkSonglist(list), uuid);
    }

    /** Plays a track of a cue sheet or ISO image: list is the image's file id, or the list that holds the image. */
    public static int playTrackUuid(String list, String trackName, String trackUuid) {
        MediaList tracks = MediaListService.getMediaList(list.substring(list.indexOf(']') + 1).replace("\\", "/"));
        return tracks != null ? MediaListManager.getInstance().play(BaseService.checkHibyLinkPlaylistName(list), tracks, trackUuid) : playUuid(list, trackUuid);
    }

    public static int playNext() {
        SmartPlayer.getInstance().playNext();
        return 0;
    }

    public static int playPrevious() {
        SmartPlayer.getInstance().playPrevious();
        return 0;
    }

    /** 1 order, 2 list loop, 3 single, 4 random (as MediaInfoService.getPlayMode reports them). */
    public static int setPlayMode(int mode) {
        if (mode < 1 || mode > 4) return -1;
        SmartPlayer.getInstance().setPlayMode(new PlayMode[]{PlayMode.ORDER, PlayMode.LIST_LOOP, PlayMode.SINGLE, PlayMode.RANDOM}[mode - 1]);
        return 0;
    }

    /** Sets the music volume and has the new value told to the client. */
    public static int setVolume(int volume) {
        Context context = InitUtil.getApplicationContext();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(JNIManager.VOLUME_CHANGEW));
        return 0;
    }

    /** 1 plays, 2 pauses, 3 stops (as MediaInfoService.getPlayState reports them). */
    public static int setPlayState(int state) {
        if (state == 1 || state == 2) PlayerManager.getInstance().playOrPause(state == 1);
        else if (state == 3) SmartPlayer.getInstance().stop();
        else return -1;
        return 0;
    }

    public static int setProgress(long progress) {
        SmartPlayer.getInstance().seek((int) progress);
        return 0;
    }

    /** 0 when made; -1 when the name is empty or taken. */
    public static int createPlaylist(String name) {
        Map<String, List<String>> playlists = ContentProvider.getInstance().playlists();
        if (TextUtils.isEmpty(name) || playlists.containsKey(name)) return -1;
        playlists.put(name, new ArrayList<String>());
        ContentProvider.getInstance().savePlaylists(playlists);
        return 0;
    }

    public static int renamePlaylist(String origName, String newName) {
        Map<String, List<String>> playlists = ContentProvider.getInstance().playlists();
        String orig = BaseService.checkHibyLinkPlaylistName(origName);
        if (!playlists.containsKey(orig) || TextUtils.isEmpty(newName) || playlists.containsKey(newName)) return -1;
        playlists.put(newName, playlists.remove(orig));
        ContentProvider.getInstance().savePlaylists(playlists);
        return 0;
    }

    /** 0 when each list was deleted. */
    public static int deletePlaylists(String[] names) {
        Map<String, List<String>> playlists = ContentProvider.getInstance().playlists();
        int result = 0;
        for (String name : names) {
            if (playlists.remove(BaseService.checkHibyLinkPlaylistName(name)) == null) result = -1;
        }
        ContentProvider.getInstance().savePlaylists(playlists);
        return result;
    }

    /** Adds the tracks (uuids, or file paths of a folder list) of srcList to dstList; the number added. */
    public static int addToPlaylist(String srcList, String dstList, String[] items) {
        Map<String, List<String>> playlists = ContentProvider.getInstance().playlists();
        List<String> dst = playlists.get(BaseService.checkHibyLinkPlaylistName(dstList));
        MediaList src = BaseService.checkHibyLinkSonglist(srcList);
        if (dst == null || src == null) return -1;
        List<String> wanted = Arrays.asList(items);
        int added = 0;
        for (int i = 0; i < src.size(); i++) {
            IMediaInfo item = src.get(i);
            List<AudioInfo> audios = new ArrayList<>();
            if (item instanceof MediaFile && wanted.contains(((MediaFile) item).path())) {
                MediaList<AudioInfo> tracks = ((MediaFile) item).audioList();
                for (int j = 0; j < tracks.size(); j++) audios.add(tracks.get(j));
            } else if (item instanceof AudioInfo || item instanceof PlaylistItem) {
                AudioInfo audio = item instanceof PlaylistItem ? ((PlaylistItem) item).audioInfo() : (AudioInfo) item;
                if (wanted.contains(audio.uuid())) audios.add(audio);
            }
            for (AudioInfo audio : audios) {
                if (!dst.contains(audio.uuid())) {
                    dst.add(audio.uuid());
                    added++;
                }
            }
        }
        ContentProvider.getInstance().savePlaylists(playlists);
        return added;
    }

    /** Removes the tracks with these uuids from a saved list; the number removed. The files stay. */
    public static int removeFromPlaylist(String list, String[] items, boolean isDown) {
        Map<String, List<String>> playlists = ContentProvider.getInstance().playlists();
        List<String> uuids = playlists.get(BaseService.checkHibyLinkPlaylistName(list));
        if (uuids == null) return -1;
        int size = uuids.size();
        uuids.removeAll(Arrays.asList(items));
        ContentProvider.getInstance().savePlaylists(playlists);
        return size - uuids.size();
    }
}
