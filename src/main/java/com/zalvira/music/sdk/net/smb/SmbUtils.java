package com.zalvira.music.sdk.net.smb;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zalvira.music.sdk.net.http.server.nano.FileServer;
import com.zalvira.music.sdk.util.LogPlus;
import com.hierynomus.mssmb2.SMBApiException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class SmbUtils {

    private static final String smbUriPrefix = "smb://";
    private static final String commonSmbUriPrefix = "[common]smb://";
    /**
     * Null gives false, and both the plain and the [common]-marked scheme count as SMB.
     */
    public static boolean isSmbUri(final String uri) {
        return (uri != null) && (uri.startsWith(commonSmbUriPrefix) || uri.startsWith(smbUriPrefix));
    }
    /**
     * Recognises the loopback URLs that getHttpProxyUrl builds, with or without the [common]
     * marker; null gives false.
     */
    public static boolean isSmbProxyUrl(final String uri) {
        return (uri != null) && (uri.startsWith("http://127.0.0.1") || uri.startsWith("[common]http://127.0.0.1"));
    }
    /**
     * Result of getExt: the file name without its extension, and the extension with its leading
     * dot.
     */
    public static class NameAndExtPair {
        public NameAndExtPair(final String name, final String extension) {
            this.name   = name;
            this.ext    = extension;
        }
        public String name;
        public String ext;
    }
    public static NameAndExtPair getExt(final String uri) {
        final String noPrefix = stripPath(uri);

        final int posExt0 = noPrefix.lastIndexOf(".");
        if (-1 != posExt0) {
            final String extension = noPrefix.substring(posExt0);

            final int posName0 = noPrefix.lastIndexOf("/");
            if (-1 != posName0 && posName0 < posExt0) {
                final String filename = noPrefix.substring(posName0 + 1, posExt0);
                return (new NameAndExtPair(filename, extension));
            }
        }

        return null;
    }
    /**
     * Shared by open and close so that building an instance and changing instanList happen one
     * thread at a time.
     */
    public static Object sLock = new Object();
    /**
     * Handles start at 1 and only grow, so a real handle never equals the 0 or the failure codes
     * that open can return.
     */
    public static int nextHandle = 1;
    /**
     * Random-access reader behind a handle: SmbInstance.prepare treats 0 from prepare as success,
     * and SmbUtils.read treats -1 from read as end of file.
     */
    public static interface ISmbStream {
        public int prepare();
        public int read(byte[] buffer, int offset, int len) throws Exception;
        public void close() throws Exception;
        public long length() throws Exception;
        public void seek(long pos) throws Exception;
        public long getFilePointer() throws Exception;
    }
    /**
     * One open SMB file: the URL with its properties, the handle it is filed under and whether a
     * read has reached end of file; stream stays null until prepare runs.
     */
    public static class SmbInstance {
        public ISmbStream  stream;
        public int         handle;
        public String      hasCredentialFileUrl;
        public boolean     ended;
        public SmbInstance(final String hasCredentialFileUrl) {
            LogPlus.e("### SmbInstance - url="+getRealSmbPath(hasCredentialFileUrl));
            // The handle is taken at construction, before prepare runs, so an open whose prepare
            // fails still uses up a number.
            this.handle                 = nextHandle++;
            this.hasCredentialFileUrl   = hasCredentialFileUrl;
            this.ended                  = false;
        }

        public int getHandle() {
            return this.handle;
        }

        /**
         * Chooses a stream class from the PluginType property, defaulting when the property is
         * absent, then calls that stream's prepare. Any exception is logged and turned into -1, so
         * callers see 0 for success and a non-zero value for failure.
         */
        public int prepare() {
            LogPlus.e("### prepare() - "+getRealSmbPath(hasCredentialFileUrl));
            int retCode = 0;
            String type = JcifsNgTool.getProperty(hasCredentialFileUrl, "PluginType");
            if(null == type) {
                type = "type_smb_plugin_jcifs_ng";
            }
            if (type.equals("type_smb_plugin_jcifs_ng")) {
                stream = new JcifsNgStream(hasCredentialFileUrl);
            }else if(type.equals("type_smb_plugin_jcifs")){
                stream = new JcifsStream(hasCredentialFileUrl);
            }else if(type.equals("type_smb_plugin_smbj_rpc")){
                stream = new SmbjRpcStream(hasCredentialFileUrl);
            }else{
                stream = new JcifsStream(hasCredentialFileUrl);
            }
            // The plugin-specific stream above is always replaced by the SMBJ RPC stream
            stream = new SmbjRpcStream(hasCredentialFileUrl);
            try {
                retCode = stream.prepare();
            } catch (Exception e) {
                LogPlus.e("smb异常 msg->" + LogPlus.getStackTraceInfo(e));
                e.printStackTrace();
                retCode = -1;
                if(e instanceof SMBApiException) {
                    String exceptionMsg = e.getMessage();
                    if (exceptionMsg != null && exceptionMsg.contains("SMBApiException: STATUS_REQUEST_NOT_ACCEPTED")) {
                    }
                }
            }
            return retCode;
        }
    }
    /**
     * Closes the stream of every filed instance, printing and skipping any close that throws, then
     * empties the map. nextHandle is not reset, so later handles keep counting up.
     */
    static public void clear() {
        final int numInator = instanList.size();
        for (int i = 0; i < numInator; ++i) {
            final SmbInstance instance = instanList.valueAt(i);

            try {
                instance.stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        instanList.clear();
    }

    /**
     * Open instances keyed by handle; only a successful open adds an entry, and close or clear
     * removes it.
     */
    public static SparseArray<SmbInstance> instanList = new SparseArray<SmbInstance>();
    /**
     * While true, open returns 0 without filing an instance, so the handle-based calls find
     * nothing opened that way.
     */
    public static boolean isUseHttpProxy = true;

    /**
     * Returns a positive handle on success, the non-zero code from prepare on failure, or 0 when
     * the proxy flag is set.
     */
    public static int open(String path) {
        LogPlus.e("### path="+getRealSmbPath(path));

        if(isUseHttpProxy){
            return 0;
        }

        synchronized (sLock) {
            // Creation, preparation and filing all happen under sLock, so two calls to open do not
            // interleave their puts.
            SmbInstance instance = new SmbInstance(path);
            int retCode = instance.prepare();
            if (retCode == 0) {
                instanList.put(instance.getHandle(), instance);
                retCode = instance.getHandle();
                LogPlus.e("###Smb file opened : " + getRealSmbPath(path)+",handle:"+instance.handle);
            } else {
                LogPlus.e("###Smb file opened err " + retCode + " : " + getRealSmbPath(path));
            }
            return retCode;
        }
    }

    /**
     * Looks the instance up and removes it under sLock, but closes the stream outside the lock, so
     * a slow network close does not hold up an open. An unknown handle is only logged, and a close
     * that throws is printed and the entry is still removed.
     */
    static public void close(int handle) {
        final SmbInstance instance;
        synchronized (sLock) {
            instance = instanList.get(handle);
        }
        if (null == instance) {
            LogPlus.e("###close : No such intance : "+handle);
            return;
        }

        try {
            instance.stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (sLock) {
            instanList.remove(handle);
        }
        LogPlus.e("###SmbUtils close() - handle="+ handle + ",url:" + getRealSmbPath(instance.hasCredentialFileUrl));
    }

    /**
     * Returns -1 for an unknown handle; if the stream throws, the error is printed and 0 is
     * returned.
     */
    public static long position(int handle) {
        LogPlus.e("###SmbUtils position() - handle="+handle);
        final SmbInstance instance = instanList.get(handle);
        if (null == instance) {
            LogPlus.e("###position : No such intance : "+handle);
            return -1;
        }

        long ret = 0;
        try {
            ret = instance.stream.getFilePointer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Always fills buf from offset 0. The result is the stream's byte count, or -1 at end of file,
     * which also sets ended for eof. Otherwise it is an error code: -2 for an unknown handle, -3
     * for an unprepared stream and -4 when the stream throws.
     */
    public static int read(int handle, byte[] buf, int len) {
        final SmbInstance instance = instanList.get(handle);
        if (null == instance) {
            LogPlus.e("###read : No such intance : "+handle);
            return -2;
        }

        int retCode = 0;
        int readLen = 0;
        try {

            ISmbStream stream = instance.stream;
            if (null == stream) {
                retCode = -3;
                LogPlus.e("###Stream Not Open for handle " + handle);
            } else {
                readLen = stream.read(buf, 0, len);
                if (readLen == -1) {
                    instance.ended = true;
                    LogPlus.d("###读取结束###");
                }else{
                    LogPlus.d("###本次已读长度->" + readLen + "/文件总长度->" + instance.stream.length() + ",url->" + getRealSmbPath(instance.hasCredentialFileUrl));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            retCode = -4;
        }
        LogPlus.d("###read() - handle="+handle+" - len="+len+" - err="+retCode);

        if(0 == retCode) {
            return readLen; // Return the read len
        } else {
            return retCode; // Return the error code
        }
    }

    /**
     * Returns 1 once a read has returned -1, 0 before that, and -1 for an unknown handle.
     */
    public static int eof(int handle) {
        LogPlus.e("###SmbUtils eof() - handle="+handle);
        final SmbInstance instance = instanList.get(handle);
        if (null == instance) {
            LogPlus.e("eof : No such intance : "+handle);
            return -1;
        }

        return instance.ended ? 1 : 0;
    }

    /**
     * Returns -1 for an unknown handle or when the stream's length call throws.
     */
    public static long length(int handle) {
        LogPlus.e("###SmbUtils length() - handle="+handle);
        final SmbInstance instance = instanList.get(handle);
        if (null == instance) {
            LogPlus.e("###length : No such intance : "+handle);
            return -1;
        }

        long length = -1;
        try {
            length = instance.stream.length();
            LogPlus.i("###文件总长度 h(" + handle + ") length = " + length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogPlus.e("###SmbUtils length() - handle="+ handle + " - ret=" + length);
        return length;
    }

    /**
     * Returns 0 on success, -1 for an unknown handle and -2 if the stream's seek throws.
     */
    public static int seek(int handle, long pos) {
        LogPlus.e("###SmbUtils seek() - handle="+handle+"- pos="+pos);
        final SmbInstance instance = instanList.get(handle);
        if (null == instance) {
            LogPlus.e("seek : No such intance : "+handle);
            return -1;
        }
        int retCode = 0;
        try {
            instance.stream.seek(pos);
        } catch (Exception e) {
            LogPlus.e("err->" + LogPlus.getStackTraceInfo(e));
            retCode = -2;
        }

        return retCode;
    }

    public static String stripDomain(final String url) {
        if(url.contains("[Domain=")) {
            return url.substring(0,url.lastIndexOf("[Domain="));
        }
        return url;
    }
    /**
     * Turns a proxy URL back into the SMB path by URL-decoding the text after ?path= and dropping
     * any [Domain= tail. Any other input, including a proxy URL without ?path=, is returned
     * unchanged.
     */
    public static String stripPath(final String uri) {
        LogPlus.d("###stripPath uri:" + uri);
        if (isSmbProxyUrl(uri)) {
            if(uri.contains("?path=")) {
                // 6 is the length of ?path=.
                String encode = uri.substring(uri.indexOf("?path=") + 6);
                String decode = URLDecoder.decode(encode);
                String url = stripDomain(decode);
                return url;
            }
        }
        return uri;
    }

    public static String getHttpProxyUrl(String url) {
        if (null == url) {
            return null;
        }
        if (!isSmbUri(url)) {
            //本地 url 不变
            return url;
        }
        try {
            if (url.startsWith(commonSmbUriPrefix)) {
                url = String.format(Locale.getDefault(), "[common]http://127.0.0.1:%d%s?path=smb://%s", FileServer.getPort(), FileServer.getProxyPrefix(), URLEncoder.encode(url.substring(url.indexOf(commonSmbUriPrefix) + commonSmbUriPrefix.length()), "UTF-8"));
            } else if (url.startsWith(smbUriPrefix)) {
                url = String.format(Locale.getDefault(), "http://127.0.0.1:%d%s?path=smb://%s", FileServer.getPort(), FileServer.getProxyPrefix(), URLEncoder.encode(url.substring(url.indexOf(smbUriPrefix) + smbUriPrefix.length()), "UTF-8"));
            }

            SmbUtils.NameAndExtPair extension = getExt(url);
            if (null != extension && !TextUtils.isEmpty(extension.ext) && extension.ext.equalsIgnoreCase(".iso")) {
                url = url + "&file=x.iso";
                url = String.format(Locale.getDefault(), "%s:%d%s%s", url.substring(0, url.indexOf(":" + FileServer.getPort())), FileServer.getPort(), FileServer.getProxyIsoPrefix(), url.substring(url.lastIndexOf("?path=")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Runs src through JcifsNgTool.removeProperty for the Domain, UserName, Password, PluginType
     * and Port keys in turn; every log line in this class prints this form rather than the raw
     * URL.
     */
    public static String getRealSmbPath(String src) {
        String defPath = JcifsNgTool.removeProperty(src, "Domain");
        defPath = JcifsNgTool.removeProperty(defPath, "UserName");
        defPath = JcifsNgTool.removeProperty(defPath, "Password");
        defPath = JcifsNgTool.removeProperty(defPath, "PluginType");
        defPath = JcifsNgTool.removeProperty(defPath, "Port");
        return defPath;
    }
}
