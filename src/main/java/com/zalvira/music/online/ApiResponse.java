package com.zalvira.music.online;

/**
 * A server reply: code 0 means OK, any other value is the failure code; body is the JSON text.
 */
public class ApiResponse {
    private final int code;
    private final String body;

    public ApiResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
