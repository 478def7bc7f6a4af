/*
 * Holds the SDK's global state (context, configuration, default output and device info) and runs
 * its one-time setup. init is guarded by sInit and synchronized. It configures log4j and creates
 * the ext_dev and Plugins folders under the app files directory. It then copies native .so files
 * into those folders from assets and external storage, picks the default render and starts the
 * native modules. Finally it opens the ObjectBox store and links the metadata getter to
 * MediaInfoDao. deinit reverses the guard so that init can run again. initOnceAfterGetPermission
 * separately sends device id and OS details to SmartAv.
 */
package com.zalvira.music.sdk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import com.zalvira.music.sdk.database.dao.MediaInfoDao;
import com.zalvira.music.sdk.database.dao.ObjectBox;
import com.zalvira.music.sdk.lhdc.SmartLHDC;
import com.zalvira.music.sdk.meta.MetaGetter;
import com.zalvira.music.sdk.uat.SmartUAT;
import com.zalvira.music.sdk.usb.SmartUsb;
import com.zalvira.music.sdk.util.LogPlus;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import io.objectbox.BoxStore;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HibyMusicSdk {
    private static final Logger logger = Logger.getLogger(HibyMusicSdk.class);

    public static final int ERR_SUCCESS = 0;
    public static final int ERR_UNSUPPORT_AUDIO = 256;
    public static final int ERR_AUDIO_NOT_EXIT = 257;
    public static final int ERR_DECODE_EXCEPTION = 258;
    public static final int ERR_IO_ERR = 259;
    public static final int ERR_UNKNOWN = 260;
    public static final int ERR_CHANGE_RENDER = 260;
    public static final int SERVER_DATA_FORMAT_NOT_RECOGNIZE = 261;
    public static final int RES_NOT_AVAIL = 262;
    public static final int NETWROK_NOT_AVAIL = 263;
    public static final int NO_PAY_SONG = 264;
    public static final int NOT_AVAIL_FOR_ONLINE_PLAY = 265;

    public static final int CAN_NOT_PLAY_TIDAL = 288;
    public static final int MULTI_USER_TIDAL = 281;

    public static final int NO_SONY_VIP = 272;              //No vip for sonyliv
    public static final int NO_LOGIN_SONY = 273;            //Need log in for sonyliv
    public static final int NO_NETWORK_SONY = 274;          //No network for sonyliv
    public static final int NO_LOGIN_HIBY = 275;            //Need log in for Hiby Streaming
    public static final int NO_PAY_TIDAL = 276;             //Need pay for Tidal
    public static final int NO_LOGIN_TIDAL = 277;           //Need log in for TIDAL
    public static final int NO_DOWNLOAD_SONY = 278;         //Can not play with sonyliv streaming
    public static final int NEED_RELOGIN_HIFI = 279;        //Need log in for Hifi
    public static final int NO_LOGIN_HIFI = 280;            //Need log in and Hifi vip

    /**
     * Each DSD mode is a separate bit, so modes can be combined as a mask. For example,
     * DSD_MODE_PCM | DSD_MODE_DOP is 3.
     */
    public static final int DSD_MODE_PCM = 1<<0; //Now decode to pcm output
    public static final int DSD_MODE_DOP = 1<<1; //Now use dop mode to output
    public static final int DSD_MODE_RAW = 1<<2; //Now use dsd format to output
    public static final int DSD_MODE_NATIVE = 1<<3;//Now use native dsd format to output
    public static final int RANDER_AUDIOTRACK = 223; // AudioTrack render
    public static final int RANDER_HIBY_MAGIC_DEVICE = 225; // magic device
    public static final int RANDER_USB = 227;
    public static final int RANDER_HIBY_HIRES = 228;  // HiBy Hires render
    public static final int RANDER_BULK_AUDIO = 230;
    public static final int RANDER_BLUETOOTH_LHDC = 231;  // Bluetooth LHDC render
    public static final int RANDER_BLUETOOTH_UAT = 232; // Bluetooth UAT render

    public static final int DEVICE_TYPE_UNKNOWN = -1;
    public static final int DEVICE_TYPE_X7 = 1;
    public static final int DEVICE_TYPE_I5 = 2;
    public static final int DEVICE_TYPE_R6 = 3;

    public static final String ATTR_KEY_ARTWORK = "imge";
    public static final String ATTR_KEY_META = "meta";

    public static final int UAC_SAMPLEBIT_AUTO = 0;
    public static final int UAC_SAMPLEBIT_16BIT = 16;
    public static final int UAC_SAMPLEBIT_24BIT = 24;
    public static final int UAC_SAMPLEBIT_32BIT = 32;

    public static final int UAC_BUS_SPEED_AUTO = 0;
    public static final int UAC_BUS_SPEED_FULL = 2;
    public static final int UAC_BUS_SPEED_HIGH = 3;

    /**
     * These stay null until initOnceAfterGetPermission fills them.
     */
    public static String sDeviceId;
    public static String sDeviceOS;
    public static String sDeviceOSVer;

    private static IAppLanguageEncoding appLanguageEncoding = null;

    public interface IAppLanguageEncoding {
        String getEncodingByAppLanguage();
    }

    /**
     * Set by init and reset to null by deinit. The copy helpers read it, so they only work while
     * the SDK is initialized.
     */
    public static Context sContext;

    public static HibySdkConfiguration sConfig;

    /**
     * After init this holds either RANDER_HIBY_HIRES or RANDER_AUDIOTRACK, as chosen by
     * setDefaultOutput.
     */
    public static int sDefaultOutput;

    /**
     * Copies the peqc library that matches the process bit width from assets into the given
     * folder. The copy is skipped when the destination already has the same byte length as the
     * asset. Only the size is compared, so a file of equal size but different content is not
     * replaced.
     */
    private static void copyPeqcFileToPluginsFromAsset(String hibyPluginDir){
        String uatFileName;
        if ( Util.is64Bit() ) {
            uatFileName = "libpeqc-64.so";
        } else {
            uatFileName = "libpeqc.so";
        }
        String distFileFullName = hibyPluginDir + File.separator + uatFileName;
        try {
            // check the file size
            int fileSize = 0;
            // openFd gives the stored asset length. If it throws, or the sizes differ, the flag
            // stays 0 and the copy goes ahead.
            try(AssetFileDescriptor afd = sContext.getAssets().openFd(uatFileName) ) {
                File dstFile = new File(distFileFullName);
                if ( dstFile.exists() && afd.getLength() == dstFile.length() ) {
                    fileSize = 1;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if ( fileSize == 1 ) {
                return;
            }

            Util.copyFileByAssest(sContext, uatFileName, distFileFullName);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static HibySdkConfiguration config() {
        return sConfig;
    }

    public static Context context() {
        return sContext;
    }

    /**
     * Copies each .so from the external Plugins folder into the internal Plugins folder, but only
     * when the source is newer than the destination.
     */
    private static void copyDspFile(Context context) {
        String hibyPluginDir = sContext.getFilesDir().getAbsolutePath() + "/Plugins/";
        System.out.println("tag-k hibyPluginPath : " + hibyPluginDir);

        File externalStorage = context.getExternalFilesDir(null);
        if ( externalStorage == null ) {
            return;
        }
        File externalStoragePluginDir = new File(externalStorage.getPath() + File.separator + "Plugins");
        System.out.println("tag-k externalStoragePluginDir : " + externalStoragePluginDir.getAbsolutePath());

        if ( !externalStoragePluginDir.exists() ) {
            logger.error("tag-k no plugin dir was found.");
            return;
        }

        File[] files = externalStoragePluginDir.listFiles();
        if ( files == null ) {
            logger.error("tag-k no file was found in plugin dir : " + externalStoragePluginDir.getAbsolutePath());
            return;
        }
        for ( File srcFile : files ) {
            logger.debug("tag-k dspfile:" + srcFile.getAbsolutePath());
            if ( srcFile.getName().endsWith(".so")) {
                boolean lastM = false;
                File destFile = new File(hibyPluginDir + srcFile.getName());
                // A missing destination counts as time 0, so any source file is newer than it. For
                // example, a source at 2000 and a destination at 1000 is copied, while equal times
                // are skipped.
                long destFile_lastModified = destFile.exists() ? destFile.lastModified() : 0;
                if ( srcFile.lastModified() > destFile_lastModified ) {
                    lastM = true;
                }
                // The else branch runs both when the copy fails and when the file was skipped as
                // not newer, so both cases log the same error line.
                if ( lastM && Util.copyFile(srcFile.getPath(), destFile.getAbsolutePath(), true) ) {
                    logger.debug("tag-k  copy DspFile : " + destFile + " success!");
                } else {
                    logger.error("tag-k  copy DspFile : " + destFile + " error!");
                }
            }
        }
    }

    private static void copyDspFileFromAssest() {
        String hibyPluginDir = sContext.getFilesDir().getAbsolutePath() + "/Plugins/";
        System.out.println("tag-n debug 5-22 hibyPluginPath : " + hibyPluginDir);

        String dstName;
        // Any ABI other than arm64-v8a falls back to the armeabi-v7a asset folder.
        if ( "arm64-v8a".equals(Build.CPU_ABI)) {
            dstName = "Plugins" + File.separator + "arm64-v8a";
        } else {
            dstName = "Plugins" + File.separator + "armeabi-v7a";
        }
        AssetManager assetManager = sContext.getAssets();

        String[] srcFileArr;
        try {
            srcFileArr = assetManager.list(dstName);
        } catch ( IOException e ) {
            e.printStackTrace();
            return;
        }
        if ( srcFileArr == null || srcFileArr.length == 0 ) {
            logger.debug("no assest plugin dir was found.");
            return;
        }
        // While SHOWGUIDVIEW is true (its default), every asset plugin is copied again on each
        // init. Once it is false, only missing files are copied.
        boolean showGuid = sContext.getSharedPreferences("OPTION", Context.MODE_PRIVATE).getBoolean("SHOWGUIDVIEW", true);
        for ( String fileName : srcFileArr ) {
            File destFile = new File(hibyPluginDir + fileName);
            if ( !destFile.exists() || showGuid ) {
                if ( Util.copyFileByAssest(sContext, dstName + File.separator + fileName, destFile.getAbsolutePath()) ) {
                    logger.debug("tag-k  copy DspFile : " + destFile + " success!");
                } else {
                    logger.error("tag-k  copy DspFile : " + destFile + " error!");
                }
            }
        }
    }

    /**
     * Copies every .so from the external hiby-ext-dev folder into ext_dev. Unlike copyDspFile,
     * there is no timestamp check.
     */
    private static void copyFile() {
        String extDevPath = sContext.getFilesDir().getAbsolutePath() + "/ext_dev/";
        File file = context().getExternalFilesDir(null);
        if ( file == null ) {
            return;
        }
        File srcDir = new File(file.getAbsolutePath() + "/hiby-ext-dev");
        if ( !srcDir.exists() ) {
            return;
        }
        File[] files = srcDir.listFiles();
        if ( files == null ) {
            return;
        }
        for (File srcFile : files) {
            String dstFile = extDevPath + srcFile.getName();
            if ( srcFile.getName().endsWith(".so") ) {
                if ( Util.copyFile(srcFile.getPath(), dstFile, true ) ) {
                    logger.error("copy ext-device : " + dstFile + " success!");
                } else {
                    logger.error("copy ext-device : " + dstFile + " error!");
                }
            }
        }
    }

    public static int getDefaultOutput() {
        return sDefaultOutput;
    }

    /**
     * Does nothing unless init has run. It clears sInit and sContext so that a later init can set
     * up again, but it leaves sConfig as it was.
     */
    public static synchronized void deinit(){
        if ( !sInit ) return;

        //一些回收资源操作
        MediaPlayer.getInstance().destroy();

        sInit = false;
        sContext = null;
    }

    public static boolean sInit = false;
    /**
     * A second call, or a null context, returns early. sInit is set before any setup work, so a
     * later failure still counts as initialized until deinit.
     */
    public static synchronized void init(Context context, HibySdkConfiguration config) {
        if ( sInit || context == null) {
            return;
        }
        sInit = true;

        sContext = context;
        sConfig = config;

        try {
            // The external folder is used only as a check. When it exists, log lines go to
            // hibysdk.log in the private "hibysdk" app directory, and otherwise they go only to
            // logcat.
            File logFile = context.getExternalFilesDir("hibysdk");

            LogConfigurator hal = new LogConfigurator();

            if ( logFile != null ) {
                hal.setFileName(context.getDir("hibysdk", Context.MODE_PRIVATE) + "/hibysdk.log");
                hal.setUseFileAppender(true);
                hal.setFilePattern("%d{yyyy-MM-dd HH:mm:ss,SSS} [%-5p][%c@%t] - %m%n");
                // Each log file is capped at 5 MB (5 × 1024 × 1024 bytes), with up to 10 backups
                // kept.
                hal.setMaxFileSize(5*1024*1024);
                hal.setMaxBackupSize(10);
                hal.setImmediateFlush(true);
            }

            hal.setRootLevel(Level.ALL);
            // The root logs every level, but org.apache loggers are limited to ERROR.
            hal.setLevel("org.apache", Level.ERROR);
            hal.setUseLogCatAppender(true);
            hal.configure();

        } catch (Exception e) {

        }

        String extDevPath = sContext.getFilesDir().getAbsolutePath() + "/ext_dev/";
        // The target folders must exist before the copy steps below write into them.
        mkdirs(extDevPath);

        String hibyPluginDir = sContext.getFilesDir().getAbsolutePath() + "/Plugins/";
        mkdirs(hibyPluginDir);

        Util.copyAsset(context, new File(extDevPath, "libumsdevice.so"));

        copyFile();
        // The external plugin copy runs after the asset copy and compares timestamps with the
        // files just written.
        copyDspFileFromAssest();
        copyDspFile(sContext);

        setDefaultOutput();

        SmartAv.getInstance();

        SmartUsb.Initialization(sContext);

        SmartLHDC.Initialization(sContext);

        SmartUAT.Initialization(sContext);

        LogPlus.setSaveLogToFile(false,"hiby_music");

        // If the store fails to open, including with a native LinkageError, all of its files are
        // deleted and opening is tried once more. Stored data is lost in that case, and a second
        // failure is only printed.
        try {
            ObjectBox.init(context);
        } catch (Exception | LinkageError e) {
            e.printStackTrace();

            try {
                BoxStore.deleteAllFiles(context, null);

                ObjectBox.init(context);
            } catch (Exception | LinkageError e2) {
                e2.printStackTrace();
            }
        }

        // Each piece of metadata the getter reports is stored under its uri. The callback counts
        // it as saved when insert returns a value above 0.
        MetaGetter.getInstance().init(info -> MediaInfoDao.getInstance().insert(info.uri, info) > 0);
    }

    public static void initOnceAfterGetPermission(Context context) {
        sDeviceId = Util.getAndroidId(context);
        sDeviceOS = Build.PRODUCT;
        sDeviceOSVer = Build.VERSION.RELEASE;

        // The three values go to the native layer under fixed attribute keys.
        SmartAv.getInstance().native_setObjectAttr("set_device_id", sDeviceId);
        SmartAv.getInstance().native_setObjectAttr("set_device_os", sDeviceOS);
        SmartAv.getInstance().native_setObjectAttr("set_dev_os_ver", sDeviceOSVer);
    }

    private static void mkdirs(String path) {
        File file = new File(path);
        if ( !file.exists() ) {
            file.mkdirs();
        }
    }

    /**
     * The presence of this system library selects the HiBy Hires render, and otherwise AudioTrack
     * is used.
     */
    private static void setDefaultOutput() {
        File defFile = new File("/system/lib/libsmartaudioservice.so");

        if ( defFile.exists() ) {
            sDefaultOutput = RANDER_HIBY_HIRES;
        } else {
            sDefaultOutput = RANDER_AUDIOTRACK;
        }
    }

    /**
     * Returns null until setAppLanguageEncoding has been called.
     */
    public static IAppLanguageEncoding getAppLanguageEncoding() {
        return appLanguageEncoding;
    }

    public static void setAppLanguageEncoding(IAppLanguageEncoding appLanguageEncoding) {
        HibyMusicSdk.appLanguageEncoding = appLanguageEncoding;
    }
}
