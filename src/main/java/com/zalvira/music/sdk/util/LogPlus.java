/*
 * Static logging front end: every d, v, e, w and i overload forwards a level, a tag (the fixed TAG
 * when none is given), a message and an optional throwable to the single private log method.
 * setSaveLogToFile and init store the file-saving flag, the base file name and a level value in
 * static fields. The private file helpers build per-day file names in the external storage root,
 * append formatted lines with optional stack traces, and prune old .log files, with each thread
 * keeping its own date formatters through a ThreadLocal.
 */
package com.zalvira.music.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * log记录类
 * 日志文件按天进行记录
 */
public class LogPlus {

    /**
     *
     * @param fileLogFileName  写日志到日志文件的文件名
     * @param isSave   是否写日志到文件
     */

    public static void setSaveLogToFile(Boolean isSave, String fileLogFileName) {
        // Stored statically; getLogFile puts logFileName in front of the date, so a null name
        // yields file names starting with null_.
        isSaveToFile = isSave;
        LogPlus.logFileName = fileLogFileName;
    }

    /**
     * 输出调试信息
     *
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void d(String message, Throwable throwable) {
        // Message-and-throwable overloads use the fixed TAG; the tag-first overloads below pass
        // their own tag and, in the two-argument form, a null throwable.
        log(Log.DEBUG, TAG, message, throwable);
    }

    /**
     * 输出详细信息
     *
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void v(String message, Throwable throwable) {
        log(Log.VERBOSE, TAG, message, throwable);
    }

    /**
     * 输出错误信息
     *
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void e(String message, Throwable throwable) {
        log(Log.ERROR, TAG, message, throwable);
    }

    /**
     * 输出警告信息
     *
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void w(String message, Throwable throwable) {
        log(Log.WARN, TAG, message, throwable);
    }

    /**
     * 输出一般信息
     *
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void i(String message, Throwable throwable) {
        log(Log.INFO, TAG, message, throwable);
    }

    /**
     * 输出调试信息
     *
     * @param tag     指定日志标签
     * @param message 输出内容
     */
    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    /**
     * 输出详细信息
     *
     * @param tag     指定日志标签
     * @param message 输出内容
     */
    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    /**
     * 输出错误信息
     *
     * @param tag     指定日志标签
     * @param message 输出内容
     */
    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    /**
     * 输出警告信息
     *
     * @param tag     指定日志标签
     * @param message 输出内容
     */
    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    /**
     * 输出一般信息
     *
     * @param tag     指定日志标签
     * @param message 输出内容
     */
    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    /**
     * 输出调试信息
     *
     * @param tag       指定日志标签
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void d(String tag, String message, Throwable throwable) {
        log(Log.DEBUG, tag, message, throwable);
    }

    /**
     * 输出详细信息
     *
     * @param tag       指定日志标签
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void v(String tag, String message, Throwable throwable) {
        log(Log.VERBOSE, tag, message, throwable);
    }

    /**
     * 输出错误信息
     *
     * @param tag       指定日志标签
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }

    /**
     * 输出警告信息
     *
     * @param tag       指定日志标签
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void w(String tag, String message, Throwable throwable) {
        log(Log.WARN, tag, message, throwable);
    }

    /**
     * 输出一般信息
     *
     * @param tag       指定日志标签
     * @param message   输出内容
     * @param throwable 异常类
     */
    public static void i(String tag, String message, Throwable throwable) {
        log(Log.INFO, tag, message, throwable);
    }

    /**
     * Starts at 3, the value of android.util.Log.DEBUG; init replaces it with any int, unchecked.
     */
    private static int currentLogLevel = 3;
    private static final String TAG = "log+";


    public static void init(int level) {
        currentLogLevel = level;
    }

    private static void log(int logLevel, String tag, String message, Throwable throwable) {

    }

    private static boolean isSaveToFile;
    private static final Executor threadPoolExecutor = Executors.newFixedThreadPool(3);
    /**
     * Each thread gets its own pair of SimpleDateFormat objects because SimpleDateFormat is not
     * safe to share between threads; the helpers below create the pair on a thread's first use.
     */
    private static ThreadLocal<MultiSimpleDateFormat> threadLocal = new ThreadLocal<>();
    /**
     * Null until setSaveLogToFile runs.
     */
    private static String logFileName;

    /**
     * 多个日期格式化实例
     */
    public static class MultiSimpleDateFormat {
        /**
         * Holds the day format used in file names and the millisecond timestamp format used as the
         * line prefix; the outer class reads both fields directly.
         */
        public MultiSimpleDateFormat(SimpleDateFormat yyyyMMdd, SimpleDateFormat yyyyMMddHHmmssSSS) {
            this.yyyyMMdd = yyyyMMdd;
            this.yyyyMMddHHmmssSSS = yyyyMMddHHmmssSSS;
        }

        private SimpleDateFormat yyyyMMdd;
        private SimpleDateFormat yyyyMMddHHmmssSSS;
    }

