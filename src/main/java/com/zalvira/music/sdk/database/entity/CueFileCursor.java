/*
 * Writes CueFile objects into ObjectBox in two native collect calls, the inherited fields plus
 * path and expired_at, and returns the stored id. Factory lets the store create a cursor per
 * transaction.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for entity "CueFile". Do not touch.
 */
@SuppressWarnings("unused")
public final class CueFileCursor extends Cursor<CueFile> {

    private static final CueFile_.CueFileIdGetter ID_GETTER = CueFile_.__ID_GETTER;


    private final static int __ID_enable = CueFile_.enable.id;
    private final static int __ID_remark = CueFile_.remark.id;
    private final static int __ID_created_at = CueFile_.created_at.id;
    private final static int __ID_updated_at = CueFile_.updated_at.id;
    private final static int __ID_deleted_at = CueFile_.deleted_at.id;
    private final static int __ID_create_by = CueFile_.create_by.id;

    /**
     * Read from CueFile_ when the class loads, so CueFile_ is initialised before any put runs.
     */
    private final static int __ID_path = CueFile_.path.id;
    private final static int __ID_expired_at = CueFile_.expired_at.id;


    @Override
    public final long getId(CueFile entity) {
        return ID_GETTER.getId(entity);
    }

    public CueFileCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CueFile_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(CueFile entity) {
        // Null strings map to property id 0, so a null remark or path is not written at all.
        int __id3 = entity.remark != null ? __ID_remark : 0;
        int __id6 = entity.path != null ? __ID_path : 0;

        // path takes the second string slot, next to remark, while the timestamps fill the three
        // long slots and enable is sent as 1 or 0.
        collect313311(this.cursor, 0, PUT_FLAG_FIRST, __id3, entity.remark, __id6, entity.path, 0, null, 0, null, __ID_created_at, entity.created_at, __ID_updated_at, entity.updated_at, __ID_deleted_at, entity.deleted_at, __ID_enable, entity.enable ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // create_by and expired_at use two of this call's four long slots. A key of 0 in entity.id
        // asks ObjectBox for a new id.
        long __id = collect004000(this.cursor, entity.id, PUT_FLAG_COMPLETE, __ID_create_by, entity.create_by, __ID_expired_at, entity.expired_at, 0, 0, 0, 0);
        // Storing the returned id on the entity makes the next put of it an update instead of a
        // new insert.
        entity.id = __id;

        return __id;
    }

    @Internal
    public static final class Factory implements CursorFactory<CueFile> {
        public Cursor<CueFile> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CueFileCursor(tx, cursor, boxStore);
        }
    }
}
