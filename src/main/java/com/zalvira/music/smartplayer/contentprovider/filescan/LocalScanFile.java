package com.zalvira.music.smartplayer.contentprovider.filescan;

import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.event.ScanEvent;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalProvider;
import com.zalvira.music.smartplayer.meta.playlist.StorageUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Scans the storage roots on a thread of its own: the audio files it finds (hidden folders left
 * out) become the local library; a file that a cue sheet beside it names is read through the sheet. A sticky ScanEvent tells the end (files read of files found).
 */
public class LocalScanFile implements IScanFile {
    private volatile Thread mScan;
    private volatile boolean mCancelled;
    private volatile String mFile = "";
    private volatile int mCount;

    @Override
    public void get_scan_state(ScanStateListener listener) {
        listener.onScanState(mFile, mScan != null ? 1 : 0, false, false, mCount, mCount);
    }

    @Override
    public void checkScanEnable(boolean all, ScanEnableListener listener, boolean notify) {
        if (StorageUtils.initSDcardList(InitUtil.getApplicationContext()).stream().anyMatch(File::isDirectory)) {
            listener.onEnable();
        } else {
            listener.onDisable();
        }
    }

    @Override
    public synchronized void scan_start(ScanStartListener listener) {
        if (mScan != null) {
            listener.onStartFail();
            return;
        }
        mCancelled = false;
        mCount = 0;
        mScan = new Thread(this::scan, "LibraryScan");
        listener.onStartReady();
        mScan.start();
    }

    @Override
    public void scan_cancel(ScanCancelListener listener) {
        if (mScan == null) {
            listener.onCancelFail();
            return;
        }
        mCancelled = true;
        listener.onCancelComplete();
    }

    private void scan() {
        List<String> paths = new ArrayList<>();
        for (File root : StorageUtils.initSDcardList(InitUtil.getApplicationContext())) {
            collect(root, paths);
        }
        if (!mCancelled) {
            ((LocalProvider) MediaProviderManager.getInstance().getProvider(LocalProvider.MY_ID)).setLibrary(paths);
            EventBus.getDefault().postSticky(new ScanEvent(paths.size(), paths.size()));
        }
        mFile = "";
        mScan = null;
    }

    private void collect(File folder, List<String> paths) {
        File[] files = folder.listFiles(file -> !file.isHidden());
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        Set<String> inCueSheets = new HashSet<>();
        for (File file : files) {
            if (file.getName().toLowerCase(Locale.ROOT).endsWith(".cue")) {
                inCueSheets.addAll(cueFiles(file));
            }
        }
        for (File file : files) {
            if (mCancelled) {
                return;
            }
            if (file.isDirectory()) {
                collect(file, paths);
            } else if (StorageUtils.isAudioFile(file.getName()) && !inCueSheets.contains(file.getName())) {
                mFile = file.getPath();
                mCount++;
                paths.add(file.getPath());
            }
        }
    }

    /** The names of the files a cue sheet plays (its FILE "name" lines). */
    private static List<String> cueFiles(File cueSheet) {
        List<String> names = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(cueSheet.toPath(), StandardCharsets.ISO_8859_1)) {
                line = line.trim();
                if (line.startsWith("FILE ") && line.indexOf('"') < line.lastIndexOf('"')) {
                    names.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }
}
