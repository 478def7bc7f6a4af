package com.zalvira.music.sdk.database.entity;

import j.c.i;
import j.c.n;
import j.c.q.p.c_2;
import j.c.t.b;

/**
 * Properties for entity "AudioModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AudioModel_ implements i<AudioModel> {

    public static final String __ENTITY_NAME = "AudioModel";

    public static final String __DB_NAME = "AudioModel";

    public static final int __ENTITY_ID = 6;

    public static final Class<AudioModel> __ENTITY_CLASS = AudioModel.class;

    public static final b<AudioModel> __CURSOR_FACTORY = new AudioModelCursor.Factory();

    @c_2
    public static final AudioModelIdGetter __ID_GETTER = new AudioModelIdGetter();

    /**
     * Must stay declared above the property fields. Static fields initialise in textual order, and
     * each property below receives __INSTANCE, which would still be null if it were declared after
     * them.
     */
    public final static AudioModel_ __INSTANCE = new AudioModel_();

    /**
     * Only the id property passes the extra true and "id" arguments. __ID_PROPERTY points at it.
     */
    public final static n<AudioModel> id = new n<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static n<AudioModel> enable = new n<>(__INSTANCE, 1, 2, boolean.class, "enable");

    public final static n<AudioModel> remark = new n<>(__INSTANCE, 2, 3, String.class, "remark");

    public final static n<AudioModel> created_at = new n<>(__INSTANCE, 3, 4, long.class, "created_at");

    public final static n<AudioModel> updated_at = new n<>(__INSTANCE, 4, 5, long.class, "updated_at");

    public final static n<AudioModel> deleted_at = new n<>(__INSTANCE, 5, 6, long.class, "deleted_at");

    public final static n<AudioModel> create_by = new n<>(__INSTANCE, 6, 7, long.class, "create_by");

    public final static n<AudioModel> uri = new n<>(__INSTANCE, 7, 8, String.class, "uri");

    public final static n<AudioModel> lrcEncoding = new n<>(__INSTANCE, 8, 9, String.class, "lrcEncoding");

    public final static n<AudioModel> lrcUri = new n<>(__INSTANCE, 9, 10, String.class, "lrcUri");

    public final static n<AudioModel> metaEncoding = new n<>(__INSTANCE, 10, 11, String.class, "metaEncoding");

    /**
     * Entries follow the second constructor argument, 0 to 10. Add a new property in that same
     * sequence.
     */
    @SuppressWarnings("unchecked")
    public final static n<AudioModel>[] __ALL_PROPERTIES = new n[]{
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

    public final static n<AudioModel> __ID_PROPERTY = id;

    public n<AudioModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public n<AudioModel> getIdProperty() {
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

    public j.c.t.c_2<AudioModel> getIdGetter() {
        return __ID_GETTER;
    }

    public b<AudioModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @c_2
    public static final class AudioModelIdGetter implements j.c.t.c_2<AudioModel> {
        /**
         * Reads the field directly, so a null object throws NullPointerException.
         */
        @Override
        public long getId(AudioModel object) {
            return object.id;
        }
    }

}
