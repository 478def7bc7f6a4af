package com.zalvira.music.sdk.net.smb;

import com.zalvira.music.sdk.util.LogPlus;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;

/**
 * Helpers for SMB URLs that carry properties in brackets, as in
 * smb://host[Domain=..;UserName=..;Password=..;PluginType=..;Port=..]/share/path.
 */
public class JcifsNgTool {

    /**
     * Returns the property's value, or null when the URL has no such property.
     */
    public static String getProperty(String url, String key) {
        int start = url.indexOf('[');
        int end = url.indexOf(']', start);
        if (start < 0 || end < 0) {
            return null;
        }
        for (String pair : url.substring(start + 1, end).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    /**
     * Drops the property, and the brackets once no property is left in them.
     */
    public static String removeProperty(String url, String key) {
        int start = url.indexOf('[');
        int end = url.indexOf(']', start);
        if (start < 0 || end < 0) {
            return url;
        }
        List<String> kept = new ArrayList<>();
        for (String pair : url.substring(start + 1, end).split(";")) {
            if (!pair.isEmpty() && !pair.startsWith(key + "=")) {
                kept.add(pair);
            }
        }
        String properties = kept.isEmpty() ? "" : "[" + String.join(";", kept) + "]";
        return url.substring(0, start) + properties + url.substring(end + 1);
    }

    /**
     * As getReadFileCIFSContext(userName, password), in the domain the URL's "Domain" names.
     */
    public static CIFSContext getReadFileCIFSContext(String url, String userName, String password) {
        return createContext(getProperty(url, "Domain"), userName, password);
    }

    public static CIFSContext getReadFileCIFSContext(String userName, String password) {
        return createContext(null, userName, password);
    }

    /**
     * Same settings as CIFSContextHelper's anonymous context, with these credentials; null when
     * the configuration fails.
     */
    private static CIFSContext createContext(String domain, String userName, String password) {
        Properties prop = new Properties();
        prop.put("jcifs.smb.client.ipcSigningEnforced", "false");
        prop.put("jcifs.smb.client.useExtendedSecurity", "false");
        try {
            return new BaseContext(new PropertyConfiguration(prop))
                    .withCredentials(new NtlmPasswordAuthenticator(domain, userName, password));
        } catch (CIFSException e) {
            LogPlus.e("err->" + LogPlus.getStackTraceInfo(e));
            return null;
        }
    }
}
