/*
 * Opens one file on an SMB share through smbj and serves random-access reads from it. prepare()
 * builds a client, connects, authenticates, opens the share and the file, reads the file's size
 * through a second short-lived handle, and wraps the file in a SmbjRandomAccessInputStream2. It
 * reports failure as a negative code instead of throwing. getFilePointer, seek, length and read
 * all delegate to that stream, so prepare() must return 0 before any of them is called. close()
 * shuts the stream and then the connection, session and client.
 */
package com.zalvira.music.sdk.net.smb;

import com.zalvira.music.sdk.util.LogPlus;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.fileinformation.FileStandardInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jcifs13.smb.SmbException;

public class SmbjRpcStream implements SmbUtils.ISmbStream {
    public static final String TYPE = "type_smb_plugin_smbj_rpc";
    private Session mSession;
    private SMBClient mSMBClient;
    private Connection mConnection;
    private File mFile;
    /**
     * Full file URL with credentials; prepare() takes the share name, file path, host, port, user,
     * password and domain from it via SmbjFileUrlProcessor.
     */
    private String mHasCredentialFileUrl;
    /**
     * Create options passed to openFile. The set starts with FILE_RANDOM_ACCESS and, being public,
     * can be changed before prepare().
     */
    public Set<SMB2CreateOptions> mSmbCreateOption = new HashSet<>();
    private SmbjRandomAccessInputStream2 mRandomIs;

    public SmbjRpcStream(String fileUrl){
        mHasCredentialFileUrl = fileUrl;
        mSmbCreateOption.add(SMB2CreateOptions.FILE_RANDOM_ACCESS);
    }

    /**
     * Closes the connection, session and client in that order, nulling each field only when it was
     * closed here. Any exception is logged, not thrown, so close() and prepare()'s cleanup still
     * finish.
     */
    private void release() {
        try {
            if (mConnection != null) {
                if (mConnection.isConnected()) {
                    mConnection.close();
                    mConnection = null;
                }

            }
            if (mSession != null) {
                if (mSession.getConnection().isConnected()) {
                    mSession.close();
                    mSession = null;
                }
            }

            if (mSMBClient != null) {
                mSMBClient.close();
                mSMBClient = null;
            }
        }catch (Exception e){
            LogPlus.e("err->" + LogPlus.getStackTraceInfo(e));
        }
    }

    /**
     * Returns 0 on success. Otherwise it returns a code chosen by exception type: -2 malformed
     * URL, -3 NullPointerException, -4 SmbException, -5 unknown host, -6 SMBApiException, -1 any
     * other IOException.
     */
    @Override
    public int prepare() {
        try {
            SmbConfig config = makeSmbConfig();
            SmbjFileUrlProcessor processor = new SmbjFileUrlProcessor(mHasCredentialFileUrl, null);
            LogPlus.e("###mDiskShareName->"+processor.mDiskShareName
                    +", mFileName->"+processor.mFileName);
            mSMBClient = new SMBClient(config);
            AuthenticationContext authenticationContext = new AuthenticationContext(processor.getUserName(),
                    processor.getPassword().toCharArray(),
                    processor.mDomain);
            try {
                // A failed connect is logged here and rethrown, so it still reaches the
                // SMBApiException handler below and returns -6.
                mConnection = mSMBClient.connect(SmbjFileUrlProcessor.getIpFromHostname(processor.mIpAddress), processor.getPort());

            }catch (SMBApiException exception){
                exception.printStackTrace();
                LogPlus.e("###异常 -> " + LogPlus.getStackTraceInfo(exception));
                throw exception;
            }

            mSession = mConnection.authenticate(authenticationContext);
            DiskShare diskShare = (DiskShare) mSession.connectShare(processor.mDiskShareName);
            try {
                mFile = diskShare.openFile(processor.mFileName,
                        EnumSet.of(AccessMask.FILE_READ_DATA),
                        null, SMB2ShareAccess.ALL,
                        SMB2CreateDisposition.FILE_OPEN, mSmbCreateOption);
            }catch (Exception e1){
                e1.printStackTrace();
            }
            // Separate handle, used only to query the file size
            com.hierynomus.smbj.share.DiskEntry forGettingLength = diskShare.open(processor.mFileName,
                    EnumSet.of(AccessMask.GENERIC_READ),
                    null,
                    SMB2ShareAccess.ALL,
                    SMB2CreateDisposition.FILE_OPEN,
                    null);
            // End of file is the file size in bytes, which becomes the stream's length bound.
            FileStandardInformation fileStandardInformation =
                    forGettingLength.getFileInformation(FileStandardInformation.class);
            // The size handle is closed right away, so after a successful prepare() only mFile
            // stays open on the share.
            forGettingLength.close();
            mFile.getInputStream();
            mRandomIs = new SmbjRandomAccessInputStream2(fileStandardInformation.getEndOfFile(), mFile);
        }catch (java.net.MalformedURLException exception){
            exception.printStackTrace();
            return -2;
        }catch (java.lang.NullPointerException exception){
            exception.printStackTrace();
            return -3;
        }catch (SmbException exception){
            exception.printStackTrace();
            return -4;
        }catch (UnknownHostException exception){
            exception.printStackTrace();
            return -5;
        }catch (IOException exception){
            exception.printStackTrace();
            return -1;
        }catch (SMBApiException exception){
            exception.printStackTrace();
            LogPlus.e("###smb err->" + LogPlus.getStackTraceInfo(exception));
            return -6;
        }finally {
            // mRandomIs is set only as the last step, so it is null after any failure, caught or
            // not, and the partly built connection, session and client are released.
            if (mRandomIs == null) {
                release();
            }
        }
        return 0;
    }

    private SmbConfig makeSmbConfig() {
        return SmbConfig.builder()
                .withTimeout(180, TimeUnit.SECONDS) // Timeout sets Read, Write, and Transact timeouts
                .withSoTimeout(180, TimeUnit.SECONDS) // Socket Timeout
                .build();
    }

    @Override
    public void close() throws Exception {
        // Closes the stream before release() drops the connection, session and client. The stream
        // is skipped if prepare() never created mRandomIs.
        if (mRandomIs != null) {
            mRandomIs.close();
        }
        release();
    }

    @Override
    public long getFilePointer() throws Exception {
        // Before prepare() returns 0, mRandomIs is null, and this and the other delegating methods
        // throw NullPointerException.
        return mRandomIs.getFilePointer();
    }

    @Override
    public void seek(long position) throws Exception {
        mRandomIs.seek(position);
    }

    @Override
    public long length() throws Exception {
        return mRandomIs.length();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws Exception {

        // Offset and length are passed through unchecked, and the result is whatever the stream's
        // read returns.
        return mRandomIs.read(buffer, offset, length);
    }
}
