/*
 * HTTP statuses the server can send, each with its reason phrase.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.response;

public enum Status {
    OK(200, "OK"),
    PARTIAL_CONTENT(206, "Partial Content"),
    BAD_REQUEST(400, "Bad Request"),
    NOT_FOUND(404, "Not Found"),
    RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
    INTERNAL_ERROR(500, "Internal Server Error");

    private final int requestStatus;
    private final String description;

    Status(int requestStatus, String description) {
        this.requestStatus = requestStatus;
        this.description = description;
    }

    public String getDescription() {
        // Gives the status-line text, for example "416 Requested Range Not Satisfiable".
        return requestStatus + " " + description;
    }
}
