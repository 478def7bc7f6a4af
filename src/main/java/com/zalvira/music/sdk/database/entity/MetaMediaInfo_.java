/*
 * Describes the MetaMediaInfo entity to ObjectBox: its stored name, entity id, Java class, one
 * Property for each of its 34 fields, which Property is the key, how to read the key and which
 * factory builds its cursor. The EntityInfo getters hand out these static values, and
 * MetaMediaInfoCursor copies each Property's id to tag the values it writes. Static fields are set
 * in the order they appear, so __INSTANCE is created before any Property, and __ALL_PROPERTIES is
 * filled only after every Property exists.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class MetaMediaInfo_ implements EntityInfo<MetaMediaInfo> {
    public static final String __DB_NAME = "MetaMediaInfo";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "MetaMediaInfo";
    public static final Class<MetaMediaInfo> __ENTITY_CLASS = MetaMediaInfo.class;
    /**
     * Only the nested Factory class is instantiated here, so MetaMediaInfoCursor itself is not
     * initialized by this line and its static block, which reads this class, does not run partway
     * through this setup.
     */
    public static final CursorFactory<MetaMediaInfo> __CURSOR_FACTORY = new MetaMediaInfoCursor.Factory();
    @Internal
    public static final MetaMediaInfoIdGetter __ID_GETTER = new MetaMediaInfoIdGetter();
    public static final Property<MetaMediaInfo>[] __ALL_PROPERTIES;
    public static final Property<MetaMediaInfo> __ID_PROPERTY;
    /**
     * Has to stay above every Property initializer: each Property receives this instance as its
     * owner, and a later position would hand them null.
     */
    public static final MetaMediaInfo_ __INSTANCE = new MetaMediaInfo_();
    public static final Property<MetaMediaInfo> album;
    public static final Property<MetaMediaInfo> albumArtist;
    public static final Property<MetaMediaInfo> artist;
    public static final Property<MetaMediaInfo> audiotype;
    public static final Property<MetaMediaInfo> bitRate;
    public static final Property<MetaMediaInfo> channel;
    public static final Property<MetaMediaInfo> codecInfo;
    public static final Property<MetaMediaInfo> comment;
    public static final Property<MetaMediaInfo> create_by;
    public static final Property<MetaMediaInfo> created_at;
    public static final Property<MetaMediaInfo> cuename;
    public static final Property<MetaMediaInfo> deleted_at;
    public static final Property<MetaMediaInfo> diskNo;
    public static final Property<MetaMediaInfo> expired_at;
    public static final Property<MetaMediaInfo> flags;
    public static final Property<MetaMediaInfo> index;
    public static final Property<MetaMediaInfo> isMmqEncoding;
    public static final Property<MetaMediaInfo> length;
    public static final Property<MetaMediaInfo> name;
    public static final Property<MetaMediaInfo> path;
    public static final Property<MetaMediaInfo> quality;
    public static final Property<MetaMediaInfo> saFormat;
    public static final Property<MetaMediaInfo> sampleRate;
    public static final Property<MetaMediaInfo> sampleSize;
    public static final Property<MetaMediaInfo> size;
    public static final Property<MetaMediaInfo> startLocationMilli;
    public static final Property<MetaMediaInfo> style;
    public static final Property<MetaMediaInfo> trackNo;
    public static final Property<MetaMediaInfo> updated_at;
    public static final Property<MetaMediaInfo> uri;

    /**
     * Property takes the owning entity, the ordinal, the model property id, the Java type and the
     * name; id is also flagged as the key and given its stored name.
     */
    public static final Property<MetaMediaInfo> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
    public static final Property<MetaMediaInfo> enable = new Property<>(__INSTANCE, 1, 2, Boolean.TYPE, "enable");
    public static final Property<MetaMediaInfo> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");
    /**
     * year is built here, ahead of the static block, but its ordinal 16 still places it between
     * style and bitRate in __ALL_PROPERTIES.
     */
    public static final Property<MetaMediaInfo> year = new Property<>(__INSTANCE, 16, 16, String.class, "year");

    @Internal
    public static final class MetaMediaInfoIdGetter implements io.objectbox.internal.IdGetter<MetaMediaInfo> {
        @Override // io.objectbox.internal.IdGetter
        public long getId(MetaMediaInfo metaMediaInfo) {
            return metaMediaInfo.id;
        }
    }

    static {
        // Each ordinal equals the Property's position in __ALL_PROPERTIES, while the id is the
        // number MetaMediaInfoCursor passes to the native put. The two differ here: the first
        // seven properties have an id one above their ordinal, uri has id 33 at ordinal 7, and
        // expired_at has id 34 at ordinal 33; from name to albumArtist they match.
        Class longType = Long.TYPE;
        created_at = new Property<>(__INSTANCE, 3, 4, longType, "created_at");
        updated_at = new Property<>(__INSTANCE, 4, 5, longType, "updated_at");
        deleted_at = new Property<>(__INSTANCE, 5, 6, longType, "deleted_at");
        create_by = new Property<>(__INSTANCE, 6, 7, longType, "create_by");
        uri = new Property<>(__INSTANCE, 7, 33, String.class, "uri");
        name = new Property<>(__INSTANCE, 8, 8, String.class, "name");
        startLocationMilli = new Property<>(__INSTANCE, 9, 9, longType, "startLocationMilli");
        length = new Property<>(__INSTANCE, 10, 10, longType, "length");
        size = new Property<>(__INSTANCE, 11, 11, longType, "size");
        comment = new Property<>(__INSTANCE, 12, 12, String.class, "comment");
        album = new Property<>(__INSTANCE, 13, 13, String.class, "album");
        artist = new Property<>(__INSTANCE, 14, 14, String.class, "artist");
        style = new Property<>(__INSTANCE, 15, 15, String.class, "style");
        bitRate = new Property<>(__INSTANCE, 17, 17, longType, "bitRate");
        sampleRate = new Property<>(__INSTANCE, 18, 18, longType, "sampleRate");
        // Int properties use Integer.TYPE; the cursor puts sampleSize, channel and quality in int
        // slots, but isMmqEncoding in a long slot.
        Class intType = Integer.TYPE;
        sampleSize = new Property<>(__INSTANCE, 19, 19, intType, "sampleSize");
        channel = new Property<>(__INSTANCE, 20, 20, intType, "channel");
        quality = new Property<>(__INSTANCE, 21, 21, intType, "quality");
        path = new Property<>(__INSTANCE, 22, 22, String.class, "path");
        codecInfo = new Property<>(__INSTANCE, 23, 23, String.class, "codecInfo");
        trackNo = new Property<>(__INSTANCE, 24, 24, intType, "trackNo");
        diskNo = new Property<>(__INSTANCE, 25, 25, intType, "diskNo");
        flags = new Property<>(__INSTANCE, 26, 26, intType, "flags");
        index = new Property<>(__INSTANCE, 27, 27, intType, "index");
        audiotype = new Property<>(__INSTANCE, 28, 28, intType, "audiotype");
        cuename = new Property<>(__INSTANCE, 29, 29, String.class, "cuename");
        saFormat = new Property<>(__INSTANCE, 30, 30, intType, "saFormat");
        isMmqEncoding = new Property<>(__INSTANCE, 31, 31, intType, "isMmqEncoding");
        albumArtist = new Property<>(__INSTANCE, 32, 32, String.class, "albumArtist");
        expired_at = new Property<>(__INSTANCE, 33, 34, longType, "expired_at");
        // The order matches ordinals 0 to 33, so a property's ordinal indexes it in this array; a
        // new property belongs at the position of its ordinal.
        __ALL_PROPERTIES = new Property[]{id, enable, remark, created_at, updated_at, deleted_at, create_by, uri, name, startLocationMilli, length, size, comment, album, artist, style, year, bitRate, sampleRate, sampleSize, channel, quality, path, codecInfo, trackNo, diskNo, flags, index, audiotype, cuename, saFormat, isMmqEncoding, albumArtist, expired_at};
        // The key is the very same Property object as id, so the two compare equal by reference.
        __ID_PROPERTY = id;
    }

    @Override // EntityInfo
    public Property<MetaMediaInfo>[] getAllProperties() {
        // Hands out the shared array itself, so a write into it by one caller is seen by every
        // other caller.
        return __ALL_PROPERTIES;
    }

    @Override // EntityInfo
    public CursorFactory<MetaMediaInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override // EntityInfo
    public String getDbName() {
        // Returns a literal with the same text as __DB_NAME; the two have to be changed together.
        return "MetaMediaInfo";
    }

    @Override // EntityInfo
    public Class<MetaMediaInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override // EntityInfo
    public int getEntityId() {
        // Returns a literal with the same value as __ENTITY_ID.
        return 1;
    }

    @Override // EntityInfo
    public String getEntityName() {
        return "MetaMediaInfo";
    }

    @Override // EntityInfo
    public io.objectbox.internal.IdGetter<MetaMediaInfo> getIdGetter() {
        // The same instance that MetaMediaInfoCursor keeps in ID_GETTER.
        return __ID_GETTER;
    }

    @Override // EntityInfo
    public Property<MetaMediaInfo> getIdProperty() {
        return __ID_PROPERTY;
    }
}
