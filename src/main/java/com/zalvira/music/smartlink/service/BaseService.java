/*
 * Resolves link strings, each a fixed prefix followed by a name, into MediaList objects taken from
 * the media library, provider queries or local folders, and also maps the same strings to player
 * playlist names. Resolved lists are kept in one static map keyed by the whole link string, and
 * every lookup method shares it, so a repeated link returns the stored list without querying
 * again. Provider results can fill in after a query returns, so the branches call waitFullData,
 * which polls the list size in 100 ms steps up to a cap. The favourites, recent, user-made
 * playlist and persisted-playlist branches run after the caching step, so those lists are rebuilt
 * on every call and are not stored by these methods.
 */
package com.zalvira.music.smartlink.service;

import android.text.TextUtils;

import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.contentprovider.ContentProvider;
import com.zalvira.music.smartplayer.contentprovider.IContentProviderRealize;
import com.zalvira.music.smartplayer.contentprovider.LocalContentProvider;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.medialist.MediaListManager;
import com.zalvira.music.smartplayer.mediaprovider.AlbumInfo;
import com.zalvira.music.smartplayer.mediaprovider.IMediaProvider;
import com.zalvira.music.smartplayer.mediaprovider.MediaExplorer;
import com.zalvira.music.smartplayer.mediaprovider.MediaFile;
import com.zalvira.music.smartplayer.mediaprovider.MediaProvider;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalMediaPath;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalProvider;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.StorageUtils;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseService {
    /**
     * Keyed by the full link including its prefix. The internal lookups add a list only when it
     * holds at least one entry, while saveCache stores whatever it is given. Entries stay for the
     * life of the process until removeCache or clearCache drops them.
     */
    private static Map< String , MediaList > mSonglistCache    = new HashMap< String , MediaList >();

    /**
     * Callback pair for sending files: onSendFileInit carries an error code, a path and a length,
     * and onSendFileDatas carries a total and a count.
     */
    public interface OnSmartLinkEventListener {
        public void onSendFileInit    ( int errorCode     , String filePath     , int length );
        public void onSendFileDatas   ( int totleFiles    , int             count             );
    }

    /**
     * Empty implementation, so a caller can override only the callback it needs.
     */
    public static class OnSmartLinkSimpleListener implements OnSmartLinkEventListener {
        @Override public void onSendFileInit  ( int errorCode     , String filePath     , int length ) {

        }
        @Override public void onSendFileDatas ( int totleFiles    , int             count             ) {

        }
    }


    // 取出缓存的媒体列表
    public static MediaList getCache( String link )                                 { return mSonglistCache.get( link ); }
    /**
     * Returns the list that was removed, or null when the link was not cached.
     */
    public static MediaList removeCache( String link )                              { return mSonglistCache.remove( link ); }
    /**
     * Change listeners are cleared before storing, so a cached list stops notifying whoever
     * registered on it earlier. Unlike the internal puts, this does not check the size.
     */
    public static void saveCache( String link , MediaList fileList )                { fileList.clearOnChangedListeners(); mSonglistCache.put( link , fileList ); }
    public static void clearCache()                                                 { mSonglistCache.clear(); }
    /**
     * Returns the cache entry first when there is one. Otherwise the prefix picks a library, query
     * or folder branch, and an unmatched prefix gives null. A list can still be empty if its wait
     * ran out before data arrived.
     */
    public static MediaList checkHibyLinkSonglist( String hibyLinkSongList ) {
        MediaList songList = getCache( hibyLinkSongList );

        if ( songList != null ) {

            return songList;
        }

        // May be null. The query branches then skip their query and leave songList null.
        IMediaProvider mediaProvider = MediaProviderManager.getInstance().currentProvider();

        // 所有歌曲
        if ( hibyLinkSongList.startsWith( "1#1@[01]" ) ) {

            songList = MediaListManager.getInstance().getAllMusic();
            // 20 polls of 100 ms, so it waits up to about 2 seconds for the whole library.
            // Whatever has arrived by then is used.
            waitFullData( songList.myResult() , 20 );
        }
        // 数据搜索语句
        else if ( hibyLinkSongList.startsWith( "3#1@[07]" ) ) {
            // The key lies between the prefix and the last "@[01]", so "3#1@[07]rock@[01]" gives
            // "rock". Without "@[01]", lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            String key = hibyLinkSongList.substring( "3#1@[07]".length() , hibyLinkSongList.lastIndexOf( "@[01]" ) );

            songList = MediaListManager.getInstance().rawQuery( key );

            waitFullData( songList.myResult() , 5 );
        }
        // 专辑单曲列表
        else if ( hibyLinkSongList.startsWith( "2#1@[05]" ) ) {

            String name = hibyLinkSongList.substring( "2#1@[05]".length() );

            if ( mediaProvider != null ) {
                // Matches the album exactly and orders the tracks by disk number, then track
                // number.
                QueryResult<AudioInfo> querySet =
                        mediaProvider
                                .query(AudioInfo.class)
                                .where()
                                .equalTo("Album", name)
                                .orderBy("disk_no,track_no")
                                .done();

                waitFullData( querySet , 5 );
                songList = new MediaList( querySet );
            }
        }
        // 风格单曲列表
        else if ( hibyLinkSongList.startsWith( "2#1@[04]" ) ) {

            String styleName = hibyLinkSongList.substring( "2#1@[04]".length() );

            if ( mediaProvider != null ) {
                QueryResult<AudioInfo> querySet =
                        mediaProvider
                                .query(AudioInfo.class)
                                .where()
                                .equalTo("Style", styleName)
                                .done();

                waitFullData( querySet , 5 );
                songList = new MediaList( querySet );
            }
        }
        //风格 专辑 查询
        else if ( hibyLinkSongList.startsWith( "4#1@[04]" ) ) {

            String start = "4#1@[04]";
            // With lastIndexOf, the album is everything after the last "@[05]". For example,
            // "4#1@[04]Jazz@[05]Blue" gives style "Jazz" and album "Blue".
            int index = hibyLinkSongList.lastIndexOf( "@[05]" );

            String styleName = hibyLinkSongList.substring( start.length() , index );
            // Any of the four "unknown" spellings is swapped for the literal "sDefaultsStylesName"
            // before the query. An empty style is left as it is.
            if(!TextUtils.isEmpty(styleName)&&(styleName.equals("未知") || styleName.equals("Unknown") || styleName.equals("unknown") || styleName.equals("unknow"))) {
                styleName = "sDefaultsStylesName";
            }
            String albumName = hibyLinkSongList.substring( index + "@[05]".length() );

            if ( mediaProvider != null ) {
                // The album must match exactly, but the style only has to contain the name. The
                // results are ordered by disk number alone.
                QueryResult<AudioInfo> querySet =
                        mediaProvider.query(AudioInfo.class)
                                .where()
                                .equalTo("Album", albumName)
                                .and()
                                .contains("Style", styleName)
                                .orderBy("disk_no")
                                .done();

                waitFullData( querySet , 5 );
                songList = new MediaList( querySet );
            }
        }
        // 艺术家单曲
        else if ( hibyLinkSongList.startsWith( "2#1@[03]" ) ) {
            String artisName = hibyLinkSongList.substring( "2#1@[03]".length() );

            if ( mediaProvider != null ) {
                QueryResult<AudioInfo> querySet =
                        mediaProvider.query(AudioInfo.class)
                                .where()
                                .equalTo("Artist", artisName)
                                .done();

                waitFullData( querySet , 5 );
                songList = new MediaList( querySet );
            }
        }
        // 艺术家指定专辑单曲列表
        else if ( hibyLinkSongList.startsWith( "4#1@[03]" ) ) {

            // Same split as the style-and-album branch: "4#1@[03]A@[05]B" gives artist "A" and
            // album "B".
            int index = hibyLinkSongList.lastIndexOf( "@[05]" );
            String start = "4#1@[03]";
            String artisName = hibyLinkSongList.substring( start.length() , index );
            String albumName = hibyLinkSongList.substring( index + "@[05]".length() );

            if ( mediaProvider != null ) {
                QueryResult<AudioInfo> querySet =
                        mediaProvider.query(AudioInfo.class)
                                .where()
                                .equalTo("Album", albumName)
                                .and()
                                .contains("Artist", artisName)
                                .done();

                // Waits up to 8 polls (about 0.8 s), a little longer than the 5 used by the other
                // single-query branches.
                waitFullData( querySet , 8 );
                songList = new MediaList( querySet );
            }
        }
        // 本地文件列表
        else if ( hibyLinkSongList.startsWith( "2#0@[06]" ) ) {

            // checkHibyLinkFileList already caches a non-empty result under this same key, so the
            // put below stores it again.
            songList = checkHibyLinkFileList( hibyLinkSongList );
        }

        // 缓存有效数据
        if ( songList != null && songList.size() > 0 ) {
            // Only non-empty lists are stored, so a query whose wait timed out with nothing is
            // tried again on the next call.
            mSonglistCache.put( hibyLinkSongList , songList );
        }

        // 收藏列表
        if ( hibyLinkSongList.startsWith( "1#1@[08]" ) ) {
            // This runs after the caching step, so the favourites list replaces songList on every
            // call and is never put into the map here.
            IContentProviderRealize contentProviderRealize= ContentProvider.getInstance();
            songList = MediaListManager.getInstance().getPlaylistItem(contentProviderRealize.getFavPlaylistName());
            waitFullData( songList.myResult() , 10 );
        }

        // 最近播放列表
        if(hibyLinkSongList.startsWith("1#1@[09]")){
            IContentProviderRealize contentProviderRealize= ContentProvider.getInstance();
            songList = MediaListManager.getInstance().getPlaylistItem(contentProviderRealize.getRecentPlaylistName());
            waitFullData( songList.myResult() , 5 );

        }

        // 自建的列表
        if ( hibyLinkSongList.startsWith( "2#1@[02]" ) ) {
            // Everything after the prefix is taken as the playlist name, which matches the form
            // that MediaInfoService.getCurPlaylistName produces.
            String playlistName = hibyLinkSongList.substring( "2#1@[02]".length() );
            songList = MediaListManager.getInstance().getPlaylistItem( playlistName );
            waitFullData( songList.myResult() , 5 );
        }

        // Null when the prefix matched no branch or a query branch had no provider.
        return songList;
    }

    /**
     * The all-songs link and both search prefixes map to fixed default names. Favourites and
     * recent map to the content provider's names. The other kinds become a type code,
     * Playlist.sign and the name or names; for example, "2#1@[05]X" becomes "1" + sign + "X". An
     * unmatched link is returned unchanged.
     */
    public static String checkHibyLinkPlaylistName( String hibyLinkPlaylistName ) {
        String playListName = hibyLinkPlaylistName;

        IContentProviderRealize contentProviderRealize= ContentProvider.getInstance();

        // 所有歌曲
        if ( playListName.startsWith( "1#1@[01]" ) )     { playListName = LocalContentProvider.getDefaultPlaylistName( 4 ); }
        else if ( playListName.startsWith( "2#1@[07]" ) || playListName.startsWith( "3#1@[07]" ) )    { playListName = LocalContentProvider.getDefaultPlaylistName( 13 ); }

        // 收藏列表
        else if ( playListName.startsWith( "1#1@[08]" ) )    { playListName = contentProviderRealize.getFavPlaylistName(); }
        // 最近播放列表
        else if ( playListName.startsWith( "1#1@[09]" ) )    { playListName = contentProviderRealize.getRecentPlaylistName(); }
        // 专辑列表
        else if ( playListName.startsWith( "2#1@[05]" ) )    { playListName = "1" + Playlist.sign + playListName.substring( "2#1@[05]".length() , playListName.length() ); }
        // 风格列表
        else if ( playListName.startsWith( "2#1@[04]" ) )    { playListName = "2" + Playlist.sign + playListName.substring( "2#1@[04]".length() , playListName.length() ); }
        // 指定风格 指定专辑列表
        else if ( playListName.startsWith( "4#1@[04]" ) )    {
            // Same split as in checkHibyLinkSonglist. There is no swap for "unknown" styles here,
            // so the name keeps the style text exactly as it was sent.
            int index = playListName.lastIndexOf( "@[05]" );

            String styleName = playListName.substring( "4#1@[04]".length() , index );
            String albumName = playListName.substring( index + "@[05]".length() );

            playListName = "22" + Playlist.sign + styleName + Playlist.sign + albumName;
        }
        // 艺术家列表
        else if ( playListName.startsWith( "2#1@[03]" ) )    { playListName = "0" + Playlist.sign + playListName.substring( "2#1@[03]".length() , playListName.length() ); }
        // 艺术家指定专辑列表
        else if ( playListName.startsWith( "4#1@[03]" ) )     {
            int index = playListName.lastIndexOf( "@[05]" );

            String artisName = playListName.substring( "4#1@[03]".length() , index );
            String albumName = playListName.substring( index + "@[05]".length() );

            playListName = "21" + Playlist.sign + artisName + Playlist.sign + albumName;
        }
        // 自建的列表
        else if ( playListName.startsWith( "2#1@[02]" ) )    { playListName = playListName.substring( "2#1@[02]".length() ); }
        // 本地文件列表
        else if ( playListName.startsWith( "2#0@[06]" ) )    { playListName = "5" + Playlist.sign + playListName.substring( "2#0@[06]".length() ); }

        return playListName;
    }

    /**
     * Resolves overview links (all albums, styles and artists, and searches over them) and shares
     * the cache with the song lookups. The persisted-playlist overview is handled after the
     * caching step, so it is rebuilt on each call.
     */
    public static MediaList checkHibyLinkPlaylist( String hibyLinkPlaylist ) {
        MediaList songList = mSonglistCache.get( hibyLinkPlaylist );

        // 取出缓存的列表
        if ( songList != null ) {

            return songList;
        }

        MediaProvider mediaProvider = MediaProviderManager.getInstance().currentProvider();

        // 专辑列表
        if ( hibyLinkPlaylist.startsWith( "1#0@[05]" ) ) {
            songList = MediaListManager.getInstance().getAllAlbum();
            waitFullData( songList.myResult() , 5 );
        }
        // 风格列表
        else if ( hibyLinkPlaylist.startsWith( "1#0@[04]" ) ) {

            songList = MediaListManager.getInstance().getAllStyle();
            waitFullData( songList.myResult() , 5 );
        }
        // 艺术家列表
        else if ( hibyLinkPlaylist.startsWith( "1#0@[03]" ) ) {

            songList = MediaListManager.getInstance().getAllArtist();
            waitFullData( songList.myResult() , 5 );
        }
        // 搜索风格列表
        else if (hibyLinkPlaylist.startsWith( "3#0@[04]")) {
            // getStyleMediaList and getArtisMediaList always return a new MediaList, so myResult
            // can be called directly. The search branch below has to check for null.
            songList = getStyleMediaList(hibyLinkPlaylist, mediaProvider);
            waitFullData( songList.myResult() , 5 );
        }
        // 搜索艺术家列表
        else if (hibyLinkPlaylist.startsWith( "3#0@[03]")) {

            songList = getArtisMediaList(hibyLinkPlaylist, mediaProvider);

            waitFullData( songList.myResult() , 5 );
        }

        // 搜索列表
        else if ( hibyLinkPlaylist.startsWith( "3#0@[07]" ) ) {

            // Null when the link ends in none of the three suffixes that getSearchMediaList knows.
            songList = getSearchMediaList(hibyLinkPlaylist);

            if (songList != null) {
                waitFullData( songList.myResult() , 5);

            }
        }

        // 缓存有效数据
        if ( songList != null && songList.size() > 0 ) {
            mSonglistCache.put( hibyLinkPlaylist , songList );
        }

        // 自建的列表
        if ( hibyLinkPlaylist.startsWith( "1#0@[02]" ) ) {
            // Replaces songList after the caching step, so this list is fetched fresh each time
            // and is not cached.
            songList = MediaListManager.getInstance().getAllPlaylistPersist();
            waitFullData( songList.myResult() , 10 );
        }

        return songList;
    }

    /**
     * Handles only "2#0@[06]" links; any other link returns null. The folder path after the prefix
     * is always browsed through the local provider, whichever provider is current.
     */
    public static MediaList checkHibyLinkFileList             ( String hibyLinkFileList ) {

        MediaList songList = null;

        String head = "2#0@[06]";
        // 本地文件列表
        if ( hibyLinkFileList.startsWith( head ) ) {

            songList = mSonglistCache.get( hibyLinkFileList );

            // 取出缓存的列表
            if ( songList != null ) { return songList; }

            // 本地文件列表
            String fileListName = hibyLinkFileList.substring( head.length() );
            MediaProvider mediaProvider = MediaProviderManager.getInstance().getProvider( LocalProvider.MY_ID );
            // The feature object is cast to MediaExplorer, so the local provider has to expose
            // "media_explorer" for this path.
            MediaExplorer mediaExplorer = (MediaExplorer) mediaProvider.feature( "media_explorer" ).func();

            songList = getFileMediaList(fileListName, mediaExplorer);

            // An empty folder is not cached, so it is listed again on the next request.
            if ( songList.size() > 0 ) {
                saveCache( hibyLinkFileList , songList );
            }
        }

        return songList;
    }

    /**
     * Returns how many entries the folder link holds, using the cache when it can and caching a
     * newly loaded non-empty list. It returns 0 when the local provider lacks "media_explorer" or
     * the folder is empty. The prefix length is cut off without checking that the prefix is there.
     */
    public static int dealFileList(String fileList) {

        final int[] fileNum = {0};

        String fileListName = fileList.substring( "2#0@[06]".length() );
        MediaProvider mediaProvider = MediaProviderManager.getInstance().getProvider( LocalProvider.MY_ID );
        if ( mediaProvider.hasFeature("media_explorer") ) {

            MediaList playList = getCache(fileList);
            if (playList != null) {
                fileNum[0]= playList.size();
                return fileNum[0];
            }
            MediaExplorer mediaExplorer = (MediaExplorer) mediaProvider.feature( "media_explorer" ).func();

            playList = getFileMediaList(fileListName, mediaExplorer);

            if (playList.size() ==0) {return fileNum[0];}
            saveCache( fileList , playList );
            fileNum[0]= playList.size();
        }

        return fileNum[0];

    }

    /**
     * Wraps each storage root from StorageUtils that exists on disk as a MediaFile bound to the
     * local provider. Roots that are missing are skipped, so the list can be empty.
     */
    public static List< MediaFile > getRootFileList() {
        MediaProvider mediaProvider = MediaProviderManager.getInstance().getProvider( LocalProvider.MY_ID );
        List< File > storages = StorageUtils.initSDcardList( InitUtil.getApplicationContext() );
        List<MediaFile> mediaFiles  = new ArrayList<MediaFile>();
        for ( File file : storages ) {
            if ( file.exists() ) {
                LocalMediaPath localMediaPath = new LocalMediaPath(file.getAbsolutePath());
                mediaFiles.add(new MediaFile(localMediaPath, mediaProvider));
            }
        }
        return mediaFiles;
    }

    private static MediaList getFileMediaList(String fileListName, MediaExplorer mediaExplorer) {
        MediaList playList;

        // A backslash separator is turned into "/", so "\sdcard\Music" is browsed as
        // "/sdcard/Music".
        fileListName = fileListName.replace("\\","/");
        LocalMediaPath mediaPath  = new LocalMediaPath(fileListName);
        playList = mediaExplorer.fileList(mediaPath);
        // Waits up to 15 polls (about 1.5 s) only when the first listing is empty, so a folder
        // that really is empty always costs that full wait.
        if(playList.size()==0){
            waitFullData(playList.myResult(),15);
        }
        return playList;
    }

    /**
     * The suffix picks album, artist or style search, and the name lies between "3#0@[07]" and the
     * last copy of that suffix. For example, "3#0@[07]blue@[05]" calls
     * searchAlbumForContains("blue"). Any other suffix returns null.
     */
    private static MediaList getSearchMediaList(String searchListName) {
        MediaList songList1;

        if (searchListName.endsWith("@[05]")) {
            String name = searchListName.substring( "3#0@[07]".length() , searchListName.lastIndexOf( "@[05]" ) );
            songList1 = MediaListManager.getInstance().searchAlbumForContains(name);

            return songList1;
        }else if (searchListName.endsWith("@[03]")) {
            String name = searchListName.substring( "3#0@[07]".length() , searchListName.lastIndexOf( "@[03]" ) );
            songList1 = MediaListManager.getInstance().searchArtist(name);
            return songList1;
        }else if (searchListName.endsWith("@[04]")) {
            String name = searchListName.substring( "3#0@[07]".length() , searchListName.lastIndexOf( "@[04]" ) );
            songList1 = MediaListManager.getInstance().searchStyle(name);
            return songList1;
        }
        return null;
    }

    private static MediaList getArtisMediaList(String artisName1, MediaProvider mediaProvider) {
        // The name lies between "3#0@[03]" and the last "@[05]", and albums whose Artist contains
        // it are matched. With a null provider, the MediaList is built from a null query result.
        String name1 = artisName1.substring( "3#0@[03]".length() , artisName1.lastIndexOf( "@[05]" ) );
        QueryResult<AlbumInfo> querySet = null;

        if ( mediaProvider != null ) {
            querySet = mediaProvider
                            .query(AlbumInfo.class)
                            .where()
                            .contains("Artist", name1)
                            .done();

            waitFullData( querySet , 5 );
        }
        return new MediaList( querySet );

    }

    private static MediaList getStyleMediaList(String style, MediaProvider mediaProvider) {
        // Same pattern as getArtisMediaList, cutting at "3#0@[04]" and the last "@[05]" and
        // matching albums whose Style contains the name.
        String name1 = style.substring( "3#0@[04]".length() , style.lastIndexOf( "@[05]" ) );
        QueryResult<AlbumInfo> querySet = null;

        if ( mediaProvider != null ) {
            querySet = mediaProvider
                            .query(AlbumInfo.class)
                            .where()
                            .contains("Style", name1)
                            .done();

            waitFullData( querySet , 5 );
        }
        return new MediaList( querySet );

    }

    /**
     * Blocks the calling thread, checking every 100 ms until the list is non-empty or maxCount
     * sleeps have passed, so it waits at most maxCount × 100 ms. The list must be filled by
     * another thread for the wait to end early. A null list or a maxCount below 1 returns at once.
     */
    public static void waitFullData( List recordList , int maxCount ) {
        if ( recordList == null || maxCount < 1 ) { return; }
        while ( recordList.size() == 0 && maxCount > 0 ) {
            try {
                Thread.sleep(100);
                maxCount--;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
