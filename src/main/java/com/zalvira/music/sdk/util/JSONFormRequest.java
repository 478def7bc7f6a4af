/*
 * Volley request that sends a string map as form parameters and turns the reply into a JSONObject.
 * Volley reads the map through getParams when it builds the body, parses the raw bytes off the
 * main thread in parseNetworkResponse, and hands a successful result to deliverResponse, which
 * passes it to the listener; parse failures go to the error listener instead.
 */
package com.zalvira.music.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFormRequest extends Request<JSONObject> {

    public Response.Listener<JSONObject> mListener;
    public Map<String, String> mParams;

    public JSONFormRequest(int medth,
                           String url,
                           Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener,
                           Map<String, String> params) {

        super(medth, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Returned as given; a null or empty map means Volley sends no form body.
        return mParams;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to ISO-8859-1 when the
            // header names none.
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
