/*
 * Shows a "locate" image over a media list and works out where the currently playing track sits in
 * that list. getPlayPosition reads the list according to the type of its first element and returns
 * the matching row. getAdjustedPosition turns that row into a scroll target near the middle of the
 * visible range. As the list's scroll listener, the view forwards every state change to an
 * optional delegate. When a touch scroll starts it posts MSG_SHOW to its PositioningHandler, which
 * makes the view visible and schedules MSG_HIDE 3200 ms later.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.medialist.SubListOfMediaList;
import com.zalvira.music.smartplayer.mediaprovider.AlbumArtistInfo;
import com.zalvira.music.smartplayer.mediaprovider.AlbumInfo;
import com.zalvira.music.smartplayer.mediaprovider.ArtistInfo;
import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.MediaFile;
import com.zalvira.music.smartplayer.mediaprovider.PlaylistItem;
import com.zalvira.music.smartplayer.mediaprovider.StyleInfo;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.player.HibyLinkPlayer;
import com.zalvira.music.smartplayer.player.IPlayer;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.sdk.util.LogPlus;
import com.zalvira.music.smartplayer.utils.RecorderL;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.SmartPlayerApplication;

import java.io.File;

/**
 * 定位view
 *
 */

public class PlayPositioningView extends AppCompatImageView implements AbsListView.OnScrollListener{

    private static final String LOG_TAG = "PlayPositioningView";
    /**
     * Optional delegate; it receives every onScrollStateChanged call before this view reacts to
     * it.
     */
    private AbsListView.OnScrollListener scrollListener;


    //msg what
    public static final int MSG_SHOW = 1;
    /**
     * Equals 2; PositioningHandler switches on MSG_SHOW and MSG_HIDE.
     */
    public static final int MSG_HIDE = MSG_SHOW + 1;
    public PlayPositioningView(Context context) {
        this(context,null);
    }

    //handler
    private PositioningHandler handler = new PositioningHandler();
    /**
     * Returns the view's own handler; PositioningHandler reaches its message queue through this.
     * The handler is built with the no-argument Handler constructor, so it runs on the looper of
     * the thread that created the view.
     */
    public static  PositioningHandler getHandler(PlayPositioningView playPositioningView){return  playPositioningView.handler;};

