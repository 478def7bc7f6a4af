package com.zalvira.music.sdk.database.entity;

import j.c.i;
import j.c.n;
import j.c.q.p.c_2;
import j.c.t.b;

/**
 * Properties for entity "MetaFileModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class MetaFileModel_ implements i<MetaFileModel> {

    public static final String __ENTITY_NAME = "MetaFileModel";

    public static final String __DB_NAME = "MetaFileModel";

    public static final int __ENTITY_ID = 10;

    public static final Class<MetaFileModel> __ENTITY_CLASS = MetaFileModel.class;

    public static final b<MetaFileModel> __CURSOR_FACTORY = new MetaFileModelCursor.Factory();

    @c_2
    public static final MetaFileModelIdGetter __ID_GETTER = new MetaFileModelIdGetter();

    /**
     * Must stay declared above the property fields. Static fields initialise in textual order, and
     * each property below receives __INSTANCE, which would still be null if it were declared after
     * them.
     */
    public final static MetaFileModel_ __INSTANCE = new MetaFileModel_();

    /**
     * Only the id property passes the extra true and "id" arguments. __ID_PROPERTY points at it.
     */
    public final static n<MetaFileModel> id = new n<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static n<MetaFileModel> enable = new n<>(__INSTANCE, 1, 2, boolean.class, "enable");

    public final static n<MetaFileModel> remark = new n<>(__INSTANCE, 2, 3, String.class, "remark");

    public final static n<MetaFileModel> created_at = new n<>(__INSTANCE, 3, 4, long.class, "created_at");

    public final static n<MetaFileModel> updated_at = new n<>(__INSTANCE, 4, 5, long.class, "updated_at");

    public final static n<MetaFileModel> deleted_at = new n<>(__INSTANCE, 5, 6, long.class, "deleted_at");

    public final static n<MetaFileModel> create_by = new n<>(__INSTANCE, 6, 7, long.class, "create_by");

    public final static n<MetaFileModel> filePath = new n<>(__INSTANCE, 7, 8, String.class, "filePath");

    /**
     * Entries follow the second constructor argument, 0 to 7. Add a new property in that same
     * sequence.
     */
    @SuppressWarnings("unchecked")
    public final static n<MetaFileModel>[] __ALL_PROPERTIES = new n[]{
            id,
            enable,
            remark,
            created_at,
            updated_at,
            deleted_at,
            create_by,
            filePath
    };

    public final static n<MetaFileModel> __ID_PROPERTY = id;

    public n<MetaFileModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public n<MetaFileModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    public String getDbName() {
        return __DB_NAME;
    }

    public Class<MetaFileModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public int getEntityId() {
        return __ENTITY_ID;
    }

    public j.c.t.c_2<MetaFileModel> getIdGetter() {
        return __ID_GETTER;
    }

    public b<MetaFileModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @c_2
    public static final class MetaFileModelIdGetter implements j.c.t.c_2<MetaFileModel> {
        /**
         * Reads the field directly, so a null object throws NullPointerException.
         */
        @Override
        public long getId(MetaFileModel object) {
            return object.id;
        }
    }

}
