/*
 * Describes the abstract BaseModel entity to ObjectBox: its name, entity id, cursor factory, id
 * reader and seven Property constants. The EntityInfo getters return these static constants, and
 * BaseModelCursor reads its property ids from the Property fields here. Each Property's ordinal
 * matches its index in __ALL_PROPERTIES, and its model id is one higher; for example, create_by is
 * ordinal 6 and id 7.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "BaseModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class BaseModel_ implements EntityInfo<BaseModel> {

    public static final String __ENTITY_NAME = "BaseModel";

    public static final String __DB_NAME = "BaseModel";

    public static final int __ENTITY_ID = 2;

    public static final Class<BaseModel> __ENTITY_CLASS = BaseModel.class;

    public static final CursorFactory<BaseModel> __CURSOR_FACTORY = new BaseModelCursor.Factory();

    @Internal
    public static final BaseModelIdGetter __ID_GETTER = new BaseModelIdGetter();

    /**
     * Has to come before the Property fields, which take it as their owner while the class
     * initialises.
     */
    public final static BaseModel_ __INSTANCE = new BaseModel_();

    /**
     * This is the only property flagged as the id, and __ID_PROPERTY points to it.
     */
    public final static Property<BaseModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<BaseModel> enable = new Property<>(__INSTANCE, 1, 2, boolean.class, "enable");

    public final static Property<BaseModel> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");

    public final static Property<BaseModel> created_at = new Property<>(__INSTANCE, 3, 4, long.class, "created_at");

    public final static Property<BaseModel> updated_at = new Property<>(__INSTANCE, 4, 5, long.class, "updated_at");

    public final static Property<BaseModel> deleted_at = new Property<>(__INSTANCE, 5, 6, long.class, "deleted_at");

    public final static Property<BaseModel> create_by = new Property<>(__INSTANCE, 6, 7, long.class, "create_by");

    /**
     * The array order must match the ordinals 0 to 6.
     */
    @SuppressWarnings("unchecked")
    public final static Property<BaseModel>[] __ALL_PROPERTIES = new Property[]{
            id,
            enable,
            remark,
            created_at,
            updated_at,
            deleted_at,
            create_by
    };

    public final static Property<BaseModel> __ID_PROPERTY = id;

    public Property<BaseModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<BaseModel> getIdProperty() {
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

    public io.objectbox.internal.IdGetter<BaseModel> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<BaseModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    public static final class BaseModelIdGetter implements io.objectbox.internal.IdGetter<BaseModel> {
        @Override
        public long getId(BaseModel object) {
            // A null object throws NullPointerException here.
            return object.id;
        }
    }

}
