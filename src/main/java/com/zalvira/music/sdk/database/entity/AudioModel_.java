/*
 * Describes the AudioModel entity to ObjectBox: its name, entity id, cursor factory, id reader and
 * eleven Property constants that queries can use. The store reads this metadata through the
 * EntityInfo getters below, and each getter returns one of the static constants. Each Property
 * pairs an ordinal, which is its position in __ALL_PROPERTIES, with a model property id one
 * higher; for example, uri is ordinal 7 and id 8.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "AudioModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AudioModel_ implements EntityInfo<AudioModel> {

    public static final String __ENTITY_NAME = "AudioModel";

    public static final String __DB_NAME = "AudioModel";

    public static final int __ENTITY_ID = 6;

    public static final Class<AudioModel> __ENTITY_CLASS = AudioModel.class;

    /**
     * Handed out by getCursorFactory so the store can build an AudioModel cursor for each
     * transaction.
     */
    public static final CursorFactory<AudioModel> __CURSOR_FACTORY = new AudioModelCursor.Factory();

    @Internal
    public static final AudioModelIdGetter __ID_GETTER = new AudioModelIdGetter();

    /**
     * Must be assigned before the Property fields below, because each one takes __INSTANCE as its
     * owner; moving this line after them would pass null.
     */
    public final static AudioModel_ __INSTANCE = new AudioModel_();

    /**
     * This is the only property built with the id flag set to true, and __ID_PROPERTY refers back
     * to it.
     */
    public final static Property<AudioModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<AudioModel> enable = new Property<>(__INSTANCE, 1, 2, boolean.class, "enable");

    public final static Property<AudioModel> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");

    public final static Property<AudioModel> created_at = new Property<>(__INSTANCE, 3, 4, long.class, "created_at");

    public final static Property<AudioModel> updated_at = new Property<>(__INSTANCE, 4, 5, long.class, "updated_at");

    public final static Property<AudioModel> deleted_at = new Property<>(__INSTANCE, 5, 6, long.class, "deleted_at");

    public final static Property<AudioModel> create_by = new Property<>(__INSTANCE, 6, 7, long.class, "create_by");

    public final static Property<AudioModel> uri = new Property<>(__INSTANCE, 7, 8, String.class, "uri");

    public final static Property<AudioModel> lrcEncoding = new Property<>(__INSTANCE, 8, 9, String.class, "lrcEncoding");

    public final static Property<AudioModel> lrcUri = new Property<>(__INSTANCE, 9, 10, String.class, "lrcUri");

    public final static Property<AudioModel> metaEncoding = new Property<>(__INSTANCE, 10, 11, String.class, "metaEncoding");

    /**
     * Entries follow the ordinals 0 to 10 in order, so a new property has to be added here at the
     * position of its ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property<AudioModel>[] __ALL_PROPERTIES = new Property[]{
            id,
            enable,
            remark,
            created_at,
            updated_at,
            deleted_at,
            create_by,
            uri,
            lrcEncoding,
            lrcUri,
            metaEncoding
    };

    public final static Property<AudioModel> __ID_PROPERTY = id;

    public Property<AudioModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<AudioModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    public String getDbName() {
        return __DB_NAME;
    }

    public Class<AudioModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public int getEntityId() {
        return __ENTITY_ID;
    }

    public io.objectbox.internal.IdGetter<AudioModel> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<AudioModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    public static final class AudioModelIdGetter implements io.objectbox.internal.IdGetter<AudioModel> {
        @Override
        public long getId(AudioModel object) {
            // Reads the public id field with no null check, so a null object throws
            // NullPointerException.
            return object.id;
        }
    }

}
