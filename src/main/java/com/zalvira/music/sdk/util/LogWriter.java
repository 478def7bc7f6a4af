/*
 * Appends timestamped error records to a file in the app's external files area, reached through a
 * lazily created singleton. Each recordErrorLog call holds the instance lock, opens the writer,
 * writes one record and closes the writer again, so the file is reopened and its age and size are
 * checked on every record. When the SDK context is not yet available, no writer opens and the
 * record is dropped.
 */
package com.zalvira.music.sdk.util;

import android.content.Context;

import com.zalvira.music.sdk.HibyMusicSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

    private static final String TAG = "LogWriter";
    private static LogWriter instance;
    private SimpleDateFormat dateFormat;
    private PrintWriter errorWriter;
    /**
     * Holds -1 until setTemLogMode stores 1 for true or 0 for false.
     */
    private int logMode = -1;

    public void setTemLogMode(boolean mode) {
        logMode = mode ? 1 : 0;
    }

    private void close() {
        if (errorWriter != null) errorWriter.close();
        errorWriter = null;
    }

    /**
     * Created lazily; it is reached only from the synchronized recordErrorLog methods, so the
     * shared SimpleDateFormat is used under the instance lock.
     */
    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null) dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat;
    }

    /**
     * Double-checked creation: the outer check skips the lock once an instance exists.
     */
    public static LogWriter getInstance() {
        if (instance == null) {
            synchronized (LogWriter.class) {
                if (instance == null) instance = new LogWriter();
            }
        }
        return instance;
    }

    private void initLogWriter() {
        // A writer opens only if HibyMusicSdk.context() is non-null. The recordErrorLog methods
        // print through it straight afterwards and skip the record when no writer opened.
        if (
                errorWriter == null &&
                        HibyMusicSdk.context() != null) {

            File file = getLogFile(HibyMusicSdk. context());

            try {
                //8小时 或者文件大于1M
                if (file.exists() &&
                        ((System.currentTimeMillis() - file.lastModified())>86400000/3||
                        file.length() > 1024 * 1024)) {
                    // Deleting first means the append-mode FileWriter below starts a new, empty
                    // file, e.g. when the file was last touched nine hours ago.
                    file.delete();
                }
                // Autoflush is on, so each println reaches the file without an explicit flush; an
                // IOException leaves errorWriter null, and the caller then skips the record.
                errorWriter = new PrintWriter(new FileWriter(file, true), true);

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * 获取日志文件
     */
    public File getLogFile(Context context) {
        // Path is <external files>/hibysdk/errorRecord.log.
        return new File(context.getExternalFilesDir("hibysdk").getAbsolutePath() + "/errorRecord.log");
    }

    public synchronized void recordErrorLog(String log) {
        initLogWriter();
        if (errorWriter == null) return;
        errorWriter.println(getDateFormat().format(new Date()) + ": " + log);
        close();
    }

    public synchronized void recordErrorLog(Exception e) {
        initLogWriter();
        if (errorWriter == null) return;
        // Writes the timestamp line, then the stack trace on the lines that follow.
        errorWriter.println(getDateFormat().format(new Date()) + ": ");
        e.printStackTrace(errorWriter);
        close();
    }

    public synchronized void recordErrorLog(Throwable e) {
        initLogWriter();
        if (errorWriter == null) return;
        errorWriter.println(getDateFormat().format(new Date()) + ": ");
        e.printStackTrace(errorWriter);
        close();
    }

}
