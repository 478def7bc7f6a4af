/*
 * Loopback HTTP server that streams SMB files to the local player. The lazily started singleton
 * binds to a system-chosen port. Each GET on one of the two prefixes opens the file named by the
 * "path" parameter and parses an optional single byte range. It skips the stream to the start
 * offset and answers with a fixed-length body. Once the response is built, it owns the opened file
 * and closes it when the body stream is closed after sending.
 */
package com.zalvira.music.sdk.net.http.server.nano;

import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.IHTTPSession;
import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.NanoHTTPD;
import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.response.Response;
import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.response.Status;
import com.zalvira.music.sdk.net.smb.SmbSessionFileManager;
import com.zalvira.music.sdk.util.LogPlus;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Local HTTP server on 127.0.0.1 that streams SMB files to the player: a GET of
 * "<proxy prefix>?path=smb://..." (or the ISO prefix, for .iso files) answers with the file's
 * bytes, honouring a "Range: bytes=" header. It starts on the first getPort().
 */
public class FileServer extends NanoHTTPD {

    /**
     * A request URI must equal one of these exactly; the file itself travels in the query, not in
     * the path.
     */
    private static final String PROXY_PREFIX = "/smb";
    private static final String PROXY_ISO_PREFIX = "/smb/iso";
    private static final String MIME_TYPE = "application/octet-stream";
    private static FileServer sInstance;

    private FileServer() {
        super("127.0.0.1", 0);
    }

    /**
     * -1 when the server could not start.
     */
    public static synchronized int getPort() {
        // Synchronized, so concurrent first callers share one server; a failed start leaves
        // sInstance null, and the next call tries again.
        if (sInstance == null) {
            FileServer server = new FileServer();
            try {
                server.start();
            } catch (IOException e) {
                LogPlus.e("FileServer start err->" + LogPlus.getStackTraceInfo(e));
                return -1;
            }
            sInstance = server;
        }
        return sInstance.getListeningPort();
    }

    public static String getProxyPrefix() {
        return PROXY_PREFIX;
    }

    public static String getProxyIsoPrefix() {
        return PROXY_ISO_PREFIX;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getParameters().get("path");
        // A request without a path parameter, or with any other URI, gets 400 before any file is
        // opened.
        if (path == null || !(PROXY_PREFIX.equals(session.getUri()) || PROXY_ISO_PREFIX.equals(session.getUri()))) {
            return Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "expected " + PROXY_PREFIX + "?path=smb://...");
        }
        final SmbSessionFileManager.SmbSessionFileV2 file;
        try {
            // An exception while opening becomes a 500 carrying the exception text, and a null
            // file becomes a 404.
            file = SmbSessionFileManager.open(path);
        } catch (Exception e) {
            LogPlus.e("FileServer open err->" + LogPlus.getStackTraceInfo(e));
            return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
        if (file == null) {
            return Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "not found");
        }
        long length = file.getLength();
        long start = 0;
        // By default the whole file is sent, start 0 to length-1; a zero-length file gives end -1,
        // so it falls into the 416 branch below.
        long end = length - 1;
        String range = session.getHeaders().get("range");
        // Requires "bytes=" and a '-' after the first character; otherwise the full file is sent
        // with 200.
        boolean partial = range != null && range.startsWith("bytes=") && range.indexOf('-') > 0;
        if (partial) {
            // Offset 6 skips "bytes=".
            String first = range.substring(6, range.indexOf('-')).trim();
            String last = range.substring(range.indexOf('-') + 1).trim();
            try {
                if (first.isEmpty()) {
                    // Suffix range: for length 1000, "bytes=-200" gives start 800 and end stays
                    // 999.
                    start = Math.max(0, length - Long.parseLong(last));
                } else {
                    start = Long.parseLong(first);
                    // "bytes=100-" gives 100..999, and "bytes=100-5000" is clamped to end 999.
                    end = last.isEmpty() ? end : Math.min(end, Long.parseLong(last));
                }
            } catch (NumberFormatException e) {
                // An unparsable value, such as a multi-range list, forces start past end so the
                // reply is 416.
                start = length;
            }
        }
        try {
            // No stream owns the file on this path, so it is closed here before answering.
            if (start > end) {
                file.close();
                Response response = Response.newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                response.addHeader("Content-Range", "bytes */" + length);
                return response;
            }
            // Ties the file's lifetime to the body stream: Response.send closes the stream in its
            // finally, which closes the SMB file.
            InputStream in = new FilterInputStream(file.getInputStream()) {
                @Override
                public void close() throws IOException {
                    try {
                        file.close();
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            };
            // skip may move fewer bytes than asked, so it loops; a step of zero or less means the
            // stream cannot reach start.
            for (long skipped = 0; skipped < start; ) {
                long step = in.skip(start - skipped);
                if (step <= 0) {
                    throw new IOException("could not skip to " + start);
                }
                skipped += step;
            }
            // Body length is inclusive: 800..999 sends 200 bytes.
            Response response = Response.newFixedLengthResponse(partial ? Status.PARTIAL_CONTENT : Status.OK, MIME_TYPE, in, end - start + 1);
            response.addHeader("Accept-Ranges", "bytes");
            if (partial) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            return response;
        } catch (Exception e) {
            LogPlus.e("FileServer read err->" + LogPlus.getStackTraceInfo(e));
            // Before the response exists the file is still owned here, so it is closed on failure.
            try {
                file.close();
            } catch (Exception ignored) {
            }
            return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }
}
