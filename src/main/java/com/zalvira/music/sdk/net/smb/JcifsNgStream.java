/*
 * Reads a remote SMB file through jcifs-ng as a random-access stream. prepare must succeed first:
 * it takes the user name and password from the path, opens the file read-only and returns a status
 * code. The read, seek, position and length methods then delegate to that open file.
 */
package com.zalvira.music.sdk.net.smb;

import java.net.MalformedURLException;

import jcifs.CIFSContext;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

public class JcifsNgStream implements SmbUtils.ISmbStream {
    public static final java.lang.String TYPE = "type_smb_plugin_jcifs_ng";
    private java.lang.String mHasCredentialFileUrl;
    private SmbRandomAccessFile mSmbRandomAccessFile;
    private CIFSContext mReadCIFSContext;
    private java.lang.String mUserName;
    private java.lang.String mPassword;

    public JcifsNgStream(java.lang.String path) {
        mHasCredentialFileUrl = path;
    }

    /**
     * Returns null when either credential is missing. A new context is built only when the
     * credentials differ from the last ones seen or no context is held yet.
     */
    private CIFSContext getReadCIFSContext(java.lang.String path) {
        java.lang.String username = JcifsNgTool.getProperty(path, "UserName");
        java.lang.String password = JcifsNgTool.getProperty(path, "Password");
        if (username == null || password == null) {
            return null;
        }
        boolean recreateContext = false;
        if (mUserName == null || mPassword == null || !mUserName.equals(username) || !mPassword.equals(password)) {
            recreateContext = true;
            mUserName = username;
            mPassword = password;
        }
        if (recreateContext || mReadCIFSContext == null) {
            mReadCIFSContext = JcifsNgTool.getReadFileCIFSContext(username, password);
        }
        return mReadCIFSContext;
    }

    @Override
    public int prepare() {
        try {
            CIFSContext readCIFSContext = getReadCIFSContext(mHasCredentialFileUrl);
            // The stored path goes through SmbUtils.getRealSmbPath before the SmbFile is built
            // with the context above.
            SmbFile smbFile = new SmbFile(SmbUtils.getRealSmbPath(mHasCredentialFileUrl), readCIFSContext);
            mSmbRandomAccessFile = new SmbRandomAccessFile(smbFile, "r");
            // Status codes: 0 means opened, -2 a malformed URL, -3 a NullPointerException and -4
            // an SmbException.
            return 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return -2;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -3;
        } catch (SmbException e) {
            e.printStackTrace();
            return -4;
        }
    }

    @Override
    public long getFilePointer() {
        // Before a successful prepare the file field is null, so this method and the other
        // delegating methods throw NullPointerException.
        return mSmbRandomAccessFile.getFilePointer();
    }

    @Override
    public int read(byte[] bMuc, int i, int iByteCount) throws Exception {
        return mSmbRandomAccessFile.read(bMuc, i, iByteCount);
    }

    @Override
    public void seek(long l) {
        mSmbRandomAccessFile.seek(l);
    }

    @Override
    public void close() throws Exception {
        mSmbRandomAccessFile.close();
    }

    @Override
    public long length() throws Exception {
        return mSmbRandomAccessFile.length();
    }
}
