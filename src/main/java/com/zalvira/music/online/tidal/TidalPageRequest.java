/*
 * Loads one page of a Tidal list and chooses the type its response is parsed into. The instance
 * methods pass their path to two static helpers, which TidalAlbumPageRequest also calls. As a
 * result, both request classes share the same fetch and parse behaviour.
 */
package com.zalvira.music.online.tidal;

import android.content.Context;

import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.smartplayer.online.tidal.TidalManager;
import com.zalvira.music.smartplayer.online.tidal.bean.TidalPageBean;
import com.zalvira.music.smartplayer.online.tidal.bean.TidalTrackListBean;

import java.lang.reflect.Type;

/** A paged list of the Tidal service at a path, e.g. "genres/pop/playlists"; "…/tracks" lists are track pages. */
public class TidalPageRequest extends OnlineListRequest {
    private final String path;
    private final String title;

    public TidalPageRequest(String path, String title) {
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
        request(this, path, limit, offset, callback);
    }

    @Override
    public Type getResultType() {
        return resultType(path);
    }

    static Type resultType(String path) {
        // The query string is cut off first, so "search/tracks?query=tracks" is judged by
        // "search/tracks" and gives TidalTrackListBean, while "genres/pop/playlists" gives
        // TidalPageBean.
        return path.split("\\?")[0].endsWith("tracks") ? TidalTrackListBean.class : TidalPageBean.class;
    }

    static void request(OnlineListRequest request, String path, int limit, int offset, Callback callback) {
        // The request object passed in, not this class, is what the callback receives, so an album
        // request reports itself as the source of its own page.
        TidalManager.getInstance().getList(path, limit, offset, new com.zalvira.music.smartplayer.user.Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                callback.onSuccess(request, response);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFailure(request, error);
            }
        });
    }
}
