package com.zalvira.music.sdk.database.entity;

import j.c.i;
import j.c.n;
import j.c.q.p.c_2;
import j.c.t.b;

/**
 * Properties for entity "BaseModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class BaseModel_ implements i<BaseModel> {

    public static final String __ENTITY_NAME = "BaseModel";

    public static final String __DB_NAME = "BaseModel";

    public static final int __ENTITY_ID = 2;

    public static final Class<BaseModel> __ENTITY_CLASS = BaseModel.class;

    public static final b<BaseModel> __CURSOR_FACTORY = new BaseModelCursor.Factory();

    @c_2
    public static final BaseModelIdGetter __ID_GETTER = new BaseModelIdGetter();

    /**
     * Must stay declared above the property fields. Static fields initialise in textual order, and
     * each property below receives __INSTANCE, which would still be null if it were declared after
     * them.
     */
    public final static BaseModel_ __INSTANCE = new BaseModel_();

    /**
     * Only the id property passes the extra true and "id" arguments. __ID_PROPERTY points at it.
     */
    public final static n<BaseModel> id = new n<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static n<BaseModel> enable = new n<>(__INSTANCE, 1, 2, boolean.class, "enable");

    public final static n<BaseModel> remark = new n<>(__INSTANCE, 2, 3, String.class, "remark");

    public final static n<BaseModel> created_at = new n<>(__INSTANCE, 3, 4, long.class, "created_at");

    public final static n<BaseModel> updated_at = new n<>(__INSTANCE, 4, 5, long.class, "updated_at");

    public final static n<BaseModel> deleted_at = new n<>(__INSTANCE, 5, 6, long.class, "deleted_at");

    public final static n<BaseModel> create_by = new n<>(__INSTANCE, 6, 7, long.class, "create_by");

    /**
     * Entries follow the second constructor argument, 0 to 6. Add a new property in that same
     * sequence.
     */
    @SuppressWarnings("unchecked")
    public final static n<BaseModel>[] __ALL_PROPERTIES = new n[]{
            id,
            enable,
            remark,
            created_at,
            updated_at,
            deleted_at,
            create_by
    };

    public final static n<BaseModel> __ID_PROPERTY = id;

    public n<BaseModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public n<BaseModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    public String getDbName() {
        return __DB_NAME;
    }

    public Class<BaseModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public int getEntityId() {
        return __ENTITY_ID;
    }

    public j.c.t.c_2<BaseModel> getIdGetter() {
        return __ID_GETTER;
    }

    public b<BaseModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @c_2
    public static final class BaseModelIdGetter implements j.c.t.c_2<BaseModel> {
        /**
         * Reads the field directly, so a null object throws NullPointerException.
         */
        @Override
        public long getId(BaseModel object) {
            return object.id;
        }
    }

}
