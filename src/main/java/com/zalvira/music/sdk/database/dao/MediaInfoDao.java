/*
 * Caches a MediaInfo per uri as MetaMediaInfo rows that expire three days after insertion. insert
 * and update first remove expired rows, then write, and return the id from put. insert returns 0
 * if the uri is already present, and update returns 0 if it is absent. select with no argument
 * gives the most recently created row.
 */
package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.database.entity.MetaMediaInfo;
import com.zalvira.music.sdk.database.entity.MetaMediaInfo_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

public class MediaInfoDao extends BaseDao<MetaMediaInfo> {
    public static MediaInfoDao getInstance() {
        return MediaInfoDao.InstanceHolder.instance;
    }

    public static class InstanceHolder {
        private static final MediaInfoDao instance = new MediaInfoDao();

        private InstanceHolder() {}
    }

    public MetaMediaInfo select(String uri) { // single mediainfo
        QueryBuilder<MetaMediaInfo> builder = objBox.query();
        Query<MetaMediaInfo> query = builder.equal(MetaMediaInfo_.uri, uri).build();
        MetaMediaInfo result = query.findFirst();
        query.close();
        return result;
    }

    public MetaMediaInfo select() {
        Query<MetaMediaInfo> query = objBox.query().orderDesc(MetaMediaInfo_.created_at)
                .build();
        MetaMediaInfo result = query.findFirst();
        query.close();
        return result;
    }

    public long insert(String uri, MediaInfo dto) {
        MetaMediaInfo target = select(uri);
        if (target != null)
            return 0;
        else {
            target = new MetaMediaInfo(dto);
            target.uri = uri;
            target.created_at = System.currentTimeMillis();
            // Three days ahead: 259,200,000 ms, computed in int without overflow.
            target.expired_at = System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000);
            target.enable = true;

            // Pruning runs before put, and the new row's expiry lies in the future, so this row
            // always survives the call.
            deleteExpired();

            // auto assign id
            return objBox.put(target);
        }
    }

    public long update(String uri, MediaInfo dto) {
        MetaMediaInfo target = select(uri);
        if (target == null)
            return 0;

        target.copyFrom(dto);
        target.updated_at = System.currentTimeMillis();

        deleteExpired();

        return objBox.put(target);
    }

    /**
     * Soft delete: only deleted_at is stamped, so select(uri) still returns the row.
     */
    public long delete(String uri) {
        Query<MetaMediaInfo> query = objBox.query().equal(MetaMediaInfo_.uri, uri).build();
        MetaMediaInfo dc = query.findFirst();
        query.close();
        if (dc == null)
            return 0;
        dc.deleted_at = System.currentTimeMillis();
        return objBox.put(dc);
    }

    public long deleteFromDb(String uri) {
        return objBox.query().equal(MetaMediaInfo_.uri, uri)
                .build().remove(); // delete all matches
    }

    /**
     * Only expired_at strictly earlier than now qualifies. A row whose expired_at is 0 also
     * qualifies, since 0 is below any current time. Returns the number of rows removed.
     */
    public long deleteExpired() {
        long now = System.currentTimeMillis();
        return objBox.query().less(MetaMediaInfo_.expired_at, now)
                .build().remove();
    }

    private MediaInfoDao() {
        super(MetaMediaInfo.class);
    }
}
