/*
 * Stores saved SMB share favourites (name, address, credentials, path, port, domain), using name
 * as the key for new entries. insert and insertOrUpdate return 0 when a name is already stored,
 * and updates by id return 0 when the id is missing. Successful writes return the id from put.
 * Lists page by updated_at, newest first. delete only stamps deleted_at, while deleteFromDb and
 * deleteAll remove rows.
 */
package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.database.entity.SmbFav;
import com.zalvira.music.sdk.database.entity.SmbFav_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.List;

public class SmbFavDao extends BaseDao<SmbFav> {
    public static SmbFavDao getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        private static final SmbFavDao instance = new SmbFavDao();

        private InstanceHolder() {}
    }

    /**
     * Copies every user-editable field from result into target, leaving id, enable and timestamps
     * unchanged.
     */
    private static void copy(SmbFav target, SmbFav result) {
        target.name = result.name;
        target.ipAddress = result.ipAddress;
        target.username = result.username;
        target.password = result.password;
        target.path = result.path;
        target.port = result.port;
        target.domain = result.domain;
    }

    /**
     * The id and name conditions are ANDed when both are given. With id 0 and a null name, the
     * first row is returned.
     */
    public SmbFav select(long id, String name) {
        QueryBuilder<SmbFav> builder = objBox.query();
        if (id != 0L) {
            builder.equal(SmbFav_.id, id);
        }
        if (name != null)
            builder = builder.equal(SmbFav_.name, name);
        Query<SmbFav> query = builder.build();
        SmbFav result = query.findFirst();
        query.close();
        return result;
    }


    /**
     * find takes the offset before the limit. The descending updated_at order puts the most
     * recently edited favourites first.
     */
    public List<SmbFav> select(int limit, int offset) {
        Query<SmbFav> query = objBox.query().orderDesc(SmbFav_.updated_at)
                .build();
        List<SmbFav> result = query.find(offset, limit);
        query.close();
        return result;
    }

    public long insert(SmbFav dto) {
        SmbFav target = select(0, dto.name);
        if (target != null)
            return 0;
        else {
            target = new SmbFav();
            copy(target, dto);
            target.created_at = System.currentTimeMillis();
            target.enable = true;
            return objBox.put(target);
        }
    }

    /**
     * With id 0, an existing name returns 0; otherwise a new enabled entity is created with
     * updated_at set but no created_at. A non-zero id edits that row, or returns 0 if it is
     * absent.
     */
    public long insertOrUpdate(SmbFav dto) {
        SmbFav target = null;
        if (dto.id == 0L) {
            target = select(0L, dto.name);
            if (target != null)
                return 0;
            else {
                target = new SmbFav();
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

    public long update(long id, SmbFav dto) {
        SmbFav target = select(id, null);
        if (target == null)
            return 0;

        copy(target, dto);
        target.updated_at = System.currentTimeMillis();
        return objBox.put(target);
    }

    /**
     * Soft delete: the row stays and deleted_at is stamped; this returns 0 when the id is not
     * found.
     */
    public long delete(long id) {
        Query<SmbFav> query = objBox.query().equal(SmbFav_.id, id).build();
        SmbFav dc = query.findFirst();
        query.close();
        if (dc == null)
            return 0;
        dc.deleted_at = System.currentTimeMillis();
        return objBox.put(dc);
    }

    public void deleteAll() {
        objBox.query().build().remove();
    }

    public long deleteFromDb(long id) {
        return objBox.query().equal(SmbFav_.id, id)
                .build().remove(); // delete all matches
    }

    public long count() {
        return objBox.count();
    }

    private SmbFavDao() {
        super(SmbFav.class);
    }
}
