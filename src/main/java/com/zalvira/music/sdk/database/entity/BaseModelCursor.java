/*
 * Writes BaseModel objects into ObjectBox. put packs every field into two native collect calls on
 * the same cursor handle, and the store gets instances through Factory.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for entity "BaseModel". Do not touch.
 */
@SuppressWarnings("unused")
public final class BaseModelCursor extends Cursor<BaseModel> {

    private static final BaseModel_.BaseModelIdGetter ID_GETTER = BaseModel_.__ID_GETTER;


    /**
     * Property ids are read once from BaseModel_ when this class loads and are reused by every
     * put.
     */
    private final static int __ID_enable = BaseModel_.enable.id;
    private final static int __ID_remark = BaseModel_.remark.id;
    private final static int __ID_created_at = BaseModel_.created_at.id;
    private final static int __ID_updated_at = BaseModel_.updated_at.id;
    private final static int __ID_deleted_at = BaseModel_.deleted_at.id;
    private final static int __ID_create_by = BaseModel_.create_by.id;

    @Override
    public final long getId(BaseModel entity) {
        return ID_GETTER.getId(entity);
    }

    public BaseModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BaseModel_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(BaseModel entity) {
        // A null remark gets property id 0, which marks the slot as unused, so no string is
        // written for it.
        int __id3 = entity.remark != null ? __ID_remark : 0;


        // First call, flagged PUT_FLAG_FIRST: it fills a string slot and the three long slots with
        // the timestamps. enable travels as 1 or 0 in an int slot, and every unused slot carries
        // id 0.
        collect313311(this.cursor, 0, PUT_FLAG_FIRST, __id3, entity.remark, 0, null, 0, null, 0, null, __ID_created_at, entity.created_at, __ID_updated_at, entity.updated_at, __ID_deleted_at, entity.deleted_at, __ID_enable, entity.enable ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // create_by goes into this second call because the first one has no long slot left.
        // PUT_FLAG_COMPLETE finishes the object under key entity.id, and a key of 0 makes
        // ObjectBox assign a new id.
        long __id = collect004000(this.cursor, entity.id, PUT_FLAG_COMPLETE, __ID_create_by, entity.create_by, 0, 0, 0, 0, 0, 0);
        // Writing the id back means a later put of the same object updates its row instead of
        // inserting a second one.
        entity.id = __id;

        return __id;
    }

    @Internal
    public static final class Factory implements CursorFactory<BaseModel> {
        public Cursor<BaseModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BaseModelCursor(tx, cursor, boxStore);
        }
    }
}