    /**
     * 逐个删除今天以外的旧日志文件，直到没有可删除的文件 <br/>
     */
    private static void checkAvailableSizeThenDeleteOldLogFile() {
        // Today's file is used only for its name and its directory; it need not exist.
        File todayFile = getTodayLogFile();
        if (todayFile == null)
            return;
        // Lists the whole external storage root, where getLogFile places files, so any .log file
        // there other than today's is eligible, whatever its prefix.
        File[] files = todayFile.getParentFile().listFiles();
        for (File file : files) {
            if (file.isDirectory() || file.getName().equals(todayFile.getName()) || !file.getName().endsWith(".log")) {
                continue;
            }
            Log.d("log", "###删除日志文件->" + file.getName());
            // Deletes one file, then restarts the scan from scratch; with three old logs the calls
            // nest four deep, the first three each deleting one file and the fourth reaching the
            // message below.
            file.delete();
            try {
                checkAvailableSizeThenDeleteOldLogFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Reached only by the call that finds nothing left to delete.
        Log.d("log", "###无可删除的日志文件, 剩余可用容量已小于允许的最小容量!###");
    }

    /**
     * 获取今天的日志文件 <br/>
     */
    private static File getTodayLogFile() {
        // Creates this thread's formatter pair on its first use.
        if (threadLocal.get() == null) {
            threadLocal.set(new MultiSimpleDateFormat(new SimpleDateFormat("yyyyMMdd"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")));
        }

        MultiSimpleDateFormat multiSimpleDateFormat = threadLocal.get();
        if (multiSimpleDateFormat == null)
            return null;
        return getLogFile(multiSimpleDateFormat.yyyyMMdd.format(new Date()));
    }

    /**
     * 获取昨天的日志文件 <br/>
     */
    private static File getYesterdayLogFile() {
        if (threadLocal.get() == null) {
            threadLocal.set(new MultiSimpleDateFormat(new SimpleDateFormat("yyyyMMdd"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")));
        }

        MultiSimpleDateFormat multiSimpleDateFormat = threadLocal.get();
        if (multiSimpleDateFormat == null)
            return null;
        // Subtracts 86,400,000 ms (24 hours) from now before formatting, so shortly after midnight
        // it still lands on the previous calendar day.
        return getLogFile(multiSimpleDateFormat.yyyyMMdd.format(new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24)));
    }

    private static File getLogFile(String dateTime) {
        // Pattern <external storage root>/<logFileName>_yyyyMMdd.log, e.g. base name app gives
        // app_ followed by the eight-digit day, directly in the root with no subfolder.
        return new File(String.format("%s/%s_%s.log", Environment.getExternalStorageDirectory().toString(), logFileName, dateTime));
    }


    /**
     * 删除昨天的日志文件 <br/>
     */
    private static void deleteYesterdayLogFile() {
        try {
            // Errors from building the path or deleting are printed and swallowed, so callers
            // never see a failure.
            File yesterdayFile = getYesterdayLogFile();
            if (yesterdayFile != null && yesterdayFile.exists()) {
                yesterdayFile.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存日志到指定文件中 <br/>
     *
     * @param methodName    输出的方法签名
     * @param desc          输出的描述
     * @param throwable     携带的异常
     */
    private static void saveLogToFile(String methodName, String desc, Throwable throwable) {

        // Resolving the file first also creates this thread's formatter pair, so the checks below
        // find it present.
        File file = getTodayLogFile();
        if (threadLocal.get() == null) {
            threadLocal.set(new MultiSimpleDateFormat(new SimpleDateFormat("yyyyMMdd"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")));
        }

        if (threadLocal.get() == null) {
            return;
        }

        // Opens in append mode and creates the file if it is absent; try-with-resources closes the
        // stream even when a write throws, and any exception is printed, not rethrown.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {

            // Line layout: [ yyyy-MM-dd HH:mm:ss.SSS ] methodName ========> desc, then a newline;
            // the bytes use the platform default charset.
            fileOutputStream.write(String.format("[ %s ] %s ========> %s\n", threadLocal.get().yyyyMMddHHmmssSSS.format(new Date()), methodName, desc).getBytes());
            if (throwable != null) {
                // The stack trace goes directly under its line, in the same charset.
                fileOutputStream.write(getStackTraceInfo(throwable).getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取调用栈信息 <br/>
     */
    public static String getStackTraceInfo(Throwable throwable) {
        // A null throwable gives an empty string; otherwise the printed stack trace is returned,
        // and any failure during printing is ignored, so whatever was written so far comes back.
        String stackTrace = "";
        if (throwable == null)
            return stackTrace;
        StringWriter stringWriter = new StringWriter();
        try {
            throwable.printStackTrace(new PrintWriter(stringWriter));
        } catch (Exception e) {

        }
        return stringWriter.toString();
    }

    /**
     * 输出警告信息
     *
     * @param message 输出内容
     */
    public static void w(String message) {
        // One-argument overloads use the fixed TAG and a null throwable.
        log(Log.WARN, TAG, message, null);
    }

    /**
     * 输出一般信息
     *
     * @param message 输出内容
     */
    public static void i(String message) {
        log(Log.INFO, TAG, message, null);
    }

    /**
     * 输出详细信息
     *
     * @param message 输出内容
     */
    public static void v(String message) {
        log(Log.VERBOSE, TAG, message, null);
    }

    /**
     * 输出错误信息
     *
     * @param message 输出内容
     */
    public static void e(String message) {
        log(Log.ERROR, TAG, message, null);
    }

    /**
     * 输出调试信息
     *
     * @param message 输出内容
     */
    public static void d(String message) {
        log(Log.DEBUG, TAG, message, null);
    }

}
