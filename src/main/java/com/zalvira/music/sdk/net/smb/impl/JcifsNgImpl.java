package com.zalvira.music.sdk.net.smb.impl;

import com.zalvira.music.sdk.net.smb.JcifsNgTool;
import com.zalvira.music.sdk.net.smb.SmbSessionFileManager;
import com.zalvira.music.sdk.net.smb.SmbUtils;

import jcifs.smb.SmbFile;

/**
 * Opens the file through SmbFile. retryCount is ignored and nothing is cached, so close and release do
 * nothing.
 */
public class JcifsNgImpl implements SmbSessionFileManager.ISmb {

    private SmbSessionFileManager.SmbSessionFileV2 openImpl(SmbSessionFileManager.SmbServerConfigAndResource configAndResource ,int retryCount){
        try {
            String fileUrl = configAndResource.uri;
            // Credentials are read from the uri's own "UserName" and "Password" properties. Only
            // the path from getRealSmbPath goes to SmbFile, while the unaltered uri is kept as the
            // source uri.
            String userName = JcifsNgTool.getProperty(fileUrl,"UserName");
            String password = JcifsNgTool.getProperty(fileUrl,"Password");
            String url = SmbUtils.getRealSmbPath(fileUrl);
            SmbFile smbFile = new SmbFile(url, JcifsNgTool.getReadFileCIFSContext(userName, password));
            if (!smbFile.exists()) {
                return null;
            }
            SmbSessionFileManager.SmbSessionFileV2 fileV2 = new SmbSessionFileManager.SmbSessionFileV2();

            fileV2.setName(smbFile.getName());
            fileV2.setLength(smbFile.getContentLength());
            fileV2.setFile(smbFile);
            fileV2.setSessionV2(new SmbSessionFileManager.SmbSessionV2(smbFile));
            fileV2.setSourceUri(fileUrl);
            fileV2.setInputStream(smbFile.getInputStream());
            return fileV2;
        } catch (Exception e) {
            e.printStackTrace();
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
