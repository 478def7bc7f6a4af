package com.zalvira.music.smartplayer.contentprovider;

import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.contentprovider.filescan.IScanFile;
import com.zalvira.music.smartplayer.event.ScanEvent;
import com.zalvira.music.smartplayer.medialist.MediaListManager;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalProvider;
import com.zalvira.music.smartplayer.meta.playlist.StorageUtils;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * This device's library: a scan of the storage roots fills the local provider, on a thread of its
 * own, posting ScanEvents as it goes; the built-in playlists have fixed names.
 */
public class LocalContentProvider implements IContentProviderRealize, IScanFile {
    public static final String FAV_PLAYLIST = "FavouriteList";
    public static final String RECENT_PLAYLIST = "|.RecentlyPlaylist.|";
    private volatile Thread mScan;
    private volatile String mScanFile = "";
    private volatile int mScanCount;

    /** Names of the default lists by number; 4 is all tracks. */
    public static String getDefaultPlaylistName(int type) {
        switch (type) {
            case 4:
                return LocalProvider.ALL_MUSIC;
            case 8:
                return FAV_PLAYLIST;
            case 9:
                return RECENT_PLAYLIST;
            default:
                return "|.Playlist" + type + ".|";
        }
    }

    @Override
    public IScanFile getScanFile() {
        return this;
    }

    @Override
    public String getFavPlaylistName() {
        return FAV_PLAYLIST;
    }

    @Override
    public String getRecentPlaylistName() {
        return RECENT_PLAYLIST;
    }

    @Override
    public void get_scan_state(ScanStateListener listener) {
        Thread scan = mScan;
        boolean scanning = scan != null && scan.isAlive();
        listener.onScanState(mScanFile, scanning ? 1 : 0, false, false, mScanCount, mScanCount);
    }

    @Override
    public void checkScanEnable(boolean all, ScanEnableListener listener, boolean check) {
        if (StorageUtils.initSDcardList(InitUtil.getApplicationContext()).isEmpty()) {
            listener.onDisable();
        } else {
            listener.onEnable();
        }
    }

    @Override
    public synchronized void scan_start(ScanStartListener listener) {
        if (mScan != null && mScan.isAlive()) {
            listener.onStartFail();
            return;
        }
        LocalProvider provider = (LocalProvider) MediaProviderManager.getInstance().getProvider(LocalProvider.MY_ID);
        mScanCount = 0;
        mScan = new Thread(() -> {
            provider.scan(StorageUtils.initSDcardList(InitUtil.getApplicationContext()), (path, count) -> {
                mScanFile = path;
                mScanCount = count;
                EventBus.getDefault().postSticky(new ScanEvent(count, 0));
            });
            EventBus.getDefault().postSticky(new ScanEvent(mScanCount, mScanCount));
            MediaListManager.getInstance().resetDataByClass(AudioInfo.class);
        }, "LibraryScan");
        mScan.start();
        listener.onStartReady();
    }

    @Override
    public void scan_cancel(ScanCancelListener listener) {
        ((LocalProvider) MediaProviderManager.getInstance().getProvider(LocalProvider.MY_ID)).cancel();
        listener.onCancelComplete();
    }
}
