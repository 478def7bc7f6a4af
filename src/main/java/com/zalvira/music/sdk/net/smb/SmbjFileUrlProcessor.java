/*
 * Splits an SMB file URL into host, share and path within the share, and reads the Domain,
 * UserName, Password, PluginType and Port properties attached to it. The constructor takes the
 * port from the SmbDevice, using 445 when the device has none, and processUrl then lets a Port
 * property in the URL override it. The device also supplies the share when the URL names only a
 * host, and it defines the root path that isRootPath compares against. Static helpers check dotted
 * IPv4 text and resolve host names.
 */
package com.zalvira.music.sdk.net.smb;

import java.net.InetAddress;
import java.net.URLDecoder;

import org.apache.http.util.TextUtils;

public class SmbjFileUrlProcessor {
    public static final String SMB_START = "smb://";
    public static final int DEFAULT_SMB_PORT = 445;
    public String mFileUrl = "";
    //  smb://127.0.0.1[Domain=workgroup;UserName=123456;Password=7654321]/backup/11.mp3
    private SmbDevice mSmbDevice;
    /**
     * Filled by processUrl: mIpAddress is the host text as written, which may be a name rather
     * than an address; mDiskShareName is the first path segment; mFileName is the rest, with inner
     * slashes kept.
     */
    public String mIpAddress = "";
    public String mDiskShareName = "";
    public String mFileName = "";
    public String mDomain = "";
    private String mUserName = "";
    private String mPassword = "";
    public  String pluginType = "";
    /**
     * Stays null when no device is given and the URL has no Port property; getPort then falls back
     * to 445.
     */
    public  String port;

    /**
     * With a null device, port is left unset here and only a Port property in the URL can fill it.
     */
    public SmbjFileUrlProcessor(String url, SmbDevice smbDevice){
        mFileUrl = url;
        mSmbDevice = smbDevice;
        if(smbDevice != null){
            port = smbDevice.port;
            if(TextUtils.isEmpty(port)){
                port = ""+DEFAULT_SMB_PORT;
            }
        }

        processUrl();
    }

    private void processUrl(){
        String url = mFileUrl;
        mDomain = JcifsNgTool.getProperty(url,"Domain");
        mUserName = JcifsNgTool.getProperty(mFileUrl,"UserName");
        mPassword = JcifsNgTool.getProperty(mFileUrl,"Password");
        pluginType = JcifsNgTool.getProperty(mFileUrl,"PluginType");
        String portTemp = JcifsNgTool.getProperty(mFileUrl,"Port");
        if(TextUtils.isEmpty(portTemp) == false){
            port = portTemp;
        }

        url = SmbUtils.getRealSmbPath(url);

        if(url.startsWith(SMB_START)){
            url = url.substring(SMB_START.length());
        }

        if(url.startsWith("/")){
            url = url.substring(1);
        }

        boolean onlyIP = false;
        int index0 = url.indexOf("/");
        if(index0 == -1){
            onlyIP = true;
            mIpAddress = url;
        }else{
            mIpAddress = url.substring(0,index0);
            url = url.substring(index0+1);
        }

        int index1 = url.indexOf("/");
        if(index1 == -1){
            if(!onlyIP){
                mDiskShareName = url;
            }else if(TextUtils.isEmpty(mDiskShareName)){
                if(mSmbDevice != null && ! TextUtils.isEmpty(mSmbDevice.mPath)){
                    mDiskShareName = mSmbDevice.mPath;
                }
            }
        }else{
            mDiskShareName = url.substring(0,index1);
            mFileName = url.substring(index1+1);
        }
    }

    public boolean isRootPath(){
        String urlTemp = SmbUtils.getRealSmbPath(mFileUrl);
        return urlTemp.equals(SmbjFileUrlProcessor.getRootPath(mSmbDevice));
    }

    public void printInfo(){
        System.out.println("#########################################");
        System.out.println("# fileUrl  = " + mFileUrl);
        System.out.println("# ip       = " + mIpAddress);
        System.out.println("# disShare = " + mDiskShareName);
        System.out.println("# fileName = " + mFileName);
        System.out.println("#########################################");
    }

    /**
     * Empty, null or non-numeric port text gives 445.
     */
    public int getPort() {
        if(TextUtils.isEmpty(port)){
            return 445;
        }else {
            try {
                int iPort = Integer.parseInt(port);
                return iPort;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return 445;
        }
    }

    /**
     * Decodes the raw property value as UTF-8 URL text; if decoding throws, the raw value is
     * returned.
     */
    public String getUserName() {
        try {
            return URLDecoder.decode(mUserName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserName;
    }

    /**
     * Same decoding as getUserName.
     */
    public String getPassword() {
        try {
            return URLDecoder.decode(mPassword, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPassword;
    }

    @Override
    public String toString() {
        return "SmbjFileUrlProcesser{" +
                "mFileUrl='" + mFileUrl + '\'' +
                ", mSmbDevice=" + mSmbDevice +
                ", mIpAddress='" + mIpAddress + '\'' +
                ", mDiskShareName='" + mDiskShareName + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mDomain='" + mDomain + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", port='" + port + '\'' +
                '}';
    }

    public String getParentPath() {
        String urlTemp = SmbUtils.getRealSmbPath(mFileUrl);

        String stripped = urlTemp;
        if(stripped.startsWith("[common]")){
            stripped = stripped.substring(8);
        }

        if(stripped.startsWith(SMB_START)){
            stripped.substring(SMB_START.length());
        }

        // The parent is taken from the full path, prefixes included
        int lastIndexOf = urlTemp.lastIndexOf("/");
        if(lastIndexOf != -1){
            urlTemp = urlTemp.substring(0,lastIndexOf);
        }
        return urlTemp;
    }

    public static String getRootPath(SmbDevice smbDevice) {
        if(smbDevice != null){
            String str = "smb://" + smbDevice.mIpAddress;
            if(TextUtils.isEmpty(smbDevice.mPath) == false){
                str += "/" + smbDevice.mPath;
            }
            return str;
        }

        return "";
    }
    public static boolean isRightIP(String str) {
        String[] arr = str.split("\\.");
        if (arr.length != 4) {
            return false;
        }
        try {
            int ip1 = Integer.parseInt(arr[0]);
            int ip2 = Integer.parseInt(arr[1]);
            int ip3 = Integer.parseInt(arr[2]);
            int ip4 = Integer.parseInt(arr[3]);

            return ip1 >= 0 && ip1 <= 255 && ip2 >= 0 && ip2 <= 255 && ip3 >= 0 && ip3 <= 255 && ip4 >= 0 && ip4 <= 255;
        } catch (NumberFormatException e) {
            // 处理转换错误
            return false;
        }
    }

    /**
     * Dotted IPv4 text is returned as it is; otherwise the resolver's address text is returned. If
     * the lookup fails, the input comes back unchanged, so the result may still be a name. The
     * lookup can block on the network.
     */
    public static String getIpFromHostname(String hostname) {
        if (isRightIP(hostname)) {
            return hostname;
        }

        try {
            // Resolve the host name through the platform's resolver
            return InetAddress.getByName(hostname).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostname;
    }
}
