/*
 * Fetches media metadata for playback URIs on one background worker thread. put replaces any
 * pending task with the new one. The worker looks the URI up in the database first; if it finds
 * nothing, it waits until the player is playing or the task is forced, then asks a local or native
 * provider with limited retries. Results are cached by URI, saved through the IPersists given to
 * init, and delivered to both the task's callback and the registered IMetaGetCallbacks. init
 * starts the worker and once registers a stream-start listener that queues the current URI when it
 * is a supported remote kind; after dispose that listener does nothing because thread is null.
 */
package com.zalvira.music.sdk.meta;

import android.os.SystemClock;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.MediaMetaProvider;
import com.zalvira.music.sdk.MediaPlayer;
import com.zalvira.music.sdk.SmartAv;
import com.zalvira.music.sdk.database.dao.MediaInfoDao;
import com.zalvira.music.sdk.database.entity.MetaMediaInfo;
import com.zalvira.music.sdk.net.smb.SmbUtils;
import com.zalvira.music.sdk.util.IPUtil;
import com.zalvira.music.sdk.util.LogPlus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaGetter {
    private static final boolean LOCAL_FILE_META_ENABLED = false;
    /**
     * Maps URI to the latest info. Filled by WrappedMetaGetCallback on success and by
     * cacheMediaInfo; nothing here removes entries.
     */
    private Map<String, MediaInfo> cachedMediaInfo = new ConcurrentHashMap();
    /**
     * Set true by processTaskQueue when it starts; dispose and doLoopQueue clear it to stop the
     * worker.
     */
    private boolean isTaskQueueLooping;
    private MediaInfo lastMediaInfo;
    private IPersists persistsImpl;
    private Thread thread;
    /**
     * Capacity 100, but put clears it before adding, so usually at most one task waits.
     */
    private ArrayBlockingQueue<MetaGetTask> taskQueue = new ArrayBlockingQueue(100);
    private List<IMetaGetCallback> metaGetCallbacks = new CopyOnWriteArrayList<>();
    private StreamStartListener streamStartListener;

    public interface IMetaGetCallback {
        void onFailed(Throwable th, MetaGetTask metaGetTask);

        void onSuccess(MediaInfo mediaInfo);
    }

    public interface IPersists {
        boolean save(MediaInfo mediaInfo);
    }

    /**
     * Caches each success and records it as lastMediaInfo before calling the inner callback. The
     * inner callback may be null, which is how handleUri queues tasks; failures are not cached.
     */
    class WrappedMetaGetCallback implements IMetaGetCallback {
        final IMetaGetCallback metaGetCallback;

        WrappedMetaGetCallback(IMetaGetCallback metaGetCallback) {
            this.metaGetCallback = metaGetCallback;
        }

        @Override
        public void onSuccess(MediaInfo mediaInfo) {
            MetaGetter.this.cachedMediaInfo.put(mediaInfo.uri, mediaInfo);
            MetaGetter.this.lastMediaInfo = mediaInfo;
            if (this.metaGetCallback != null) {
                this.metaGetCallback.onSuccess(mediaInfo);
            }
        }

        @Override
        public void onFailed(Throwable th, MetaGetTask metaGetTask) {
            if (this.metaGetCallback != null) {
                this.metaGetCallback.onFailed(th, metaGetTask);
            }
        }
    }

    /**
     * Registered once by init. handleUri reads the player's current URI rather than the one passed
     * in.
     */
    class StreamStartListener extends MediaPlayer.SimpleMediaEventListener {
        StreamStartListener() {
        }

        @Override
        public void onStreamStart(String uri) {
            if (MetaGetter.this.thread != null) {
                handleUri(uri);
            }
        }
    }

    /**
     * equals and hashCode use only the URI, so two tasks for one URI with different flags compare
     * equal.
     */
    public static class MetaGetTask {
        private static final int MAX_RETRY_TIMES = 3;
        private long createdAt;
        /**
         * ignoreDb true skips the worker's database lookup; isForce true lets the fetch run while
         * the player is not playing.
         */
        private boolean ignoreDb;
        private boolean isForce;

        public interface IGetMediaInfo {
            MediaInfo getMediaInfo(String uri);
        }

        private IGetMediaInfo getMediaInfoImpl;
        private long lastAt;
        /**
         * Set by put to a WrappedMetaGetCallback, so it is non-null for every queued task.
         */
        private IMetaGetCallback metaGetCallback;
        /**
         * Failed attempts so far, kept across fetch calls; allowRetry is true while it is below 3.
         */
        private int retryTimes;
        private String uri;

        public MetaGetTask(String uri) {
            this.uri = uri;
        }

        public MetaGetTask(String uri, boolean ignoreDb) {
            this.uri = uri;
            this.ignoreDb = ignoreDb;
        }

        public MetaGetTask(String uri, boolean ignoreDb, boolean isForce) {
            this(uri, ignoreDb);
            this.isForce = isForce;
        }

        public int getRetryTimes() {
            return this.retryTimes;
        }

        public void setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
        }

        public long getCreatedAt() {
            return this.createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public long getLastAt() {
            return this.lastAt;
        }

        public void setLastAt(long lastAt) {
            this.lastAt = lastAt;
        }

        public boolean allowRetry() {
            return MAX_RETRY_TIMES > this.retryTimes;
        }

        public String toString() {
            return "MetaGetTask{uri='" + this.uri + '\'' + '}';
        }

        /**
         * When set, its result replaces the provider's result even if it returns null.
         */
        public void setGetMediaInfoImpl(IGetMediaInfo impl) {
            this.getMediaInfoImpl = impl;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            return this.uri.equals(((MetaGetTask) obj).uri);
        }

        public int hashCode() {
            return Objects.hash(new Object[]{this.uri});
        }
    }

    /**
     * The instance is created when the holder class is first loaded, which happens on the first
     * getInstance call; class initialization makes that thread-safe.
     */
    public static class InstanceHolder {
        private static final MetaGetter instance = new MetaGetter();

        private InstanceHolder() {
        }
    }

    public static MetaGetter getInstance() {
        return InstanceHolder.instance;
    }

    private MetaGetter() {
    }

    public void init(IPersists iPersists) {
        this.persistsImpl = iPersists;
        // Calling init again restarts the worker, but the stream-start listener is added only
        // once.
        doLoopQueue();
        if (this.streamStartListener == null) {
            this.streamStartListener = new StreamStartListener();
            MediaPlayer.getInstance().addMediaEventListener(this.streamStartListener);
        }
    }

    public void dispose() {
        this.isTaskQueueLooping = false;
        if (this.thread != null) {
            this.thread.interrupt();
        }
        this.thread = null;
    }

    public void cacheMediaInfo(String uri, MediaInfo mediaInfo) {
        this.cachedMediaInfo.put(uri, mediaInfo);
    }

    public MediaInfo getCachedMediaInfo(String uri) {
        return this.cachedMediaInfo.get(uri);
    }

    public MediaInfo getLastMediaInfo() {
        return this.lastMediaInfo;
    }

    public void removeMetaGetCallback(IMetaGetCallback iMetaGetCallback) {
        this.metaGetCallbacks.remove(iMetaGetCallback);
    }

    public void addMetaGetCallback(IMetaGetCallback iMetaGetCallback) {
        // Duplicates by equals are skipped. The copy-on-write list lets callbacks be added or
        // removed while a notification loop iterates.
        if (!this.metaGetCallbacks.contains(iMetaGetCallback)) {
            this.metaGetCallbacks.add(iMetaGetCallback);
        }
    }

    private void processTaskQueue() {
        this.isTaskQueueLooping = true;
        while (this.isTaskQueueLooping && !Thread.currentThread().isInterrupted()) {
            try {
                // Blocks until a task arrives; an interrupt here throws InterruptedException,
                // which ends the loop below.
                MetaGetTask metaGetTask = this.taskQueue.take();
                if (metaGetTask == null) {
                    continue;
                }
                if (!metaGetTask.ignoreDb) {
                    MetaMediaInfo stored = MediaInfoDao.getInstance().select(metaGetTask.uri);
                    if (stored != null) {
                        MediaInfo mediaInfo = stored.convert();
                        mediaInfo.uri = metaGetTask.uri;
                        // A stored record is delivered without fetching or saving. The global
                        // callbacks run before the task's wrapper caches it, so getCachedMediaInfo
                        // does not yet return it to them.
                        callMetaGetCallbacksSuccess(mediaInfo);
                        metaGetTask.metaGetCallback.onSuccess(mediaInfo);
                        continue;
                    }
                }
                // Gives playback a second to start before the first check.
                SystemClock.sleep(1000);
                // Wait until playback is running or the task is forced
                while (this.isTaskQueueLooping && !Thread.currentThread().isInterrupted()) {
                    // A not-playing, unforced task polls every 100 ms. Once playing, one fetch
                    // runs and the next check breaks out; if playback stopped during the fetch,
                    // the loop polls again and may fetch again.
                    if (MediaPlayer.getInstance().isPlaying() || metaGetTask.isForce) {
                        getObjectAttr(metaGetTask, 2);
                    }
                    if (MediaPlayer.getInstance().isPlaying() || metaGetTask.isForce) {
                        SystemClock.sleep(100);
                        break;
                    }
                    SystemClock.sleep(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so the loop condition ends the worker.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Other exceptions, for example from the DAO or a provider, are printed and the
                // worker takes the next task.
                e.printStackTrace();
            }
        }
    }

    /**
     * attemptsLeft is the attempt budget left for this call. Each failure also counts toward the
     * task's limit of 3.
     */
    private void getObjectAttr(MetaGetTask metaGetTask, int attemptsLeft) {
        // The worker passes 2. For a fresh task two failures run: retryTimes 0→1 with attemptsLeft
        // 2, then 1→2 with attemptsLeft 1; the recursion then stops at attemptsLeft 0.
        if (attemptsLeft > 0 && metaGetTask.allowRetry()) {
            MediaInfo mediaInfo;
            // A local path queries SmartAv with a "meta" prefix and accepts only a MediaInfo
            // result, which MediaMetaProvider.fix adjusts; other URIs go to the native provider.
            if (isLocalFile(metaGetTask.uri)) {
                Object objectAttr = SmartAv.getInstance().getObjectAttr("meta" + metaGetTask.uri);
                mediaInfo = objectAttr instanceof MediaInfo ? MediaMetaProvider.fix((MediaInfo) objectAttr, metaGetTask.uri, false) : null;
            } else {
                mediaInfo = MediaMetaProvider.nativeGetObjectAttr(metaGetTask.uri, 2, true);
            }
            if (metaGetTask.getMediaInfoImpl != null) {
                mediaInfo = metaGetTask.getMediaInfoImpl.getMediaInfo(metaGetTask.uri);
            }
            if (mediaInfo != null) {
                try {
                    // A name ending in " 00" is cut to the text after the last '/' and before that
                    // suffix, so "dir/Song 00" becomes "Song". With no '/' the cut starts at 0;
                    // any exception is printed and the name is left as it was.
                    if (mediaInfo.name.endsWith(" 00")) {
                        mediaInfo.name = mediaInfo.name.substring(mediaInfo.name.lastIndexOf("/") + 1, mediaInfo.name.lastIndexOf(" 00"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaInfo.uri = metaGetTask.uri;
                if (this.persistsImpl != null) {
                    this.persistsImpl.save(mediaInfo);
                }
                callMetaGetCallbacksSuccess(mediaInfo);
                metaGetTask.metaGetCallback.onSuccess(mediaInfo);
                return;
            }
            // Each failure stamps lastAt and counts a retry, then notifies the task's callback
            // before the global ones, passing a generic exception.
            metaGetTask.lastAt = System.currentTimeMillis();
            metaGetTask.retryTimes++;
            Throwable runtimeException = new RuntimeException("err");
            metaGetTask.metaGetCallback.onFailed(runtimeException, metaGetTask);
            callMetaGetCallbacksFailed(runtimeException, metaGetTask);
            if (metaGetTask.allowRetry()) {
                getObjectAttr(metaGetTask, attemptsLeft - 1);
            }
        }
    }

    private void doLoopQueue() {
        // Signals any previous worker to stop before starting a new one. The new worker sets the
        // shared flag true again, so the old one exits through its interrupt.
        if (this.thread != null) {
            this.isTaskQueueLooping = false;
            this.thread.interrupt();
        }
        this.thread = new Thread(() -> processTaskQueue());
        this.thread.setName("metaGetter_thread");
        this.thread.start();
    }

    private boolean exists(MetaGetTask metaGetTask) {
        // Matches by URI, like MetaGetTask.equals, while iterating the queue's weakly consistent
        // iterator.
        for (MetaGetTask queuedTask : this.taskQueue) {
            if (queuedTask.uri.equals(metaGetTask.uri)) {
                return true;
            }
        }
        return false;
    }

    private void callMetaGetCallbacksFailed(Throwable th, MetaGetTask metaGetTask) {
        // An exception from a failure callback is not caught here; it ends this loop and
        // propagates to the worker's catch.
        for (IMetaGetCallback iMetaGetCallback : this.metaGetCallbacks) {
            if (iMetaGetCallback != null) {
                iMetaGetCallback.onFailed(th, metaGetTask);
            }
        }
    }

    /**
     * Each success callback's exception is printed so later callbacks still run.
     */
    private void callMetaGetCallbacksSuccess(MediaInfo mediaInfo) {
        for (IMetaGetCallback iMetaGetCallback : this.metaGetCallbacks) {
            if (iMetaGetCallback != null) {
                try {
                    iMetaGetCallback.onSuccess(mediaInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only these remote kinds are queued on stream start; local files and other hosts are skipped.
     */
    public static boolean canMeta(String uri) {
        return isSmbProxyUrl(uri) || isOneDriveUrl(uri) || isCloud189Url(uri) || isInternalIPUrl(uri) || isBaiduUrl(uri);
    }

    private void handleUri(String uri) {
        String currentPlayingUri = MediaPlayer.getInstance().getCurrentPlayingUri();
        if (canMeta(currentPlayingUri)) {
            MetaMediaInfo stored = MediaInfoDao.getInstance().select(currentPlayingUri);
            // A stored record short-circuits the queue. Unlike the worker path, its uri is not
            // reset and it is not put into the cache.
            if (stored != null) {
                MediaInfo mediaInfo = stored.convert();
                callMetaGetCallbacksSuccess(mediaInfo);
                this.lastMediaInfo = mediaInfo;
                return;
            }
            // ignoreDb false makes the worker check the database again before fetching; put wraps
            // the null callback.
            put(new MetaGetTask(currentPlayingUri, false), null);
        }
    }

    public static boolean isLocalFile(String uri) {
        return !(uri == null || !uri.startsWith("/storage")) || (uri != null && uri.startsWith("file://"));
    }

    public static boolean isOneDriveUrl(String uri) {
        return uri != null && uri.contains("https://public.dm.files");
    }

    public static boolean isSmbProxyUrl(String uri) {
        return SmbUtils.isSmbProxyUrl(uri);
    }

    public static boolean isCloud189Url(String uri) {
        return uri != null && (uri.contains("cloud189") || uri.contains("cloud.189"));
    }

    public static boolean isInternalIPUrl(String uri) {
        try {
            if (!(uri == null || isLocalFile(uri) || isOneDriveUrl(uri) || isSmbProxyUrl(uri))) {
                Matcher matcher = Pattern.compile("^((http://)|(\\[common\\]http://))(\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3})").matcher(uri);
                if (matcher.find()) {
                    String group = matcher.group(matcher.groupCount());
                    LogPlus.d("ip:" + group);
                    return IPUtil.isInternalIp(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBaiduUrl(String uri) {
        return uri != null && uri.contains("https://pcs.baidu.com/");
    }

    public void put(MetaGetTask metaGetTask, IMetaGetCallback metaGetCallback) {
        try {
            // Drops waiting tasks so only the newest request is kept; a task the worker already
            // took keeps running. An existing createdAt is kept, so a re-queued task keeps its
            // first time.
            this.taskQueue.clear();
            if (metaGetTask.createdAt == 0) {
                metaGetTask.createdAt = System.currentTimeMillis();
            }
            metaGetTask.metaGetCallback = new WrappedMetaGetCallback(metaGetCallback);
            this.taskQueue.put(metaGetTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
