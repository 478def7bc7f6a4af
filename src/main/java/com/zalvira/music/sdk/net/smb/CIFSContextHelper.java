/*
 * Hands out jcifs-ng contexts for reading SMB files through one lazily created instance. Empty
 * credentials give a new anonymous context on each call. Otherwise the context from JcifsNgTool is
 * kept in a static field, which getReadCIFSContextInCache returns later.
 */
package com.zalvira.music.sdk.net.smb;

import android.text.TextUtils;

import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.AbstractCIFSContext;
import jcifs.context.BaseContext;

/**
 * 描述：单例缓存CIFSContext类
 */
public class CIFSContextHelper {
    private static CIFSContextHelper mInstance;
    private static CIFSContext mReadCIFSContext;
    private static String mUserName;
    private static String mPassword;

    public static CIFSContextHelper getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (mInstance == null) {
            mInstance = new CIFSContextHelper();
        }
        return mInstance;
    }

    public CIFSContext getReadCIFSContext(String url, String username, String password) {
        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
            Properties prop = new Properties();
            prop.put("jcifs.smb.client.ipcSigningEnforced", "false");
            prop.put("jcifs.smb.client.useExtendedSecurity", "false");
            // If building the configuration throws CIFSException, the stack trace is printed and
            // null is returned, so callers must handle a null result.
            try {
                AbstractCIFSContext context = new BaseContext(new PropertyConfiguration(prop));
                return context.withAnonymousCredentials();
            } catch (CIFSException eE) {
                eE.printStackTrace();
            }
            return null;
        }
        if (mUserName == null || mPassword == null || !mUserName.equals(username) || !mPassword.equals(password)) {
            mUserName = username;
            mPassword = password;
        }
        // Every call with credentials builds a new context and overwrites the cached one, whether
        // or not the name and password changed.
        mReadCIFSContext = JcifsNgTool.getReadFileCIFSContext(url, username, password);
        return mReadCIFSContext;
    }

    public CIFSContext getReadCIFSContextInCache() {
        return mReadCIFSContext;
    }
}
