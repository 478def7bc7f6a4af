/*
 * Gives the same read-only random-access stream as the jcifs-ng variant but uses the jcifs13
 * library with no explicit context: the SmbFile gets only the path from SmbUtils.getRealSmbPath.
 * prepare must return 0 before the delegating methods are used.
 */
package com.zalvira.music.sdk.net.smb;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs13.smb.SmbException;
import jcifs13.smb.SmbFile;
import jcifs13.smb.SmbRandomAccessFile;

public class JcifsStream implements SmbUtils.ISmbStream{
    public static final java.lang.String TYPE = "type_smb_plugin_jcifs";
    private java.lang.String mHasCredentialFileUrl;
    private SmbRandomAccessFile mSmbRandomAccessFile;

    public JcifsStream(java.lang.String path) {
        mHasCredentialFileUrl = path;
    }

    @Override
    public int prepare() {
        try {
            SmbFile smbFile = new SmbFile(SmbUtils.getRealSmbPath(mHasCredentialFileUrl));
            mSmbRandomAccessFile = new SmbRandomAccessFile(smbFile, "r");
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
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return -5;
        }
    }

    @Override
    public long getFilePointer() throws Exception {
        // Without a successful prepare the file field is null, and each delegating method throws
        // NullPointerException.
        return mSmbRandomAccessFile.getFilePointer();
    }

    @Override
    public int read(byte[] bMuc, int i, int iByteCount) throws Exception {
        return mSmbRandomAccessFile.read(bMuc, i, iByteCount);
    }

    @Override
    public void seek(long l) throws Exception {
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
