package com.zalvira.music.sdk.database.entity;

import j.c.i;
import j.c.n;
import j.c.q.p.c_2;
import j.c.t.b;

/**
 * Properties for entity "CueFile". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CueFile_ implements i<CueFile> {

    public static final String __ENTITY_NAME = "CueFile";

    public static final String __DB_NAME = "CueFile";

    public static final int __ENTITY_ID = 4;

    public static final Class<CueFile> __ENTITY_CLASS = CueFile.class;

    public static final b<CueFile> __CURSOR_FACTORY = new CueFileCursor.Factory();

    @c_2
    public static final CueFileIdGetter __ID_GETTER = new CueFileIdGetter();

    /**
     * Must stay declared above the property fields. Static fields initialise in textual order, and
     * each property below receives __INSTANCE, which would still be null if it were declared after
     * them.
     */
    public final static CueFile_ __INSTANCE = new CueFile_();

    /**
     * Only the id property passes the extra true and "id" arguments. __ID_PROPERTY points at it.
     */
    public final static n<CueFile> id = new n<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static n<CueFile> enable = new n<>(__INSTANCE, 1, 2, boolean.class, "enable");

    public final static n<CueFile> remark = new n<>(__INSTANCE, 2, 3, String.class, "remark");

    public final static n<CueFile> created_at = new n<>(__INSTANCE, 3, 4, long.class, "created_at");

    public final static n<CueFile> updated_at = new n<>(__INSTANCE, 4, 5, long.class, "updated_at");

    public final static n<CueFile> deleted_at = new n<>(__INSTANCE, 5, 6, long.class, "deleted_at");

    public final static n<CueFile> create_by = new n<>(__INSTANCE, 6, 7, long.class, "create_by");

    public final static n<CueFile> path = new n<>(__INSTANCE, 7, 8, String.class, "path");

    public final static n<CueFile> expired_at = new n<>(__INSTANCE, 8, 9, long.class, "expired_at");

    /**
     * Entries follow the second constructor argument, 0 to 8. Add a new property in that same
     * sequence.
     */
    @SuppressWarnings("unchecked")
    public final static n<CueFile>[] __ALL_PROPERTIES = new n[]{
            id,
            enable,
            remark,
            created_at,
            updated_at,
            deleted_at,
            create_by,
            path,
            expired_at
    };

    public final static n<CueFile> __ID_PROPERTY = id;

    public n<CueFile>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public n<CueFile> getIdProperty() {
        return __ID_PROPERTY;
    }

    public String getDbName() {
        return __DB_NAME;
    }

    public Class<CueFile> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public int getEntityId() {
        return __ENTITY_ID;
    }

    public j.c.t.c_2<CueFile> getIdGetter() {
        return __ID_GETTER;
    }

    public b<CueFile> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @c_2
    public static final class CueFileIdGetter implements j.c.t.c_2<CueFile> {
        /**
         * Reads the field directly, so a null object throws NullPointerException.
         */
        @Override
        public long getId(CueFile object) {
            return object.id;
        }
    }

}
