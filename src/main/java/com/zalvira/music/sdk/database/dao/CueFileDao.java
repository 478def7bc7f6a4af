package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.database.entity.CueFile;
import com.zalvira.music.sdk.database.entity.CueFile_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import j.c.n;

import java.util.List;

public class CueFileDao extends BaseDao<CueFile> {
    public static CueFileDao getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        private static final CueFileDao instance = new CueFileDao();

        private InstanceHolder() {}
    }

    /**
     * Copies path from the second argument into the first. No other field is copied.
     */
    private static void copy(CueFile target, CueFile result) {
        target.path = result.path;
    }

    public long count() {
        return objBox.e();
    }

    /**
     * id and path conditions are both applied when both are given. With id 0 and a null path, the
     * query has no condition.
     */
    public CueFile select(long id, String path) {
        QueryBuilder<CueFile> builder = objBox.L();
        if (id != 0L) {
            builder.A0(CueFile_.id, id);
        }
        if (path != null)
            builder = builder.E0(CueFile_.path, path);
        Query<CueFile> query = builder.B();
        CueFile result = query.X();
        query.close();
        return result;
    }

    public List<CueFile> select(int limit, int offset) {
        return objBox.L().e3(CueFile_.created_at)
                .B().S(limit, offset);
    }

    public long insert(CueFile dto) {
        // An existing row with the same path makes this return 0 and leaves that row untouched.
        CueFile target = select(0, dto.path);
        if (target != null)
            return 0;
        else {
            target = new CueFile();
            // Only path comes from dto. dto's id, enable and timestamps are ignored.
            copy(target, dto);
            target.created_at = System.currentTimeMillis();
            // Three days: 3*24*60*60*1000 = 259,200,000 ms. This is computed in int and stays
            // below Integer.MAX_VALUE before it is added to a long.
            target.expired_at = System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000);
            target.enable = true;
            return objBox.G(target);
        }
    }

    public long insertOrUpdate(CueFile dto) {
        CueFile target = null;
        // With id 0 the path must be new. A stored path returns 0 instead of updating that row.
        // New rows here get enable but no created_at or expired_at.
        if (dto.id == 0L) {
            target = select(0L, dto.path);
            if (target != null)
                return 0;
            else {
                target = new CueFile();
                target.enable = true;
            }
        } else
            target = select(dto.id, null);
        if (target == null)
            return 0;
        target.updated_at = System.currentTimeMillis();
        copy(target, dto);
        return objBox.G(target);
    } // insertOrUpdate

    public long update(long id, CueFile dto) {
        CueFile target = select(id, null);
        if (target == null)
            return 0;

        copy(target, dto);
        target.updated_at = System.currentTimeMillis();
        return objBox.G(target);
    }

    /**
     * Soft delete: the row stays and only deleted_at is set. deleteFromDb is the call that drops
     * matching rows.
     */
    public long delete(long id) {
        CueFile dc = objBox.L().A0(CueFile_.id, id).B().X();
        if (dc == null)
            return 0;
        dc.deleted_at = System.currentTimeMillis();
        return objBox.G(dc);
    }

    public void deleteAll() {
        objBox.L().B().P2();
    }

    public void deleteExpired() {
        // Any Throwable is caught and printed, so callers never see a failure from this cleanup.
        try {
            QueryBuilder<CueFile> builder = objBox.L();
            n<CueFile> coloum = CueFile_.expired_at;
            long now = System.currentTimeMillis();
            try (Query<CueFile> query = builder.T1(coloum, now)
                    .d3()
                    .A0(coloum, 0L)
                    .B()) {
                query.P2();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public long deleteFromDb(long id) {
        return objBox.L().A0(CueFile_.id, id)
                .B().P2(); // delete all matches
    }

    private CueFileDao() {
        super(CueFile.class);
    }
}
