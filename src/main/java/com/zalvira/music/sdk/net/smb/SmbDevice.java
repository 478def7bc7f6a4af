/*
 * Holds one SMB server's display name, address, account, password, domain, share path, port and
 * id. It converts to and from a JSON string: toString writes every field, and toSmbDevice reads it
 * back and marks the result saved. equals and hashCode use the display name alone, while the
 * two-argument equals can also compare address and domain.
 */
package com.zalvira.music.sdk.net.smb;

import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Smb设备
 * @param ipName 显示名称
 * @param ipAddress IP地址
 * @param usrAccount 用户名称
 * @param usrPassword 用户密码
 * @param autoLogin 是否自动登录
 */
public class SmbDevice {

    private static final String IP_NAME = "ip_name";
    private static final String IP_ADDRESS = "ip_address";
    private static final String USR_ACCOUNT = "usr_account";
    private static final String USR_PASSWORD = "usr_password";
    private static final String IS_AUTO_LOGIN = "is_auto_login";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";
    private static final String PORT = "port";
    private static final String ID = "id";
    /** 显示名称 **/
    public String mIpName = "";
    /** IP地址 **/
    public String mIpAddress = "";
    /** 用户名称 **/
    public String mUsrAccount = "";
    /** 用户密码 **/
    public String mUsrPassword = "";
    /** 是否自动登录 **/
    public boolean mAutoLogin = false;

    /** 共享路径 */
    public  String mPath;
    /**域的名字 可以不填写*/
    public String mDomain="";

    /**是否保存配置*/
    public boolean isSave = false;

    public String port;

    public long id =0;

    public SmbDevice(String ipName, String ipAddress, String usrAccount, String usrPassword, boolean autoLogin, String domain, String port,long id) {
        mIpName = ipName;
        mIpAddress = ipAddress;
        mUsrAccount = usrAccount;
        mUsrPassword = usrPassword;
        mAutoLogin = autoLogin;
        mDomain = domain;
        // This constructor always leaves the share path unset; the other one takes it as an
        // argument.
        this.mPath = null;
        this.port = port;
        this.id = id;
    }

    public SmbDevice(String ipName, String ipAddress, String usrAccount, String usrPassword, boolean autoLogin, String domain, String path, String port,long id) {
        mIpName = ipName;
        mIpAddress = ipAddress;
        mUsrAccount = usrAccount;
        mUsrPassword = usrPassword;
        mAutoLogin = autoLogin;
        mDomain = domain;
        mPath = path;
        this.port = port;
        this.id = id;
    }

    /**
     * Fields keep their initial values: empty strings, null path and port, id 0 and both flags
     * false.
     */
    public SmbDevice() {

    }

    public static SmbDevice toSmbDevice(String content) {
        SmbDevice device = new SmbDevice();
        JSONObject jb = null;
        try {
            jb = new JSONObject(content);
            device.mIpName = jb.getString(IP_NAME);
            device.mIpAddress = jb.getString(IP_ADDRESS);
            device.mUsrAccount = jb.getString(USR_ACCOUNT);
            device.mUsrPassword = jb.getString(USR_PASSWORD);
            device.mAutoLogin = jb.getBoolean(IS_AUTO_LOGIN);
            device.mDomain = jb.getString(DOMAIN);
            // path, port and id are optional keys, and when one is absent its field keeps the
            // default.
            if (jb.has(PATH)){
                device.mPath = jb.getString(PATH);
            }
            if (jb.has(PORT)){
                device.port = jb.getString(PORT);
            }
            if (jb.has(ID)){
                device.id = jb.getLong(ID);
            }
            // isSave is set last, so a string that lacks a required key such as ip_address gives a
            // partly filled device with isSave still false.
            device.isSave = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;
    }

    public void copy(SmbDevice device){
        this.mIpName = device.mIpName;
        this.mIpAddress = device.mIpAddress;
        this.mUsrAccount = device.mUsrAccount;
        this.mUsrPassword = device.mUsrPassword;
        this.mAutoLogin = device.mAutoLogin;
        this.mDomain = device.mDomain;
        this.mPath = device.mPath;
        this.port = device.port;
        this.id = device.id;
    }

    /**
     * Example: two devices with the same name but different addresses are equal when isSearch is
     * true and unequal when it is false. The argument's name, address and domain must be non-null,
     * because equals is called on them.
     */
    public boolean equals(SmbDevice smbDevice,boolean isSearch){
        boolean isEquals = false;
        if (smbDevice.mIpName.equals(this.mIpName)){
            if (isSearch){//如果是通过搜索来比较对象
                return true;
            }else{
                if (smbDevice.mIpAddress.equals(this.mIpAddress) && smbDevice.mDomain.equals(this.mDomain)){
                    return true;
                }
            }
        }
        return isEquals;
    }

    /**
     * Only mIpName is compared, which matches hashCode, so devices with the same name count as one
     * in hash sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SmbDevice that = (SmbDevice) o;
        return Objects.equals(mIpName, that.mIpName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mIpName);
    }

    public boolean isAnonymous(){
        // A device is anonymous when either the account or the password is null or empty.
        if (TextUtils.isEmpty(mUsrAccount) || TextUtils.isEmpty(mUsrPassword)){
            return true;
        }
        return false;
    }


    public boolean isShowDialog(){
        // True only for a saved device that does not auto-login and has a non-empty account and
        // password.
        if (isSave == true && mAutoLogin != true && mUsrAccount != null && !mUsrAccount.equals("") && mUsrPassword != null && !mUsrPassword.equals("") ){
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        JSONObject jb = new JSONObject();
        try {
            jb.put(IP_NAME, mIpName);
            jb.put(IP_ADDRESS, mIpAddress);
            jb.put(USR_ACCOUNT, mUsrAccount);
            jb.put(USR_PASSWORD, mUsrPassword);
            jb.put(IS_AUTO_LOGIN, mAutoLogin);
            jb.put(DOMAIN, mDomain);
            // JSONObject.put drops a key whose value is null, so a null path or port is left out
            // of the string and toSmbDevice's has checks skip it.
            jb.put(PATH, mPath);
            jb.put(PORT, port);
            jb.put(ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
