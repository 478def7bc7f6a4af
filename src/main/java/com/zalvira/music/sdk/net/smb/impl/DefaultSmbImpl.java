/*
 * Opens SMB files for reading through smbj, keeping one authenticated session per server IP in a
 * concurrent map so later opens to the same server reuse it. open() goes to openImpl, which gets a
 * session from getSession, either cached or from a fresh connect and authenticate. It then
 * connects the share, checks that the file exists, opens it for random access, and packs file,
 * stream, size, name and session into a SmbSessionFileV2. Failures tear down every cached session
 * and the shared client through release(), and the client is recreated on the next connect.
 * openImpl and getSession both retry by calling themselves with retryCount minus one.
 */
package com.zalvira.music.sdk.net.smb.impl;

import com.zalvira.music.sdk.net.smb.SmbSessionFileManager;
import com.zalvira.music.sdk.net.smb.SmbjRandomAccessInputStream2;
import com.zalvira.music.sdk.util.LogPlus;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.fileinformation.FileStandardInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smb.SMBPacket;
import com.hierynomus.smb.SMBPacketData;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.transport.TransportLayerFactory;
import com.hierynomus.smbj.transport.tcp.direct.DirectTcpTransportFactory;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DefaultSmbImpl implements SmbSessionFileManager.ISmb {
    private SmbConfig smbConfig ;
    /**
     * Keyed by serverIp. A value may already be marked closed, which getSession treats as a cache
     * miss.
     */
    private Map<String, SmbSessionFileManager.SmbSessionV2> sessionMap;
    private SMBClient smbClient;
    private String lastUri;
    private TransportLayerFactory<SMBPacketData<?>, SMBPacket<?, ?>>DEFAULT_TRANSPORT_LAYER_FACTORY =
            new DirectTcpTransportFactory<>();
    public DefaultSmbImpl(){
        // Timeouts of 2 s general, 5 s socket and 10 s read, with 10 * 1024 * 1024 = 10485760-byte
        // buffers, DFS off and signing not required.
        smbConfig = SmbConfig.builder()
                .withTimeout(2, TimeUnit.SECONDS)
                .withSoTimeout(5, TimeUnit.SECONDS)
                .withReadTimeout(10, TimeUnit.SECONDS)
                .withMultiProtocolNegotiate(true)
                .withReadBufferSize(10 * 1024 * 1024)
                .withBufferSize(10 * 1024 * 1024)
                .withDfsEnabled(false)
                .withSigningRequired(false)
                .build();
        smbClient = new SMBClient(smbConfig);
        sessionMap = new ConcurrentHashMap<>();
    }
    private SmbSessionFileManager.SmbSessionV2 getSession(SmbSessionFileManager.SmbServerConfigAndResource configAndResource,int retryCount) {
        return getSession(configAndResource, retryCount, true);
    }

    private SmbSessionFileManager.SmbSessionFileV2 openImpl(SmbSessionFileManager.SmbServerConfigAndResource configAndResource ,int retryCount) throws Exception {
        // With retryCount 2 and a server that never answers, getSession(2) tries the connect twice
        // and openImpl(1) tries once more. openImpl(0) then gets null without trying, and
        // openImpl(-1) ends here with null, so there are three attempts in all.
        if (retryCount < 0){
            release();
            return null;
        }
        lastUri = configAndResource.uri;
        try {
            SmbSessionFileManager.SmbSessionV2 smbSessionV2 = getSession(configAndResource, retryCount);
            // A missing or stale session costs one retry level. release() also drops every other
            // cached session and the client.
            if (smbSessionV2 == null || smbSessionV2.isClosed()){
                release();
                return openImpl(configAndResource,retryCount - 1);
            }
            Session session = (Session) smbSessionV2.getSession();
            if (!session.getConnection().isConnected()){
                release();
                return openImpl(configAndResource,retryCount - 1);
            }
            DiskShare diskShare =  (DiskShare) session.connectShare(configAndResource.diskShare);
            // This exception goes to the catch below, which releases and rethrows without a retry.
            if (!diskShare.isConnected()){
                throw new Exception("!diskShare.isConnected()");
            }
            // A missing file returns null without release, so the cached session stays usable.
            if (!diskShare.fileExists(configAndResource.fileName)){
                return null;
            }
            Set<SMB2CreateOptions> smbCreateOption = new HashSet<>();
            smbCreateOption.add(SMB2CreateOptions.FILE_RANDOM_ACCESS);
            com.hierynomus.smbj.share.File file = diskShare.openFile(configAndResource.fileName,
                    EnumSet.of(AccessMask.FILE_READ_DATA),
                    null, SMB2ShareAccess.ALL,
                    SMB2CreateDisposition.FILE_OPEN, smbCreateOption);
            // End of file is the size in bytes, used both as the stream's bound and as the
            // reported length.
            FileStandardInformation fileInformation = file.getFileInformation(FileStandardInformation.class);
            SmbSessionFileManager.SmbSessionFileV2 fileV2 = new SmbSessionFileManager.SmbSessionFileV2();
            fileV2.setFile(file);
            SmbjRandomAccessInputStream2 inputStream = new SmbjRandomAccessInputStream2(
                    fileInformation.getEndOfFile(),file
            );
            fileV2.setInputStream(inputStream);
            fileV2.setLength(fileInformation.getEndOfFile());
            fileV2.setName(
                    configAndResource.fileName.substring(configAndResource.fileName.lastIndexOf("/")+1)
            );
            fileV2.setSourceUri(configAndResource.uri);
            fileV2.setSessionV2(smbSessionV2);
            return fileV2;
        }catch (Exception e){
            LogPlus.e("err:" + LogPlus.getStackTraceInfo(e));
            release();
            throw e;
        }
    }

    /**
     * If session.close() throws, the entry is still removed but not marked closed. An entry that
     * is already closed returns early and stays in the map.
     */
    private void removeSession(String ip) {
        SmbSessionFileManager.SmbSessionV2 smbSessionV2 = sessionMap.get(ip);
        if (smbSessionV2 == null || smbSessionV2.isClosed()){
            return;
        }
        Session session = (Session) smbSessionV2.getSession();
        try {
            session.close();
            smbSessionV2.setClosed(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sessionMap.remove(ip);
    }

    @Override
    public void close() {
        closeAllSessions();
    }

    public void closeAllSessions() {
        // Iterating a ConcurrentHashMap's values does not throw ConcurrentModificationException.
        // Each session is marked closed even when its close failed, so holders of the SmbSessionV2
        // see it as closed.
        for (SmbSessionFileManager.SmbSessionV2 session : sessionMap.values()){
            if (session.isClosed()){
                continue;
            }
            try {
                Object value = session.getSession();
                if (value instanceof Session) {
                    ((Session)value).close();
                }
            }catch (Throwable e){
                LogPlus.e("err:" + LogPlus.getStackTraceInfo(e));
            }
            session.setClosed(true);
        }
        sessionMap.clear();
    }

    @Override
    public SmbSessionFileManager.SmbSessionFileV2 open(SmbSessionFileManager.SmbServerConfigAndResource configAndResource,int retryCount) throws Exception {
        return openImpl(configAndResource,retryCount);
    }

    @Override
    public void release() {
        closeAllSessions();
        if (smbClient != null){
            try {
                smbClient.close();
            }catch (Exception e){
                LogPlus.e("err:" + LogPlus.getStackTraceInfo(e));
            }
        }
        // With smbClient null, the next getSession builds a new SMBClient from smbConfig.
        smbClient = null;
    }

    private SmbSessionFileManager.SmbSessionV2 getSession(SmbSessionFileManager.SmbServerConfigAndResource configAndResource, int retryCount,boolean fromCache) {
        // This returns before the cache check, so retryCount 0 never reuses a cached session.
        if (retryCount <= 0){
            return null;
        }
        Connection connection = null;
        if (fromCache) {
            SmbSessionFileManager.SmbSessionV2 smbSessionV2 = sessionMap.get(configAndResource.serverIp);
            if(smbSessionV2 != null && !smbSessionV2.isClosed()) {
                if (smbSessionV2.getSession() instanceof Session) {
                    Session session = (Session) smbSessionV2.getSession();
                    long sessionId = session.getSessionId();
                }
                return smbSessionV2;
            }
        }
        // A null password fails here, outside the try, so the exception goes straight to
        // openImpl's catch instead of being retried.
        AuthenticationContext authenticationContext = new AuthenticationContext(configAndResource.serverUserName,
                configAndResource.serverPassword.toCharArray(),
                configAndResource.domain);
        try {
            if (smbClient == null) {
                smbClient = new SMBClient(smbConfig);
            }
            // A non-numeric serverPort throws NumberFormatException, which the catch counts as one
            // failed attempt.
            connection = smbClient.connect(configAndResource.serverIp, Integer.parseInt(configAndResource.serverPort));
            Session session = connection.authenticate(authenticationContext);
            SmbSessionFileManager.SmbSessionV2 smbSessionV2 = new SmbSessionFileManager.SmbSessionV2(session);
            sessionMap.put(configAndResource.serverIp,smbSessionV2);
            return smbSessionV2;
        }catch (Exception e){
            LogPlus.e("err:" + LogPlus.getStackTraceInfo(e));
            if (connection != null){
                try {
                    // This closes a connection that was made but failed to authenticate; errors
                    // while closing it are only printed.
                    connection.close(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // release() also clears the map, so the retry with fromCache true finds no cached
            // session and connects again.
            release();
        return getSession(configAndResource, retryCount - 1, fromCache);
        }
    }
}
