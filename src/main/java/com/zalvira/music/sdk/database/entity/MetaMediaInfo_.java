package com.zalvira.music.sdk.database.entity;

import j.c.i;
import j.c.n;
import j.c.q.p.c_2;
import j.c.t.b;

/**
 * Static description of the MetaMediaInfo entity: its names, entity id 1, cursor factory, id
 * accessor and one object per stored property.
 */
public final class MetaMediaInfo_ implements i<MetaMediaInfo> {
    public static final String __DB_NAME = "MetaMediaInfo";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "MetaMediaInfo";
    public static final Class<MetaMediaInfo> __ENTITY_CLASS = MetaMediaInfo.class;
    public static final b<MetaMediaInfo> __CURSOR_FACTORY = new MetaMediaInfoCursor.Factory();
    @c_2
    public static final MetaMediaInfoIdGetter __ID_GETTER = new MetaMediaInfoIdGetter();
    public static final n<MetaMediaInfo>[] __ALL_PROPERTIES;
    public static final n<MetaMediaInfo> __ID_PROPERTY;
    /**
     * __INSTANCE must stay above every property field. Static initializers run in textual order
     * and each property takes __INSTANCE in its constructor, so declaring it lower would hand them
     * null.
     */
    public static final MetaMediaInfo_ __INSTANCE = new MetaMediaInfo_();
    public static final n<MetaMediaInfo> album;
    public static final n<MetaMediaInfo> albumArtist;
    public static final n<MetaMediaInfo> artist;
    public static final n<MetaMediaInfo> audiotype;
    public static final n<MetaMediaInfo> bitRate;
    public static final n<MetaMediaInfo> channel;
    public static final n<MetaMediaInfo> codecInfo;
    public static final n<MetaMediaInfo> comment;
    public static final n<MetaMediaInfo> create_by;
    public static final n<MetaMediaInfo> created_at;
    public static final n<MetaMediaInfo> cuename;
    public static final n<MetaMediaInfo> deleted_at;
    public static final n<MetaMediaInfo> diskNo;
    public static final n<MetaMediaInfo> expired_at;
    public static final n<MetaMediaInfo> flags;
    public static final n<MetaMediaInfo> index;
    public static final n<MetaMediaInfo> isMmqEncoding;
    public static final n<MetaMediaInfo> length;
    public static final n<MetaMediaInfo> name;
    public static final n<MetaMediaInfo> path;
    public static final n<MetaMediaInfo> quality;
    public static final n<MetaMediaInfo> saFormat;
    public static final n<MetaMediaInfo> sampleRate;
    public static final n<MetaMediaInfo> sampleSize;
    public static final n<MetaMediaInfo> size;
    public static final n<MetaMediaInfo> startLocationMilli;
    public static final n<MetaMediaInfo> style;
    public static final n<MetaMediaInfo> trackNo;
    public static final n<MetaMediaInfo> updated_at;
    public static final n<MetaMediaInfo> uri;

    /**
     * The first number is the property's position in __ALL_PROPERTIES, from id at 0 to expired_at
     * at 33. The second number does not always equal it: uri has 7 and 33, expired_at has 33 and
     * 34. Only id gets the extra true and name arguments, and it is the one kept as __ID_PROPERTY.
     */
    public static final n<MetaMediaInfo> id = new n<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
    public static final n<MetaMediaInfo> enable = new n<>(__INSTANCE, 1, 2, Boolean.TYPE, "enable");
    public static final n<MetaMediaInfo> remark = new n<>(__INSTANCE, 2, 3, String.class, "remark");
    /**
     * year is set here while its neighbours are set in the static block. Both run before
     * __ALL_PROPERTIES is built, which lists year at position 16.
     */
    public static final n<MetaMediaInfo> year = new n<>(__INSTANCE, 16, 16, String.class, "year");

    @c_2
    public static final class MetaMediaInfoIdGetter implements j.c.t.c_2<MetaMediaInfo> {
        @Override // j.c.t.c_2
        public long getId(MetaMediaInfo metaMediaInfo) {
            return metaMediaInfo.id;
        }
    }

