/*
 * Opens an SMB file for reading through jcifs13's SmbFile, building a new SmbFile from the full
 * uri on each call. It returns the file's name, size and stream in a SmbSessionFileV2, with the
 * SmbFile itself serving as both the file and the session.
 */
package com.zalvira.music.sdk.net.smb.impl;

import com.zalvira.music.sdk.net.smb.SmbSessionFileManager;

import jcifs13.smb.SmbFile;

/**
 * Opens the file through SmbFile from the full uri. retryCount is ignored and no sessions are kept, so
 * close and release do nothing.
 */
public class JcifsImpl implements SmbSessionFileManager.ISmb {

    private SmbSessionFileManager.SmbSessionFileV2 openImpl(SmbSessionFileManager.SmbServerConfigAndResource configAndResource ,int retryCount){
        try {
            SmbFile smbFile = new SmbFile(configAndResource.uri);
            // A file that does not exist yields null rather than an exception.
            if (!smbFile.exists()) {
                return null;
            }
            SmbSessionFileManager.SmbSessionFileV2 fileV2 = new SmbSessionFileManager.SmbSessionFileV2();
            fileV2.setName(smbFile.getName());
            fileV2.setLength(smbFile.getContentLength());
            fileV2.setFile(smbFile);
            fileV2.setSessionV2(new SmbSessionFileManager.SmbSessionV2(smbFile));
            fileV2.setSourceUri(configAndResource.uri);
            fileV2.setInputStream(smbFile.getInputStream());
            return fileV2;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including those from exists() or getInputStream(), is wrapped in an
            // unchecked RuntimeException that keeps the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public SmbSessionFileManager.SmbSessionFileV2 open(SmbSessionFileManager.SmbServerConfigAndResource configAndResource, int retryCount) throws Exception {
        return openImpl(configAndResource,retryCount);
    }

    @Override
    public void close() {
    }

    @Override
    public void release() {
    }
}
