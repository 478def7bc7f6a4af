package com.zalvira.music.sdk.net.smb;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import l.h.h1;
import l.h.i1;
import l.h.o1;

public class JcifsStream implements SmbUtils.ISmbStream{
    public static final java.lang.String TYPE = "type_smb_plugin_jcifs";
    private java.lang.String mHasCredentialFileUrl;
    private o1 mSmbRandomAccessFile;

    public JcifsStream(java.lang.String path) {
        mHasCredentialFileUrl = path;
    }

    @Override
    public int prepare() {
        try {
            i1 smbFile = new i1(SmbUtils.getRealSmbPath(mHasCredentialFileUrl));
            mSmbRandomAccessFile = new o1(smbFile, "r");
            return 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return -2;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -3;
        } catch (h1 e) {
            e.printStackTrace();
            return -4;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return -5;
        }
    }

    @Override
    public long getFilePointer() throws Exception {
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