    public PlayPositioningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayPositioningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        // The accessibility label comes from a string resource, because the view shows only an
        // image.
        setContentDescription(context.getString(R.string.location));
    }

    /**
     *
     * 判断当前首项songinfo在列表中的位置
     */
    public static int getPlayPosition(MediaList list, AudioInfo info){
        // A null list or null info falls through to the final return -1.
        if(list != null && info != null){
            if(list.size() <= 0){
                LogPlus.d("mediaList.size() <= 0");
                return -1;
            }
            // The first element decides how the whole list is read, and each later element is cast
            // to that same type. A list mixing element types would throw ClassCastException.
            IMediaInfo iMediaInfo = list.get(0);
            if(iMediaInfo == null){
                LogPlus.d("iMediaInfo is null");
                return -1;
            }
            LogPlus.d("iMediaInfo:"  + iMediaInfo);
            if(iMediaInfo instanceof AlbumInfo){
                // Every collection branch (album, artist, style, album-artist) gives -1 while the
                // current player is a HibyLinkPlayer. Otherwise it returns the first row whose
                // collection contains the track.
                if(isHibyLinkPlaying()) {
                    Log.i(LOG_TAG, "AlbumInfo not support when HiByLink connected.");
                    return -1;
                }
                for(int i = 0; i < list.size(); ++i){
                    AlbumInfo albumInfo = (AlbumInfo)list.get(i);
                    if(albumInfo != null && albumInfo.contains(info)){
                        return i;
                    }
                }
            }else if(iMediaInfo instanceof ArtistInfo){
                if(isHibyLinkPlaying()){
                    Log.i(LOG_TAG, "ArtistInfo not support when HiByLink connected.");
                    return -1;
                }
                for(int i = 0; i < list.size(); ++i){
                    ArtistInfo artistInfo = (ArtistInfo)list.get(i);
                    if(artistInfo != null && artistInfo.contains(info)){
                        return i;
                    }
                }
            }else if(iMediaInfo instanceof StyleInfo){
                if(isHibyLinkPlaying()){
                    Log.i(LOG_TAG, "StyleInfo not support when HiByLink connected.");
                    return -1;
                }
                for(int i = 0; i < list.size(); ++i){
                    StyleInfo styleInfo = (StyleInfo)list.get(i);
                    LogPlus.d("info:" + styleInfo);
                    if(styleInfo != null && styleInfo.contains(info)){
                        return i;
                    }
                }
            }else if(iMediaInfo instanceof PlaylistItem) {
                // Playlist rows are matched by uuid string. In link mode the player's currently
                // playing audio is looked up instead of info, and a player with nothing playing
                // gives -1.
                IPlayer iPlayer = PlayerManager.getInstance().currentPlayer();
                if(PlayerManager.getInstance().isHibyLink()){
                    if(list == null){
                        return -1;
                    }else{
                        AudioInfo audioInfo = iPlayer.currentPlayingAudio();
                        if(audioInfo == null){
                            return -1;
                        }
                        return list.indexOf(audioInfo.uuid());
                    }
                }else {
                    return list.indexOf(info.uuid());
                }
            }else if(iMediaInfo instanceof AudioInfo){
                LogPlus.d("iMediaInfo is AudioInfo");
                IPlayer iPlayer = PlayerManager.getInstance().currentPlayer();
                if(PlayerManager.getInstance().isHibyLink()){
                    if(list == null){
                        return -1;
                    }else{
                        AudioInfo audioInfo = iPlayer.currentPlayingAudio();
                        if(audioInfo == null){
                            return -1;
                        }
                        return list.indexOf(audioInfo.uuid());
                    }
                }else {
                    // A direct hit in a SubListOfMediaList is shifted down by offset() to give a
                    // row within the sublist: a hit at 25 with offset 20 returns 5.
                    int indexOfPlay = list.indexOf(info);

                    if (indexOfPlay >= 0 && list instanceof SubListOfMediaList) {
                        indexOfPlay -= ((SubListOfMediaList) list).offset();
                    }else if(indexOfPlay == -1) {
                        indexOfPlay = findIndexByUuid(info, list);
                    }

                    return indexOfPlay;
                }
            }else if(iMediaInfo instanceof MediaFile){
                LogPlus.d("iMediaInfo is MediaFile");
                // A file row matches if it equals the track or if its path is found inside the
                // track's uuid (see isSameFile).
                for(int i = 0; i < list.size(); ++i){
                    MediaFile mediaFile = (MediaFile)list.get(i);

                    if(mediaFile != null &&
                            (mediaFile.equals(info) || isSameFile(mediaFile,info))
                    ){
                        return i;
                    }
                }
            }else if(iMediaInfo instanceof AlbumArtistInfo){
                if(isHibyLinkPlaying()){
                    Log.i(LOG_TAG, "IAudioCollection not support when HiByLink connected.");
                    return -1;
                }
                for(int i = 0; i < list.size(); ++i){
                    AlbumArtistInfo albumArtistInfo = (AlbumArtistInfo)list.get(i);
                    if(albumArtistInfo != null && albumArtistInfo.contains(info)){
                        return i;
                    }
                }
            }else{
                // Any other element type is logged and ends in -1.
                Log.i(LOG_TAG, "GetCurrentPlayPosition no support");
            }
        }
        return -1;
    }

    /**
     * True only when the current player object is a HibyLinkPlayer instance.
     */
    public static boolean isHibyLinkPlaying(){
        IPlayer iPlayer = PlayerManager.getInstance().currentPlayer();
        return (iPlayer instanceof HibyLinkPlayer);
    }
    /**
     * Scans the whole list without stopping early, so it returns the last matching row, or -1 if
     * none matches. Each element is cast to AudioInfo.
     */
    private static int findIndexByUuid(AudioInfo info , MediaList mediaList){
        int res = -1;
        for (int i = 0; i < mediaList.size(); i++) {
            boolean flag = isSameSource(info,(AudioInfo) mediaList.get(i));
            if(flag){
                res = i;
            }
        }
        return res;
    }

    /**
     * Returns false in link mode. If the uuid contains either spelling of the music folder marker,
     * the match is a case-insensitive substring test. Otherwise a directory path first gets a
     * trailing separator, so "/music/a" cannot match "/music/ab/x.flac".
     */
    private static boolean isSameFile(MediaFile mediaFile, AudioInfo audioInfo) {
        String uuid = audioInfo.uuid();
        String path = mediaFile.path();

        if(PlayerManager.getInstance().isHibyLink()){
            return  false;
        }

        if(uuid.contains("/HibyMusic") || uuid.contains("/HiByMusic")){

            uuid = uuid.toLowerCase();
            path = path.toLowerCase();

            return  uuid.contains(path);
        }

        if(mediaFile.isDirectory() ){
            if(!path.endsWith(File.separator)){
                path = path + File.separator;
            }
        }
        return uuid.contains(path);
    }

    /**
     * Both uuids must contain "[fromWhere="; only the parts before that marker are compared. The
     * comparison ignores case only when both prefixes contain the folder marker, and is exact
     * otherwise. Link mode, a missing marker or any exception gives false.
     */
    private static boolean isSameSource(AudioInfo info  , AudioInfo  location) {
        try {
            String  uuid1 = info.uuid();
            String  uuid2 = location.uuid();
            int      i = uuid1.indexOf("[fromWhere=");
            int     j = uuid2.indexOf("[fromWhere=");
            if(PlayerManager.getInstance().isHibyLink()){
                return false;
            }
            if(i != -1 && j != -1){
                String newCurrentUUid = uuid1.substring(0,i);
                String newCurrentItemUUid = uuid2.substring(0, j);
                if(
                        (newCurrentItemUUid.contains("/HibyMusic") ||
                                newCurrentItemUUid.contains("/HiByMusic")
                        ) && (newCurrentUUid.contains("/HibyMusic") ||
                                newCurrentUUid.contains("/HiByMusic")
                        )
                ){
                    LogPlus.d("\nnewCurrentUUid:" + newCurrentUUid + "\n" + "newCurrentItemUUid:"+newCurrentItemUUid);
                    return  newCurrentItemUUid.equalsIgnoreCase(newCurrentUUid);
                }else{

                    return  (newCurrentItemUUid.equals(newCurrentUUid));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取应该定位到的位置。
     */
    public static  int getAdjustedPosition(MediaList mediaList,AudioInfo info,int begin,int end, RecorderL.Move_To_Position_Type type){
        // -1 from getPlayPosition is passed straight back, so callers must check it before
        // scrolling.
        int playPosition = PlayPositioningView.getPlayPosition(mediaList,info);

        if(playPosition ==  -1) {
            return  -1;
        }
        int adjustedPosition = playPosition;
        // Half of the visible span: begin 10 and end 20 give half = 5, so the visible middle is
        // row 15.
        int half = (end - begin)/2;
        // For album lists, under either preference value, a target past the visible middle moves
        // up by half. With play 30, begin 10 and half 5, 30 > 15 gives 25. Rows at or above the
        // middle stay unchanged.
        if(mediaList.get(0) instanceof AlbumInfo) {
            if(ShareprefenceTool.getInstance().getIntShareprefence("find_play_music_mode",SmartPlayerApplication.getAppContext(),2) == 1){
                if(playPosition>begin + half){
                    adjustedPosition-= half;
                }
            }else {
                if(playPosition>begin + half){
                    adjustedPosition-= half;
                }
            }
        }else{

            // end == -1 is taken to mean the visible range is unknown, so the target is simply two
            // rows above the track.
            if(end ==  -1) {
                adjustedPosition -= 2;
            } else {
                // ListView with find_play_music_mode 1 (default 2): past the middle it adds half,
                // otherwise it subtracts half. Any other mode always subtracts half. Non-ListView
                // types follow the mode-1 rule.
                if(type == RecorderL.Move_To_Position_Type.ListView){
                     if(ShareprefenceTool.getInstance().getIntShareprefence("find_play_music_mode",SmartPlayerApplication.getAppContext(),2) == 1){
                         if(playPosition>begin + half){
                             adjustedPosition+= half;
                         }else{
                             adjustedPosition-= half;
                         }
                     }else {
                         adjustedPosition-= half;
                     }
                } else {
                    if(playPosition>begin + half){
                        adjustedPosition+= half;
                    }else{
                        adjustedPosition-= half;
                    }
                }
            }

        }

        // Negative results such as 1 - 5 are clamped to row 0.
        return Math.max(adjustedPosition,0);
    }



    /**
     * Does nothing unless Util.checkIsEnableMoveToPlayPositionFunction() allows the feature.
     * Showing goes through the handler, so the hide timer is handled in one place.
     */
    public void showPositionHint() {

        if(!Util.checkIsEnableMoveToPlayPositionFunction()){
            return;
        }
        handler.sendEmptyMessage(MSG_SHOW);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if(this.scrollListener!=null) {
            this.scrollListener.onScrollStateChanged(view, scrollState);
        }

        // Only the start of a finger-driven scroll shows the hint; fling and idle states do not.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            showPositionHint();
        }
    }

    /**
     * Left empty; scroll positions are not needed for the hint.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * Stores the delegate that this view forwards scroll state changes to.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }


    public class PositioningHandler extends Handler {

        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case MSG_SHOW:
                    // A pending hide is cancelled first, so each new show restarts the full 3200
                    // ms countdown.
                    if(getHandler(PlayPositioningView.this).hasMessages(MSG_HIDE) ){
                        getHandler(PlayPositioningView.this).removeMessages(MSG_HIDE);
                    }
                    PlayPositioningView.this.setVisibility(VISIBLE);
                    getHandler(PlayPositioningView.this).sendEmptyMessageDelayed(MSG_HIDE,3200);
                    break;
                case MSG_HIDE:
                    // GONE also removes the view from layout until the next MSG_SHOW.
                    PlayPositioningView.this.setVisibility(View.GONE);

                    break;

            }
        }

    }
}
