package com.zalvira.music.sdk.net.smb;

import android.net.Uri;

import com.zalvira.music.sdk.net.smb.impl.DefaultSmbImpl;
import com.zalvira.music.sdk.net.smb.impl.JcifsImpl;
import com.zalvira.music.sdk.net.smb.impl.JcifsNgImpl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Opens SMB files for the local HTTP file server. One ISmb per plugin type is kept, so the smbj
 * implementation's sessions are reused from one request to the next.
 */
public class SmbSessionFileManager {

    private static final Map<String, ISmb> smbImpls = new HashMap<>();

    public interface ISmb {
        SmbSessionFileV2 open(SmbServerConfigAndResource configAndResource, int retryCount) throws Exception;

        void close();

        void release();
    }

    public static class SmbSessionV2 {
        private final Object session;
        private boolean closed;

        public SmbSessionV2(Object session) {
            this.session = session;
        }

        public boolean isClosed() {
            return closed;
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public Object getSession() {
            return session;
        }
    }

    public static class SmbSessionFileV2 {
        private Object file;
        private InputStream inputStream;
        private long length;
        private String name;
        private String sourceUri;
        private SmbSessionV2 sessionV2;

        public void setFile(Object file) {
            this.file = file;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public void setLength(long length) {
            this.length = length;
        }

        public long getLength() {
            return length;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSourceUri(String sourceUri) {
            this.sourceUri = sourceUri;
        }

        public void setSessionV2(SmbSessionV2 sessionV2) {
            this.sessionV2 = sessionV2;
        }

        /**
         * Closes the stream and the file handle; the session stays open for the next file.
         */
        public void close() throws Exception {
            inputStream.close();
            if (file instanceof AutoCloseable) {
                ((AutoCloseable) file).close();
            }
        }
    }

    public static class SmbServerConfigAndResource {
        public String uri;
        public String serverIp;
        public String serverPort;
        public String serverUserName;
        public String serverPassword;
        public String domain;
        public String diskShare;
        public String fileName;
    }

    /**
     * Opens the file an smb:// URL with bracket properties names, through the implementation
     * that its "PluginType" picks (smbj when it names none). Returns null for a missing file.
     */
    public static synchronized SmbSessionFileV2 open(String url) throws Exception {
        SmbjFileUrlProcessor processor = new SmbjFileUrlProcessor(url, null);
        SmbServerConfigAndResource configAndResource = new SmbServerConfigAndResource();
        // jcifs-ng takes the port in the host part; jcifs 1.3 also takes the credentials there.
        String hostAndPort = processor.mIpAddress + ":" + processor.getPort();
        configAndResource.uri = url.replaceFirst(Pattern.quote(SmbjFileUrlProcessor.SMB_START + processor.mIpAddress), SmbjFileUrlProcessor.SMB_START + hostAndPort);
        configAndResource.serverIp = SmbjFileUrlProcessor.getIpFromHostname(processor.mIpAddress);
        configAndResource.serverPort = String.valueOf(processor.getPort());
        configAndResource.serverUserName = processor.getUserName() == null ? "" : processor.getUserName();
        configAndResource.serverPassword = processor.getPassword() == null ? "" : processor.getPassword();
        configAndResource.domain = processor.mDomain;
        configAndResource.diskShare = processor.mDiskShareName;
        configAndResource.fileName = processor.mFileName;
        String type = processor.pluginType == null ? SmbjRpcStream.TYPE : processor.pluginType;
        if (JcifsStream.TYPE.equals(type)) {
            String userInfo = configAndResource.serverUserName.isEmpty() ? "" : (configAndResource.domain == null ? "" : Uri.encode(configAndResource.domain) + ";")
                    + Uri.encode(configAndResource.serverUserName) + ":" + Uri.encode(configAndResource.serverPassword) + "@";
            configAndResource.uri = SmbjFileUrlProcessor.SMB_START + userInfo + hostAndPort + "/" + processor.mDiskShareName + "/" + processor.mFileName;
        }
        ISmb smb = smbImpls.get(type);
        if (smb == null) {
            smb = JcifsNgStream.TYPE.equals(type) ? new JcifsNgImpl()
                    : JcifsStream.TYPE.equals(type) ? new JcifsImpl() : new DefaultSmbImpl();
            smbImpls.put(type, smb);
        }
        try {
            return smb.open(configAndResource, 2);
        } catch (Exception e) {
            // smbj logs a session off once it idles past the socket timeout, while its connection
            // still reads as connected. The failed open released everything: try once afresh.
            return smb.open(configAndResource, 2);
        }
    }
}
