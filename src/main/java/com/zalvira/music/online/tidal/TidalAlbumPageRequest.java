/*
 * Describes a Tidal album list whose path also serves as its id. Loading and choosing the result
 * type are both delegated to TidalPageRequest's static helpers, so album lists fetch and parse the
 * same way other Tidal lists do.
 */
package com.zalvira.music.online.tidal;

import android.content.Context;

import com.zalvira.music.online.AlbumListRequest;

import java.lang.reflect.Type;

/** A paged list of Tidal albums at a path, e.g. "artists/7/albums". */
public class TidalAlbumPageRequest extends AlbumListRequest {
    private final String path;
    private final String title;

    public TidalAlbumPageRequest(String path, String title) {
        this.path = path;
        this.title = title;
    }

    @Override
    public String getId() {
        return path;
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public void request(int limit, int offset, Callback callback) {
        TidalPageRequest.request(this, path, limit, offset, callback);
    }

    @Override
    public Type getResultType() {
        // For a path such as "search/albums?query=x" the part before "?" does not end in "tracks",
        // so TidalPageBean is the type returned.
        return TidalPageRequest.resultType(path);
    }
}
