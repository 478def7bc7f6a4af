/*
 * Turns media lists into index-windowed arrays of brief list, song, track and metadata records,
 * resolving string ids through BaseService. Ids beginning with "2#0@[06]" go down a file-browsing
 * path, where the rest of the id is a path and "\\" means the root file list; other ids use the
 * playlist or song-list lookups. The track lists of a file are kept in the static temTrackAudio
 * map by getTrackInfoList and read back by getMediaList and by getMetaInfo for .cue and .iso ids,
 * so those lookups find nothing until a track listing for the same key has run.
 */
package com.zalvira.music.smartlink.service;

import android.text.TextUtils;
import android.util.Log;

import com.zalvira.music.smartlink.source.BriefListInfo;
import com.zalvira.music.smartlink.source.BriefMetaInfo;
import com.zalvira.music.smartlink.source.BriefSongInfo;
import com.zalvira.music.smartlink.source.BriefTrackInfo;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.medialist.MediaListOnChangeListener;
import com.zalvira.music.smartplayer.mediaprovider.AlbumInfo;
import com.zalvira.music.smartplayer.mediaprovider.ArtistInfo;
import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.MediaFile;
import com.zalvira.music.smartplayer.mediaprovider.PlaylistItem;
import com.zalvira.music.smartplayer.mediaprovider.StyleInfo;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.tools.MmqStateTools;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaListService {
    private static final String TAG = MediaListService.class.getSimpleName();
    /**
     * Track lists keyed by the uuid passed to getTrackInfoList; a later call with the same key
     * replaces the entry.
     */
    private static Map<String, MediaList> temTrackAudio = new HashMap<>();

    /**
     * Every windowed converter here clamps the same way: a negative start becomes 0 and the end is
     * cut to the last index. With 5 items, start 3 and end 10 give indexes 3 and 4 in a 2-slot
     * array; start 7 and end 10 give end 4 and a size of -2, so an empty array comes back.
     * Elements must be MediaFile, as each one is cast.
     */
    private static BriefListInfo[] checkFileLists(List list, int iStart, int iEnd) {
        BriefListInfo[] info = new BriefListInfo[0];
        if (list == null) {
            return info;
        }
        if (iStart < 0) {
            iStart = 0;
        }
        if (iEnd < iStart) {
            return info;
        }
        if (iEnd >= list.size()) {
            iEnd = list.size() - 1;
        }
        int size = iEnd - iStart + 1;
        if (size < 0) {
            return info;
        }
        info = new BriefListInfo[size];
        for (int i = iStart; i <= iEnd; i++) {
            long data = 0;
            String name = "";
            String uuid = "";
            MediaFile file = (MediaFile) list.get(i);
            if (file != null) {
                // Data is 1 for a plain file and stays 0 for a directory.
                if (!file.isDirectory()) {
                    data = 1;
                }
                name = file.path();
                File f = new File(file.path());
                // The uuid records the total and free space, in GiB, of the volume holding the
                // path, as "total-free".
                double gbtotal = (double) f.getTotalSpace() / (1024 * 1024 * 1024);
                double gbfree = (double) f.getFreeSpace() / (1024 * 1024 * 1024);
                DecimalFormat df = new DecimalFormat("#.0000");
                String freeForamt = df.format(gbfree);
                // The "#.0000" pattern drops the leading zero, so 0.5 GiB free formats as ".5000"
                // and becomes "0.5000"; the total is not padded this way.
                if (freeForamt.startsWith(".")) {
                    freeForamt = "0" + freeForamt;
                }
                String totalFormat = df.format(gbtotal);
                uuid = totalFormat + "-";
                uuid = uuid + freeForamt;
                Log.i("MMMM", "File uuid = " + uuid);
            }
            BriefListInfo temInfo = new BriefListInfo();
            temInfo.setIndex(i);
            temInfo.setName(name);
            temInfo.setData(data);
            temInfo.setUuid(uuid);
            info[i - iStart] = temInfo;
        }
        return info;
    }

    /**
     * Fills each slot in the window with an "unknown" placeholder and overwrites it with the
     * item's details when the item is, or wraps, an AudioInfo; null or other items keep the
     * placeholder.
     */
    public static BriefSongInfo[] checkPlaylistItems(MediaList list, int iStart, int iEnd) {
        BriefSongInfo[] info = new BriefSongInfo[0];
        if (list == null) {
            return info;
        }
        if (iStart < 0) {
            iStart = 0;
        }
        if (iEnd < iStart) {
            return info;
        }
        if (iEnd >= list.size()) {
            iEnd = list.size() - 1;
        }
        int size = iEnd - iStart + 1;
        if (size < 0) {
            return info;
        }
        info = new BriefSongInfo[size];
        for (int i = iStart; i <= iEnd; i++) {
            BriefSongInfo briefSongInfo = new BriefSongInfo("unknown", i, "unknown", "unknown", 0, 0, 0);
            IMediaInfo audio = list.get(i);
            if (null != audio) {
                AudioInfo audioInfo = null;
                if (audio instanceof AudioInfo)
                    audioInfo = (AudioInfo) audio;
                else if (audio instanceof PlaylistItem)
                    audioInfo = ((PlaylistItem) (audio)).audioInfo();
                if (null != audioInfo) {
                    int quality = audioInfo.quality();
                    int mmqEncoding = audioInfo.isMmqEncoding();
                    // Quality is reported offset by 80: an MMQ-encoded track is always 80, any
                    // other is 80 plus its own quality, so quality 3 is reported as 83.
                    if (mmqEncoding == 1) {
                        quality = 80;
                    } else {
                        quality = 80 + quality;
                    }

                    briefSongInfo.setUuid(audioInfo.uuid());
                    briefSongInfo.setSongName(audioInfo.displayName());
                    briefSongInfo.setArtist(audioInfo.artist());
                    briefSongInfo.setQuality(quality);
                    briefSongInfo.setSampleRate(audioInfo.sampleRate());
                    briefSongInfo.setSampleBits(audioInfo.sampleSize());
                }
            }
            info[i - iStart] = briefSongInfo;
        }
        return info;
    }

    /**
     * The data field carries a count: the size of a playlist, the audio count of an album, artist
     * or style, or a type code for a file entry. Items of other types, and null items, get 0 with
     * empty name and uuid.
     */
    private static BriefListInfo[] checkPlaylistLists(MediaList list, int iStart, int iEnd) {
        BriefListInfo[] info = new BriefListInfo[0];
        if (list == null) {
            return info;
        }
        if (iStart < 0) {
            iStart = 0;
        }
        if (iEnd < iStart) {
            return info;
        }
        if (iEnd >= list.size()) {
            iEnd = list.size() - 1;
        }
        int size = iEnd - iStart + 1;
        if (size < 0) {
            return info;
        }
        info = new BriefListInfo[size];
        for (int i = iStart; i <= iEnd; i++) {
            long count = 0;
            String name = "";
            String uuid = "";
            IMediaInfo tmp_list = list.get(i);
            if (tmp_list != null) {
                if (tmp_list instanceof Playlist) {
                    count = ((Playlist) tmp_list).size();
                    name = ((Playlist) tmp_list).name();
                    uuid = name;
                } else if (tmp_list instanceof AlbumInfo) {
                    count = ((AlbumInfo) tmp_list).audioCount();
                    name = ((AlbumInfo) tmp_list).name();
                    uuid = name;
                } else if (tmp_list instanceof ArtistInfo) {
                    count = ((ArtistInfo) tmp_list).audioCount();
                    name = ((ArtistInfo) tmp_list).name();
                    uuid = name;
                } else if (tmp_list instanceof StyleInfo) {
                    count = ((StyleInfo) tmp_list).audioCount();
                    name = ((StyleInfo) tmp_list).name();
                    uuid = name;
                } else if (tmp_list instanceof MediaFile) {
                    // A file entry's uuid is its full path rather than its name, so it can be
                    // matched later against MediaFile.path().
                    MediaFile mediaFile = ((MediaFile) tmp_list);
                    if (mediaFile.isDirectory()) {
                        count = 0; //文件夹
                    } else {
                        String path = mediaFile.path();
                        if (MmqStateTools.getInstance().isMmqForNativeMeta(path)) {
                            count = 80;
                        } else {

                            count = 81; //文件
                        }
                    }

                    name = mediaFile.name();
                    uuid = mediaFile.path();
                }
            }
            BriefListInfo temInfo = new BriefListInfo();
            temInfo.setIndex(i);
            temInfo.setName(name);
            temInfo.setData(count);
            temInfo.setUuid(uuid);
            info[i - iStart] = temInfo;
        }
        return info;
    }

    /**
     * The one-slot array lets the listener swap in the list passed to onChanged; it unregisters
     * itself on the first change. If the list is still empty it waits on the list's result, and
     * the returned list is whichever one the holder contains at that point.
     */
    private static MediaList getAudioList(final MediaFile fileInfo) {
        final MediaList[] audioListHolder = new MediaList[1];
        audioListHolder[0] = fileInfo.audioList();
        audioListHolder[0].registerOnChangedListener(new MediaListOnChangeListener() {
            @Override
            public <T extends IMediaInfo> void onChanged(MediaList<T> list) {
                audioListHolder[0].removeOnChangedListener(this);
                audioListHolder[0] = list;
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
        if (audioListHolder[0].size() == 0) {
            BaseService.waitFullData(audioListHolder[0].myResult(), 10);
        }
        return audioListHolder[0];
    }

    /**
     * Picks the first non-directory entry whose path equals uuid and returns metadata for the
     * first audio item of that file. Returns null when the list is null, no entry matches, or the
     * file yields no audio.
     */
    private static BriefMetaInfo getFileDetailMetaInfo(MediaList<MediaFile> dirInfoList, String uuid) {
        if (dirInfoList == null) {
            return null;
        }
        MediaFile audioFile = null;
        for (int i = 0; i < dirInfoList.size(); i++) {
            final MediaFile temFile = dirInfoList.get(i);
            if (!temFile.isDirectory() && uuid.equals(temFile.path())) {
                audioFile = dirInfoList.get(i);
                break;
            }
        }

        if (audioFile == null) {
            return null;
        }
        final MediaList[] temList = new MediaList[1];
        temList[0] = audioFile.audioList();
        // Sync is started before the listener is registered and before the size check, so the wait
        // below has something to fill the list.
        temList[0].startSync();
        temList[0].registerOnChangedListener(new MediaListOnChangeListener() {
            @Override
            public <T extends IMediaInfo> void onChanged(MediaList<T> list) {
                temList[0].removeOnChangedListener(this);
                temList[0] = list;
            }
        });

        if (temList[0].size() == 0) {
            BaseService.waitFullData(temList[0].myResult(), 10);
        }
        AudioInfo audioInfo;
        if (temList[0].size() > 0) {
            audioInfo = (AudioInfo) temList[0].get(0);
            return MediaInfoService.getAudioInfo(audioInfo);
        }
        return null;
    }

    /**
     * Finds the file the same way as getFileDetailMetaInfo and lists its tracks, with each track's
     * index as its position. Returns null when the list is null or no file matches.
     */
    private static BriefTrackInfo[] getFileTrackInfo(MediaList<MediaFile> dirInfoList, String uuid) {
        if (dirInfoList == null) {
            return null;
        }
        MediaFile audioFile = null;
        for (int i = 0; i < dirInfoList.size(); i++) {
            final MediaFile temFile = dirInfoList.get(i);
            if (!temFile.isDirectory() && uuid.equals(temFile.path())) {
                audioFile = dirInfoList.get(i);
                break;
            }
        }

        if (audioFile == null) {
            return null;
        }
        MediaList temList;
        temList = audioFile.audioList();
        // First waits briefly on the file's own list; if that is still empty it falls back to
        // getAudioList, which registers a change listener and waits again.
        if (temList.size() == 0) {
            BaseService.waitFullData(temList.myResult(), 5);
        }
        if (temList.size() == 0) {

            temList = getAudioList(audioFile);
        }
        BriefTrackInfo[] info = new BriefTrackInfo[temList.size()];
        for (int i = 0; i < temList.size(); i++) {
            BriefTrackInfo temInfo = new BriefTrackInfo("", i, "");
            AudioInfo audioInfo = (AudioInfo) temList.get(i);
            if (audioInfo != null) {
                temInfo.setUuid(audioInfo.uuid());
                temInfo.setTrackName(audioInfo.displayName());
            }
            info[i] = temInfo;
        }
        //临时将数据存储
        temTrackAudio.put(uuid, temList);
        return info;
    }

    /**
     * Returns null for any id not stored by getTrackInfoList.
     */
    public static MediaList getMediaList(String id) {
        return temTrackAudio.get(id);
    }

    public static BriefMetaInfo getMetaInfo(String listId, String itemId) {
        BriefMetaInfo info = null;
        AudioInfo audioInfo = null;
        // The suffix check ignores case. The cached list is looked up under the id without its
        // "2#0@[06]" prefix, with backslashes turned into slashes.
        if (listId.toLowerCase().endsWith(".cue") || listId.toLowerCase().endsWith(".iso")) {
            String tList = listId.substring(8, listId.length());
            tList = tList.replace("\\", "/");
            MediaList<AudioInfo> temList = temTrackAudio.get(tList);
            // Stops at the first track whose uuid equals itemId; info stays null when no list is
            // cached under the key or no uuid matches.
            for (int i = 0; temList != null && i < temList.size(); i++) {
                audioInfo = temList.get(i);
                if (audioInfo != null && itemId.equals(audioInfo.uuid())) {
                    info = MediaInfoService.getAudioInfo(audioInfo);
                    break;
                }
            }
        } else {
            // File-browse ids search the directory for a file path, other ids search the song list
            // for an item uuid.
            MediaList<? extends IMediaInfo> list = BaseService.checkHibyLinkSonglist(listId);
            if (listId.startsWith("2#0@[06]")) {
                return getFileDetailMetaInfo((MediaList<MediaFile>) list, itemId);
            } else {
                return getPlaylistDetailMetaInfo(list, itemId);
            }
        }
        return info;
    }

    public static BriefListInfo[] getPlayLists(String userType, int iStart, int iEnd) {
        MediaList<? extends IMediaInfo> list;
        BriefListInfo[] info = null;
        // For a file-browse id, the root path lists the root file list; any other path shows only
        // a list already cached under the full id, and an empty array if none is cached.
        if (userType.startsWith("2#0@[06]")) {
            String path = userType.substring(8);
            info = new BriefListInfo[0];
            if (path.equals("\\")) {
                info = checkFileLists(BaseService.getRootFileList(), iStart, iEnd);
            } else {
                if (BaseService.getCache(userType) != null) {
                    list = BaseService.getCache(userType);
                    info = checkPlaylistLists(list, iStart, iEnd);
                }
            }
            return info;
        }
        return checkPlaylistLists(BaseService.checkHibyLinkPlaylist(userType), iStart, iEnd);
    }

    public static BriefSongInfo[] getPlaylistItems(String userType, int iStart, int iEnd) {
        MediaList<? extends IMediaInfo> list;
        list = BaseService.checkHibyLinkSonglist(userType);
        return checkPlaylistItems(list, iStart, iEnd);
    }

    /**
     * Matches itemId against the uuid of each AudioInfo, or of the AudioInfo inside each
     * PlaylistItem, skipping empty uuids; the first match wins. Returns null when the list is null
     * or nothing matches.
     */
    private static BriefMetaInfo getPlaylistDetailMetaInfo(MediaList<? extends IMediaInfo> list, String itemId) {
        if (list == null) {
            return null;
        }
        AudioInfo audioInfo = null;
        for (int i = 0; i < list.size(); i++) {
            IMediaInfo tem = list.get(i);
            if (tem != null && tem instanceof AudioInfo) {
                AudioInfo temAudioInfo = (AudioInfo) list.get(i);
                String itemUuid = temAudioInfo.uuid();
                if (!TextUtils.isEmpty(itemUuid) && itemId.equals(itemUuid)) {
                    audioInfo = temAudioInfo;
                    break;
                }
            } else if (tem != null && tem instanceof PlaylistItem) {
                PlaylistItem playlistItem = (PlaylistItem) list.get(i);
                String itemUuid = playlistItem.audioInfo().uuid();
                if (!TextUtils.isEmpty(itemUuid) && itemId.equals(itemUuid)) {
                    audioInfo = playlistItem.audioInfo();
                    break;
                }
            }
        }
        if (audioInfo == null) {
            return null;
        }
        return MediaInfoService.getAudioInfo(audioInfo);
    }

    public static int getPlaylistSize(String listId) {
        // Empty or null ids count as 0; the lookup below reads the third character, so other ids
        // need at least three characters.
        if (TextUtils.isEmpty(listId)) {
            return 0;
        }
        //取文件数量
        int count = 0;
        if (listId.startsWith("2#0@[06]")) {
            String path = listId.substring(8);
            if (path.equals("\\")) {
                List list = BaseService.getRootFileList();
                count = list.size();
            } else {
                count = BaseService.dealFileList(listId);
            }
        } else {
            MediaList<? extends IMediaInfo> list;
            // The third character chooses the lookup: "1#0@..." is counted as a playlist list,
            // "1#1@[01]" as a song list. A null list leaves the count at 0.
            if (listId.charAt(2) == '0') {
                list = BaseService.checkHibyLinkPlaylist(listId);
            } else {
                list = BaseService.checkHibyLinkSonglist(listId);
            }
            if (list != null) {
                count = list.size();
            }
        }
        return count;
    }

    /**
     * Resolves userType to a file list and lists the tracks of the file whose path equals listId,
     * caching them under listId.
     */
    public static BriefTrackInfo[] getTrackInfoList(String userType, String listId) {
        MediaList<MediaFile> fileInfoList = BaseService.checkHibyLinkFileList(userType);
        return getFileTrackInfo(fileInfoList, listId);
    }
}
