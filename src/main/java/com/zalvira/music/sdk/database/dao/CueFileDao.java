/*
 * Manages cue file records keyed by path, with soft delete, hard delete and expiry cleanup. insert
 * and insertOrUpdate return 0 when the path is already stored, so 0 means nothing was written;
 * otherwise they return the id from put. delete only stamps deleted_at and leaves the row in
 * place. deleteFromDb, deleteAll and deleteExpired remove rows from the box. The paged list runs
 * oldest first by created_at.
 */
package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.database.entity.CueFile;
import com.zalvira.music.sdk.database.entity.CueFile_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import io.objectbox.Property;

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
     * The first parameter receives and the second supplies: only path is copied, from result into
     * target.
     */
    private static void copy(CueFile target, CueFile result) {
        target.path = result.path;
    }

    public long count() {
        return objBox.count();
    }

    /**
     * The id and path conditions are ANDed when both are given. With id 0 and a null path, nothing
     * filters and the first row is returned.
     */
    public CueFile select(long id, String path) {
        QueryBuilder<CueFile> builder = objBox.query();
        if (id != 0L) {
            builder.equal(CueFile_.id, id);
        }
        if (path != null)
            builder = builder.equal(CueFile_.path, path);
        Query<CueFile> query = builder.build();
        CueFile result = query.findFirst();
        query.close();
        return result;
    }

    /**
     * ObjectBox find takes the offset first and then the limit, so the arguments are swapped
     * relative to this method's signature.
     */
    public List<CueFile> select(int limit, int offset) {
        Query<CueFile> query = objBox.query().order(CueFile_.created_at)
                .build();
        List<CueFile> result = query.find(offset, limit);
        query.close();
        return result;
    }

    public long insert(CueFile dto) {
        CueFile target = select(0, dto.path);
        if (target != null)
            return 0;
        else {
            target = new CueFile();
            copy(target, dto);
            target.created_at = System.currentTimeMillis();
            // The lifetime is three days: 3*24*60*60*1000 = 259,200,000 ms, which fits in an int,
            // so the product cannot overflow before it is added to the long.
            target.expired_at = System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000);
            target.enable = true;
            return objBox.put(target);
        }
    }

    /**
     * An id of 0 means create: the method returns 0 if the path exists, else it builds a new
     * enabled entity with no created_at or expiry. A non-zero id updates that row, or returns 0 if
     * the row is missing.
     */
    public long insertOrUpdate(CueFile dto) {
        CueFile target = null;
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
        return objBox.put(target);
    } // insertOrUpdate

    public long update(long id, CueFile dto) {
        CueFile target = select(id, null);
        if (target == null)
            return 0;

        copy(target, dto);
        target.updated_at = System.currentTimeMillis();
        return objBox.put(target);
    }

    public long delete(long id) {
        Query<CueFile> query = objBox.query().equal(CueFile_.id, id).build();
        CueFile dc = query.findFirst();
        query.close();
        if (dc == null)
            return 0;
        dc.deleted_at = System.currentTimeMillis();
        return objBox.put(dc);
    }

    public void deleteAll() {
        objBox.query().build().remove();
    }

    /**
     * Removes rows whose expiry has passed or is 0. Any Throwable is printed and dropped, so
     * callers never see a failure.
     */
    public void deleteExpired() {
        try {
            QueryBuilder<CueFile> builder = objBox.query();
            Property<CueFile> coloum = CueFile_.expired_at;
            long now = System.currentTimeMillis();
            try (Query<CueFile> query = builder.less(coloum, now)
                    .or()
                    .equal(coloum, 0L)
                    .build()) {
                query.remove();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Unlike delete, this removes the row from the box and returns how many rows were removed.
     */
    public long deleteFromDb(long id) {
        return objBox.query().equal(CueFile_.id, id)
                .build().remove(); // delete all matches
    }

    private CueFileDao() {
        super(CueFile.class);
    }
}
