/*
 * Holds the now-playing state shown for a player: the current track's tags, audio format, cover
 * and lyric data, error code, and the player's mode, play state, current item and playlist name. A
 * reset with false clears only the per-track fields, so it suits a track change. A reset with true
 * also clears the player state. Play mode and play state are plain ints matching the PlayMode_ and
 * PlayState_ constants; the setters accept any value.
 */
package com.zalvira.music.smartlink.source;

public class MediaInfo {
    /**
     * Values stored in playErrorCode; reset sets ErrorCode_Success.
     */
    public static final int    ErrorCode_Success             = 0x00;
    public static final int    ErrorCode_Unsupport_Audio     = 0x01;
    public static final int    ErrorCode_Audio_Not_Exist     = 0x02;

    public static final int    CoverSize_Small               = 0x1400;
    public static final int    CoverSize_Large               = 0x7800;

    /**
     * reset(true) stores 1, which is PlayMode_Order.
     */
    public static final int PlayMode_Order  = 1;
    public static final int PlayMode_All    = 2;
    public static final int PlayMode_One    = 3;
    public static final int PlayMode_Random = 4;

    /**
     * Before the first reset, playState is 0, which matches none of these constants.
     */
    public static final int PlayState_Playing   = 1;
    public static final int PlayState_Paused    = 2;
    public static final int PlayState_Stopped   = 3;
    public static final int PlayState_Preparing = 4;
    public static final int PlayState_Error     = 5;

    private String mediaName;
    private String album;
    private String artist;
    private long duration;
    private long progress;
    private long sampleRate;
    private int  sampleBits;
    private int  channels;
    private long bitRate;
    private String format;
    /**
     * Cover and lyric arrays are stored and returned as the same array object, so a change through
     * either side affects the other.
     */
    private byte[] cover;
    private byte[] lyric;
    private String lyricPath;
    private long lyricFileLength;
    private int  playErrorCode;

    /**
     * Null until setMetaInfo is called; reset clears the existing instance in place and does not
     * replace it.
     */
    private BriefMetaInfo metaInfo;

    // 播放器的状态信息
    private int  coverWidth;
    /**
     * Written only by setCoverSize and reset(true); no getter in this class reads them.
     */
    private int  coverHeight;

    private int playMode;
    private String curPlayUuid;
    private String curPlaylistName;   // 当前播放列表的名字，例如"所有音乐"

    private int playState;            // 播放的状态，是播放还是暂停，还是停止，或者是正在准备列表

    public String getAlbum() {
        return album;
    }
    public String getArtist() {
        return artist;
    }
    public long getBitRate() {
        return bitRate;
    }
    public int getChannels() {
        return channels;
    }
    public byte[] getCover() {
        return cover;
    }
    public String getCurPlayUuid() {
        return curPlayUuid;
    }
    public String getCurPlaylistName() {
        return curPlaylistName;
    }
    /**
     * Boxes the primitive field, so the result is never null; the same holds for getProgress and
     * getSampleRate.
     */
    public Long getDuration() {
        return duration;
    }
    public String getFormat() {
        return format;
    }

    public byte[] getLyric() {
        return lyric;
    }

    public long getLyricFileLength() {
        return lyricFileLength;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getMediaName() {
        return mediaName;
    }
    public BriefMetaInfo getMetaInfo() {
        return metaInfo;
    }
    public int getPlayErrorCode() {
        return playErrorCode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getPlayState() {
        return playState;
    }

    public Long getProgress() {
        return progress;
    }

    public int getSampleBits() {
        return sampleBits;
    }

    public Long getSampleRate() {
        return sampleRate;
    }

    /**
     * Per-track fields are always cleared. The title becomes a fixed player name and the duration
     * becomes 100 rather than 0. Mode, current uuid, playlist name, play state and cover size are
     * reset only when isFull is true. For example, reset(false) during playback keeps the playing
     * state and the playlist name.
     */
    public void reset(boolean isFull) {
        mediaName = "Hiby Music Player";
        album = "";
        artist = "";
        duration = 100;
        progress = 0;
        sampleRate = 0;
        sampleBits = 0;
        channels = 0;
        bitRate = 0;
        format = "";
        cover = null;
        lyric = null;
        lyricPath = "";
        lyricFileLength = 0;
        playErrorCode = ErrorCode_Success;

        if ( null != metaInfo )
            metaInfo.reset();

        if ( isFull ) {
            coverWidth    = 0;
            coverHeight   = 0;

            playMode = 1;
            curPlayUuid = "";
            curPlaylistName = "";
            // A full reset leaves the player stopped, not in the default state 0.
            playState = PlayState_Stopped;
        }
    }

    public void setAlbum(String album) {
        this.album = album;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }
    public void setChannels(int channels) {
        this.channels = channels;
    }
    public void setCover(byte[] cover) {
        this.cover = cover;
    }

    public void setCoverSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
    }

    public void setCurPlayUuid(String uuid) {
        this.curPlayUuid = uuid;
    }
    public void setCurPlaylistName(String playlistName) {
        this.curPlaylistName = playlistName;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public void setFormat(String format) {
        this.format = format;
    }

    public void setLyric(byte[] lyric) {
        this.lyric = lyric;
    }
    public void setLyricFileLength(long length) {
        lyricFileLength = length;
    }
    public void setLyricPath(String path) {
        lyricPath = path;
    }
    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public void setMetaInfo(BriefMetaInfo info) {
        metaInfo = info;
    }
    public void setPlayErrorCode(int errorCode) {
        playErrorCode = errorCode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }
    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setSampleBits(int sampleBits) {
        this.sampleBits = sampleBits;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }
}
