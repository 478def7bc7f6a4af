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
        QueryBuilder<MetaMediaInfo> builder = objBox.L();
        Query<MetaMediaInfo> query = builder.E0(MetaMediaInfo_.uri, uri).B();
        return query.X();
    }

    public MetaMediaInfo select() {
        return objBox.L().g3(MetaMediaInfo_.created_at)
                .B().X();
    }

    /**
     * Returns 0 when uri already has an entry, and that entry is not refreshed.
     */
    public long insert(String uri, MediaInfo dto) {
        MetaMediaInfo target = select(uri);
        if (target != null)
            return 0;
        else {
            target = new MetaMediaInfo(dto);
            target.uri = uri;
            target.created_at = System.currentTimeMillis();
            // Expiry is three days out: 259,200,000 ms, computed in int and still below
            // Integer.MAX_VALUE.
            target.expired_at = System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000);
            target.enable = true;

            // Expired entries are purged before each write, on both insert and update.
            deleteExpired();

            // auto assign id
            return objBox.G(target);
        }
    }

    public long update(String uri, MediaInfo dto) {
        MetaMediaInfo target = select(uri);
        if (target == null)
            return 0;

        // This method sets only what copyFrom does plus updated_at. created_at and expired_at are
        // not touched here.
        target.copyFrom(dto);
        target.updated_at = System.currentTimeMillis();

        deleteExpired();

        return objBox.G(target);
    }

    /**
     * Soft delete: the entry keeps its uri and is still returned by select(uri), which puts no
     * condition on deleted_at.
     */
    public long delete(String uri) {
        MetaMediaInfo dc = objBox.L().E0(MetaMediaInfo_.uri, uri).B().X();
        if (dc == null)
            return 0;
        dc.deleted_at = System.currentTimeMillis();
        return objBox.G(dc);
    }

    public long deleteFromDb(String uri) {
        return objBox.L().E0(MetaMediaInfo_.uri, uri)
                .B().P2(); // delete all matches
    }

    public long deleteExpired() {
        long now = System.currentTimeMillis();
        return objBox.L().O2(MetaMediaInfo_.expired_at, now)
                .B().P2();
    }

    private MediaInfoDao() {
        super(MetaMediaInfo.class);
    }
}
