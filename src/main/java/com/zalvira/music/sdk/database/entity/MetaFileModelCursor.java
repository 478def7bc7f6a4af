/*
 * Writes MetaFileModel objects into ObjectBox. put sends the inherited fields and filePath through
 * two native collect calls and writes the assigned id back onto the entity. Factory builds a new
 * cursor for each transaction the store opens.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for entity "MetaFileModel". Do not touch.
 */
@SuppressWarnings("unused")
public final class MetaFileModelCursor extends Cursor<MetaFileModel> {

    private static final MetaFileModel_.MetaFileModelIdGetter ID_GETTER = MetaFileModel_.__ID_GETTER;


    /**
     * Looked up once from MetaFileModel_ at class load and shared by every put.
     */
    private final static int __ID_enable = MetaFileModel_.enable.id;
    private final static int __ID_remark = MetaFileModel_.remark.id;
    private final static int __ID_created_at = MetaFileModel_.created_at.id;
    private final static int __ID_updated_at = MetaFileModel_.updated_at.id;
    private final static int __ID_deleted_at = MetaFileModel_.deleted_at.id;
    private final static int __ID_create_by = MetaFileModel_.create_by.id;
    private final static int __ID_filePath = MetaFileModel_.filePath.id;

    @Override
    public final long getId(MetaFileModel entity) {
        return ID_GETTER.getId(entity);
    }

    public MetaFileModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MetaFileModel_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(MetaFileModel entity) {
        // A null string gets property id 0, which leaves its slot unused, so that property is not
        // written.
        int __id3 = entity.remark != null ? __ID_remark : 0;
        int __id6 = entity.filePath != null ? __ID_filePath : 0;

        // filePath occupies the second string slot. The three timestamps fill the long slots,
        // enable goes as 1 or 0 in an int slot, and every unused pair is 0.
        collect313311(this.cursor, 0, PUT_FLAG_FIRST, __id3, entity.remark, __id6, entity.filePath, 0, null, 0, null, __ID_created_at, entity.created_at, __ID_updated_at, entity.updated_at, __ID_deleted_at, entity.deleted_at, __ID_enable, entity.enable ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Only create_by remains for this completing call. The entity's id is the key, and 0 makes
        // ObjectBox allocate a fresh id.
        long __id = collect004000(this.cursor, entity.id, PUT_FLAG_COMPLETE, __ID_create_by, entity.create_by, 0, 0, 0, 0, 0, 0);
        // Without this write-back, putting the same object again would insert a new row instead of
        // updating the existing one.
        entity.id = __id;

        return __id;
    }

    @Internal
    public static final class Factory implements CursorFactory<MetaFileModel> {
        public Cursor<MetaFileModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new MetaFileModelCursor(tx, cursor, boxStore);
        }
    }
}
