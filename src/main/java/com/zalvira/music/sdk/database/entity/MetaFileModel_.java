/*
 * Describes the MetaFileModel entity to ObjectBox: its names, entity id, cursor factory, id reader
 * and eight Property constants, the seven inherited from BaseModel plus filePath. The store
 * reaches these only through the EntityInfo getters, which return the static fields. Each Property
 * has an ordinal equal to its index in __ALL_PROPERTIES and a model id one higher, so filePath is
 * ordinal 7 and id 8.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "MetaFileModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class MetaFileModel_ implements EntityInfo<MetaFileModel> {

    public static final String __ENTITY_NAME = "MetaFileModel";

    public static final String __DB_NAME = "MetaFileModel";

    public static final int __ENTITY_ID = 10;

    public static final Class<MetaFileModel> __ENTITY_CLASS = MetaFileModel.class;

    public static final CursorFactory<MetaFileModel> __CURSOR_FACTORY = new MetaFileModelCursor.Factory();

    @Internal
    public static final MetaFileModelIdGetter __ID_GETTER = new MetaFileModelIdGetter();

    /**
     * Must be initialised ahead of the Property fields, since each one passes it as the owning
     * entity.
     */
    public final static MetaFileModel_ __INSTANCE = new MetaFileModel_();

    /**
     * This is the single property with the id flag set, and it is exposed again as __ID_PROPERTY.
     */
    public final static Property<MetaFileModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<MetaFileModel> enable = new Property<>(__INSTANCE, 1, 2, boolean.class, "enable");

    public final static Property<MetaFileModel> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");

    public final static Property<MetaFileModel> created_at = new Property<>(__INSTANCE, 3, 4, long.class, "created_at");

    public final static Property<MetaFileModel> updated_at = new Property<>(__INSTANCE, 4, 5, long.class, "updated_at");

    public final static Property<MetaFileModel> deleted_at = new Property<>(__INSTANCE, 5, 6, long.class, "deleted_at");

    public final static Property<MetaFileModel> create_by = new Property<>(__INSTANCE, 6, 7, long.class, "create_by");

    public final static Property<MetaFileModel> filePath = new Property<>(__INSTANCE, 7, 8, String.class, "filePath");

    /**
     * The array has to list the properties in ordinal order, 0 through 7.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MetaFileModel>[] __ALL_PROPERTIES = new Property[]{
            id,
            enable,
            remark,
            created_at,
            updated_at,
            deleted_at,
            create_by,
            filePath
    };

    public final static Property<MetaFileModel> __ID_PROPERTY = id;

    public Property<MetaFileModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<MetaFileModel> getIdProperty() {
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

    public io.objectbox.internal.IdGetter<MetaFileModel> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<MetaFileModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    public static final class MetaFileModelIdGetter implements io.objectbox.internal.IdGetter<MetaFileModel> {
        @Override
        public long getId(MetaFileModel object) {
            // Reads the field directly, so passing null throws NullPointerException.
            return object.id;
        }
    }

}
