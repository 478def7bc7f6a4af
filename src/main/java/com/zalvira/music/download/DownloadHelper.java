package com.zalvira.music.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvira.music.smartplayer.user.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download queue: each task writes its URL into the download folder as "name.part", then
 * renames it. A paused task stops and keeps its part; resumed, it asks for the rest (Range).
 * A finished task leaves the queue and sends {@link DownloadConstants#ACTION_DOWNLOAD_FINISH}, then
 * its callback hears the file or the failure; listeners hear every change on the main thread.
 */
public class DownloadHelper {
    private static DownloadHelper instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static synchronized DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    public static class Task {
        public final String url;
        public final File file;
        private final Callback<File> callback;
        public volatile boolean paused;
        public volatile long done;
        public volatile long total = -1;
        private volatile HttpURLConnection connection;
        /** Counts the task's starts: a transfer of an earlier start was stopped and is over. */
        private volatile int starts;

        Task(String url, File file, Callback<File> callback) {
            this.url = url;
            this.file = file;
            this.callback = callback;
        }
    }

    public List<Task> getTasks() {
        return new ArrayList<>(tasks);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** Queues url for the file name in the download folder and starts it; the callback may be null. */
    public Task download(Context context, String url, String name, Callback<File> callback) {
        Task task = new Task(url, new File(DownloadStorage.getDownloadDir(context), name), callback);
        tasks.add(task);
        start(context.getApplicationContext(), task);
        notifyListeners();
        return task;
    }

    public void pauseAll() {
        for (Task task : tasks) {
            stop(task);
        }
        notifyListeners();
    }

    /** Stops the task's transfer; its thread then ends. The close waits for a read in progress, so it runs on a thread of its own. */
    private static void stop(Task task) {
        task.paused = true;
        HttpURLConnection connection = task.connection;
        if (connection != null) {
            new Thread(connection::disconnect).start();
        }
    }

    public void resumeAll(Context context) {
        for (Task task : tasks) {
            if (task.paused) {
                task.paused = false;
                start(context.getApplicationContext(), task);
            }
        }
        notifyListeners();
    }

    /** Stops every task and deletes its part. */
    public void cancelAll() {
        for (Task task : tasks) {
            tasks.remove(task);
            stop(task);
            part(task).delete();
        }
        notifyListeners();
    }

    private static File part(Task task) {
        return new File(task.file.getPath() + ".part");
    }

    private void start(Context context, Task task) {
        int start = ++task.starts;
        new Thread(() -> {
            try {
                if (fetch(context, task, start)) {
                    tasks.remove(task);
                    finished(context, task, null);
                }
            } catch (IOException e) {
                if (!task.paused && start == task.starts) {
                    tasks.remove(task);
                    finished(context, task, e);
                }
            }
        }).start();
    }

    /** Writes the rest of the task's file; false when it was paused first. */
    private boolean fetch(Context context, Task task, int start) throws IOException {
        File part = part(task);
        task.file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
        task.connection = connection;
        connection.setRequestProperty("Connection", "close");  // a stop then closes the socket at once
        long offset = part.length();
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        try (InputStream in = connection.getInputStream();
             FileOutputStream out = new FileOutputStream(part, connection.getResponseCode() == 206)) {
            task.done = connection.getResponseCode() == 206 ? offset : 0;
            task.total = connection.getContentLengthLong() < 0 ? -1 : task.done + connection.getContentLengthLong();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (task.paused || start != task.starts) {
                    return false;
                }
                out.write(buffer, 0, n);
                task.done += n;
                progressed(context);
            }
        } finally {
            connection.disconnect();
        }
        if (task.paused || start != task.starts) {
            return false;
        }
        if (!part.renameTo(task.file)) {
            throw new IOException("cannot write " + task.file);
        }
        return true;
    }

    private void finished(Context context, Task task, IOException error) {
        mainHandler.post(() -> {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(DownloadConstants.ACTION_DOWNLOAD_FINISH).putExtra(DownloadConstants.EXTRA_STATE, error == null ? 0 : 1));
            notifyListeners();
            if (task.callback != null && error == null) {
                task.callback.onSuccess(task.file);
            } else if (task.callback != null) {
                task.callback.onError(error);
            }
        });
    }

    private void progressed(Context context) {
        mainHandler.post(() -> {
            context.sendBroadcast(new Intent(DownloadingConstants.ACTION_DOWNLOADING_UPDATE));
            notifyListeners();
        });
    }

    private void notifyListeners() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