    static {
        Class longType = Long.TYPE;
        created_at = new n<>(__INSTANCE, 3, 4, longType, "created_at");
        updated_at = new n<>(__INSTANCE, 4, 5, longType, "updated_at");
        deleted_at = new n<>(__INSTANCE, 5, 6, longType, "deleted_at");
        create_by = new n<>(__INSTANCE, 6, 7, longType, "create_by");
        uri = new n<>(__INSTANCE, 7, 33, String.class, "uri");
        name = new n<>(__INSTANCE, 8, 8, String.class, "name");
        startLocationMilli = new n<>(__INSTANCE, 9, 9, longType, "startLocationMilli");
        length = new n<>(__INSTANCE, 10, 10, longType, "length");
        size = new n<>(__INSTANCE, 11, 11, longType, "size");
        comment = new n<>(__INSTANCE, 12, 12, String.class, "comment");
        album = new n<>(__INSTANCE, 13, 13, String.class, "album");
        artist = new n<>(__INSTANCE, 14, 14, String.class, "artist");
        style = new n<>(__INSTANCE, 15, 15, String.class, "style");
        bitRate = new n<>(__INSTANCE, 17, 17, longType, "bitRate");
        sampleRate = new n<>(__INSTANCE, 18, 18, longType, "sampleRate");
        Class intType = Integer.TYPE;
        sampleSize = new n<>(__INSTANCE, 19, 19, intType, "sampleSize");
        channel = new n<>(__INSTANCE, 20, 20, intType, "channel");
        quality = new n<>(__INSTANCE, 21, 21, intType, "quality");
        path = new n<>(__INSTANCE, 22, 22, String.class, "path");
        codecInfo = new n<>(__INSTANCE, 23, 23, String.class, "codecInfo");
        trackNo = new n<>(__INSTANCE, 24, 24, intType, "trackNo");
        diskNo = new n<>(__INSTANCE, 25, 25, intType, "diskNo");
        flags = new n<>(__INSTANCE, 26, 26, intType, "flags");
        index = new n<>(__INSTANCE, 27, 27, intType, "index");
        audiotype = new n<>(__INSTANCE, 28, 28, intType, "audiotype");
        cuename = new n<>(__INSTANCE, 29, 29, String.class, "cuename");
        saFormat = new n<>(__INSTANCE, 30, 30, intType, "saFormat");
        isMmqEncoding = new n<>(__INSTANCE, 31, 31, intType, "isMmqEncoding");
        albumArtist = new n<>(__INSTANCE, 32, 32, String.class, "albumArtist");
        expired_at = new n<>(__INSTANCE, 33, 34, longType, "expired_at");
        // Keep this order equal to each property's first number. Every property must already be
        // assigned at this point, or its entry would be null.
        __ALL_PROPERTIES = new n[]{id, enable, remark, created_at, updated_at, deleted_at, create_by, uri, name, startLocationMilli, length, size, comment, album, artist, style, year, bitRate, sampleRate, sampleSize, channel, quality, path, codecInfo, trackNo, diskNo, flags, index, audiotype, cuename, saFormat, isMmqEncoding, albumArtist, expired_at};
        __ID_PROPERTY = id;
    }

    @Override // j.c.i
    public n<MetaMediaInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override // j.c.i
    public b<MetaMediaInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override // j.c.i
    public String getDbName() {
        // Same literal as __DB_NAME and __ENTITY_NAME; change them together.
        return "MetaMediaInfo";
    }

    @Override // j.c.i
    public Class<MetaMediaInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override // j.c.i
    public int getEntityId() {
        // Must stay equal to __ENTITY_ID.
        return 1;
    }

    @Override // j.c.i
    public String getEntityName() {
        return "MetaMediaInfo";
    }

    @Override // j.c.i
    public j.c.t.c_2<MetaMediaInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override // j.c.i
    public n<MetaMediaInfo> getIdProperty() {
        return __ID_PROPERTY;
    }
}
