/*
 * Volley request that uploads a string map as a multipart form and parses the reply as a
 * JSONObject. The constructor sets the builder's browser-compatible mode and adds each map entry
 * as a UTF-8 text/plain part. getBody builds the entity, serialises it and stores it, so that
 * getBodyContentType can report its content type, which carries the boundary. Parsing and delivery
 * follow the plain JSON request path: charset from the headers, ParseError on failure, listener on
 * success.
 */
package com.zalvira.music.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartEntityRequest extends Request<JSONObject> {
    public final Response.Listener<JSONObject> mListener;
    public final Map<String, String> mStringPart;
    public MultipartEntityBuilder entity = MultipartEntityBuilder.create();
    public HttpEntity httpentity;

    public MultipartEntityRequest(int method,
                                  String url,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener,
                                  Map<String, String> mStringPart) {

        super(method, url, errorListener);
        this.mStringPart = mStringPart;
        mListener = listener;
        // Mode and parts are fixed here in the constructor, so getBody only has to build.
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        buildMultipartEntity();
    }

    public void buildMultipartEntity() {

        // Iterates in the map's own order, which becomes the part order; an empty map yields a
        // body with no parts.
        for (Map.Entry<String, String> entry : mStringPart.entrySet()) {
            entity.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", Consts.UTF_8));
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {

            // Builds afresh on each call and stores the result; an IOException is only logged, and
            // whatever bytes were written so far are returned.
            httpentity = entity.build();
            httpentity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream", new Object[0]);
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // Reads the entity stored by getBody, so getBody must run first; until then httpentity is
        // null. The boundary in this header matches the body only when both come from the same
        // build.
        return httpentity.getContentType().getValue();
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

}
