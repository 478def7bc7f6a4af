/*
 * Describes the SmbFav entity to ObjectBox: its class, its names, its entity id, fourteen Property
 * descriptors, an id getter and a cursor factory. The store reads these through the EntityInfo
 * methods, which return the static fields. MyObjectBox.builder registers __INSTANCE, and
 * SmbFavCursor copies the id of each Property. All fields are static finals set once when the
 * class loads.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "SmbFav". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SmbFav_ implements EntityInfo<SmbFav> {
    public static final Class<SmbFav> __ENTITY_CLASS = SmbFav.class;
    public static final String __DB_NAME = "SmbFav";
    /**
     * Must equal the entity id given to SmbFav in MyObjectBox.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "SmbFav";
    public static final CursorFactory<SmbFav> __CURSOR_FACTORY = new SmbFavCursor.Factory();
    @Internal
    public static final SmbFavIdGetter __ID_GETTER = new SmbFavIdGetter();
    /**
     * Declared before the Property fields because static initializers run in textual order and
     * each Property takes __INSTANCE as its owner.
     */
    public static final SmbFav_ __INSTANCE = new SmbFav_();

    /**
     * The arguments are the owner, the ordinal (its position in __ALL_PROPERTIES), the model
     * property id, the Java type and the name; the id property also passes true to mark itself as
     * the ID, plus its database name.
     */
    public static final Property<SmbFav> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    /**
     * Long.TYPE and Boolean.TYPE are the primitive classes, and they match the NOT_NULL numeric
     * properties in the model.
     */
    public static final Property<SmbFav> enable = new Property<>(__INSTANCE, 1, 2, Boolean.TYPE, "enable");

    public static final Property<SmbFav> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");

    public static final Property<SmbFav> created_at = new Property<>(__INSTANCE, 3, 4, Long.TYPE, "created_at");

    public static final Property<SmbFav> updated_at = new Property<>(__INSTANCE, 4, 5, Long.TYPE, "updated_at");

    public static final Property<SmbFav> deleted_at = new Property<>(__INSTANCE, 5, 6, Long.TYPE, "deleted_at");

    public static final Property<SmbFav> create_by = new Property<>(__INSTANCE, 6, 7, Long.TYPE, "create_by");

    /**
     * Each id is its ordinal plus one, so name has ordinal 7 and id 8, the same id MyObjectBox
     * gives it.
     */
    public static final Property<SmbFav> name = new Property<>(__INSTANCE, 7, 8, String.class, "name");

    public static final Property<SmbFav> ipAddress = new Property<>(__INSTANCE, 8, 9, String.class, "ipAddress");

    public static final Property<SmbFav> username = new Property<>(__INSTANCE, 9, 10, String.class, "username");

    public static final Property<SmbFav> password = new Property<>(__INSTANCE, 10, 11, String.class, "password");

    public static final Property<SmbFav> domain = new Property<>(__INSTANCE, 11, 12, String.class, "domain");

    public static final Property<SmbFav> path = new Property<>(__INSTANCE, 12, 13, String.class, "path");

    public static final Property<SmbFav> port = new Property<>(__INSTANCE, 13, 14, String.class, "port");

    /**
     * The entries follow ordinal order from 0 to 13, and the array is declared after them so that
     * no element is null when the class loads.
     */
    public static final Property<SmbFav>[] __ALL_PROPERTIES = new Property[]{
            id,
            enable,
            remark,
            created_at,
            updated_at,
            deleted_at,
            create_by,
            name,
            ipAddress,
            username,
            password,
            domain,
            path,
            port
    };

    public static final Property<SmbFav> __ID_PROPERTY = id;

    @Override
    public Property<SmbFav>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SmbFav> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<SmbFav> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public io.objectbox.internal.IdGetter<SmbFav> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    public static final class SmbFavIdGetter implements io.objectbox.internal.IdGetter<SmbFav> {
        @Override
        public long getId(SmbFav object) {
            return object.id;
        }
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<SmbFav> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }
}
