/*
 * Describes one paged Qobuz list by path, kind and title and fetches its pages through
 * QobuzManager.getList. The static request method is shared with QobuzAlbumListRequest: it wraps
 * the manager's callback and hands each answer or error to the list's callback together with the
 * request that asked. The kind only decides which bean the pages parse as.
 */
package com.zalvira.music.online.qobuz;

import android.content.Context;

import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.smartplayer.online.qobuz.QobuzManager;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzPageBean;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzPlaylistListBean;

import java.lang.reflect.Type;

/**
 * A paged list of one kind ("tracks", "artists", "playlists", "albums") of the Qobuz service at a
 * path, e.g. "favorite/getUserFavorites?type=tracks". Playlists come as QobuzPlaylistListBean
 * pages, the others as QobuzPageBean pages.
 */
public class QobuzListRequest extends OnlineListRequest {
    private final String path;
    private final String kind;
    private final String title;

    public QobuzListRequest(String path, String kind, String title) {
        this.path = path;
        this.kind = kind;
        this.title = title;
    }

    @Override
    public String getId() {
        // Each list has its own path, so the path serves as the id.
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
        // Only "playlists" needs the playlist bean; "albums" normally goes to
        // QobuzAlbumListRequest, and "tracks" and "artists" use the generic page bean.
        return kind.equals("playlists") ? QobuzPlaylistListBean.class : QobuzPageBean.class;
    }

    /**
     * Package-private so both Qobuz request classes share one fetch path; limit and offset pass
     * through unchanged.
     */
    static void request(OnlineListRequest request, String path, int limit, int offset, Callback callback) {
        QobuzManager.getInstance().getList(path, limit, offset, new com.zalvira.music.smartplayer.user.Callback<ApiResponse>() {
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
