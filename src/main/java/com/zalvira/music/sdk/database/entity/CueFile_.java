/*
 * Describes the CueFile entity to ObjectBox with nine Property constants: the seven inherited from
 * BaseModel, then path and expired_at. The EntityInfo getters return the static constants, and
 * CueFileCursor reads property ids from them. Ordinals equal the positions in __ALL_PROPERTIES,
 * and each model id is the ordinal plus one.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "CueFile". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CueFile_ implements EntityInfo<CueFile> {

    public static final String __ENTITY_NAME = "CueFile";

    public static final String __DB_NAME = "CueFile";

    public static final int __ENTITY_ID = 4;

    public static final Class<CueFile> __ENTITY_CLASS = CueFile.class;

    public static final CursorFactory<CueFile> __CURSOR_FACTORY = new CueFileCursor.Factory();

    @Internal
    public static final CueFileIdGetter __ID_GETTER = new CueFileIdGetter();

    /**
     * Declared before the Property fields because each of them receives it as its owner during
     * static initialisation.
     */
    public final static CueFile_ __INSTANCE = new CueFile_();

    /**
     * This is the only property marked as the id, and __ID_PROPERTY refers to it.
     */
    public final static Property<CueFile> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<CueFile> enable = new Property<>(__INSTANCE, 1, 2, boolean.class, "enable");

    public final static Property<CueFile> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");

    public final static Property<CueFile> created_at = new Property<>(__INSTANCE, 3, 4, long.class, "created_at");

    public final static Property<CueFile> updated_at = new Property<>(__INSTANCE, 4, 5, long.class, "updated_at");

    public final static Property<CueFile> deleted_at = new Property<>(__INSTANCE, 5, 6, long.class, "deleted_at");

    public final static Property<CueFile> create_by = new Property<>(__INSTANCE, 6, 7, long.class, "create_by");

    /**
     * path continues after the inherited base fields with ordinal 7 and model id 8, and expired_at
     * follows with 8 and 9.
     */
    public final static Property<CueFile> path = new Property<>(__INSTANCE, 7, 8, String.class, "path");

    public final static Property<CueFile> expired_at = new Property<>(__INSTANCE, 8, 9, long.class, "expired_at");

    /**
     * The order must follow the ordinals 0 to 8.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CueFile>[] __ALL_PROPERTIES = new Property[]{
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

    public final static Property<CueFile> __ID_PROPERTY = id;

    public Property<CueFile>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<CueFile> getIdProperty() {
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

    public io.objectbox.internal.IdGetter<CueFile> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<CueFile> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    public static final class CueFileIdGetter implements io.objectbox.internal.IdGetter<CueFile> {
        @Override
        public long getId(CueFile object) {
            // Dereferences the argument directly, so a null CueFile throws NullPointerException.
            return object.id;
        }
    }

}
