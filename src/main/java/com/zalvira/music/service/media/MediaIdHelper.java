package com.zalvira.music.service.media;

/** Media ids of the browse tree: the path of categories, then the item's own id. */
public class MediaIdHelper {
    public static final String SEPARATOR = "/";

    public static String createMediaId(String mediaId, String... params) {
        StringBuilder id = new StringBuilder();
        for (String param : params) {
            id.append(param).append(SEPARATOR);
        }
        return id.append(mediaId == null ? "" : mediaId).toString();
    }
}
