/*
 * Names a paged album list by its path, which also serves as its id, and fetches its pages through
 * the shared Qobuz list call.
 */
package com.zalvira.music.online.qobuz;

import android.content.Context;

import com.zalvira.music.online.AlbumListRequest;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzPageBean;

import java.lang.reflect.Type;

/** A paged list of Qobuz albums at a path, e.g. "album/getFeatured?genre_id=g1": its items open as albums. */
public class QobuzAlbumListRequest extends AlbumListRequest {
    private final String path;
    private final String title;

    public QobuzAlbumListRequest(String path, String title) {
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
        // Passes this object along so the callback learns which request answered.
        QobuzListRequest.request(this, path, limit, offset, callback);
    }

    @Override
    public Type getResultType() {
        // Album pages always parse as QobuzPageBean, whatever the path.
        return QobuzPageBean.class;
    }
}
