/*
 * Writes MetaMediaInfo entities into an ObjectBox store through a native cursor. The static block
 * copies each property's model id from MetaMediaInfo_ into an int field once. put then streams the
 * entity's fields to the native side in seven collect calls that together build one record, and
 * returns the id the store settles on. Factory lets the store wrap a native cursor handle for a
 * transaction, and getId reads the key through the id getter shared with MetaMediaInfo_.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class MetaMediaInfoCursor extends Cursor<MetaMediaInfo> {
    /**
     * Holds the same getter instance as MetaMediaInfo_.__ID_GETTER, which reads the entity's id
     * field directly.
     */
    private static final MetaMediaInfo_.MetaMediaInfoIdGetter ID_GETTER;
    /**
     * Each __ID_ field holds a property's model id, not its ordinal, and the native put is keyed
     * on these numbers; uri carries 33 and expired_at 34 although they sit at ordinals 7 and 33.
     */
    private static final int __ID_album;
    private static final int __ID_albumArtist;
    private static final int __ID_artist;
    private static final int __ID_audiotype;
    private static final int __ID_bitRate;
    private static final int __ID_channel;
    private static final int __ID_codecInfo;
    private static final int __ID_comment;
    private static final int __ID_create_by;
    private static final int __ID_created_at;
    private static final int __ID_cuename;
    private static final int __ID_deleted_at;
    private static final int __ID_diskNo;
    private static final int __ID_enable;
    private static final int __ID_expired_at;
    private static final int __ID_flags;
    private static final int __ID_index;
    private static final int __ID_isMmqEncoding;
    private static final int __ID_length;
    private static final int __ID_name;
    private static final int __ID_path;
    private static final int __ID_quality;
    private static final int __ID_remark;
    private static final int __ID_saFormat;
    private static final int __ID_sampleRate;
    private static final int __ID_sampleSize;
    private static final int __ID_size;
    private static final int __ID_startLocationMilli;
    private static final int __ID_style;
    private static final int __ID_trackNo;
    private static final int __ID_updated_at;
    private static final int __ID_uri;
    private static final int __ID_year;

    /**
     * MetaMediaInfo_ returns an instance of this from getCursorFactory; each createCursor call
     * wraps one native cursor handle in a new MetaMediaInfoCursor bound to the given transaction.
     */
    @Internal
    public static final class Factory implements CursorFactory<MetaMediaInfo> {
        @Override
        public Cursor<MetaMediaInfo> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
            return new MetaMediaInfoCursor(transaction, cursorHandle, boxStore);
        }
    }

    static {
        // Reading MetaMediaInfo_ here makes that class finish initializing first, so every
        // Property already exists when its id is copied.
        ID_GETTER = MetaMediaInfo_.__ID_GETTER;
        __ID_enable = MetaMediaInfo_.enable.id;
        __ID_remark = MetaMediaInfo_.remark.id;
        __ID_created_at = MetaMediaInfo_.created_at.id;
        __ID_updated_at = MetaMediaInfo_.updated_at.id;
        __ID_deleted_at = MetaMediaInfo_.deleted_at.id;
        __ID_create_by = MetaMediaInfo_.create_by.id;
        __ID_uri = MetaMediaInfo_.uri.id;
        __ID_name = MetaMediaInfo_.name.id;
        __ID_startLocationMilli = MetaMediaInfo_.startLocationMilli.id;
        __ID_length = MetaMediaInfo_.length.id;
        __ID_size = MetaMediaInfo_.size.id;
        __ID_comment = MetaMediaInfo_.comment.id;
        __ID_album = MetaMediaInfo_.album.id;
        __ID_artist = MetaMediaInfo_.artist.id;
        __ID_style = MetaMediaInfo_.style.id;
        __ID_year = MetaMediaInfo_.year.id;
        __ID_bitRate = MetaMediaInfo_.bitRate.id;
        __ID_sampleRate = MetaMediaInfo_.sampleRate.id;
        __ID_sampleSize = MetaMediaInfo_.sampleSize.id;
        __ID_channel = MetaMediaInfo_.channel.id;
        __ID_quality = MetaMediaInfo_.quality.id;
        __ID_path = MetaMediaInfo_.path.id;
        __ID_codecInfo = MetaMediaInfo_.codecInfo.id;
        __ID_trackNo = MetaMediaInfo_.trackNo.id;
        __ID_diskNo = MetaMediaInfo_.diskNo.id;
        __ID_flags = MetaMediaInfo_.flags.id;
        __ID_index = MetaMediaInfo_.index.id;
        __ID_audiotype = MetaMediaInfo_.audiotype.id;
        __ID_cuename = MetaMediaInfo_.cuename.id;
        __ID_saFormat = MetaMediaInfo_.saFormat.id;
        __ID_isMmqEncoding = MetaMediaInfo_.isMmqEncoding.id;
        __ID_albumArtist = MetaMediaInfo_.albumArtist.id;
        __ID_expired_at = MetaMediaInfo_.expired_at.id;
    }

    public MetaMediaInfoCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
        // Passing __INSTANCE gives the base class this entity's metadata: its property list and id
        // getter.
        super(transaction, cursorHandle, MetaMediaInfo_.__INSTANCE, boxStore);
    }

    @Override // io.objectbox.Cursor
    public final long getId(MetaMediaInfo metaMediaInfo) {
        return ID_GETTER.getId(metaMediaInfo);
    }

    /**
     * The collect calls below together form one put. Only the first call passes PUT_FLAG_FIRST, and
     * only the last passes PUT_FLAG_COMPLETE and the entity's id. Keep the calls in this order and
     * leave the flags where they are.
     */
    @Override // io.objectbox.Cursor
    public final long put(MetaMediaInfo metaMediaInfo) {
        // A null string is paired with property id 0 instead of its real id, which makes the
        // native side skip that slot, so the property is left out of the record rather than stored
        // as empty; a null remark, for example, sends the pair 0, null.
        String remark = metaMediaInfo.remark;
        int remarkId = remark != null ? __ID_remark : 0;
        String uri = metaMediaInfo.uri;
        int uriId = uri != null ? __ID_uri : 0;
        String name = metaMediaInfo.name;
        int nameId = name != null ? __ID_name : 0;
        String comment = metaMediaInfo.comment;
        // Strings go four per call, the most collect400000 takes; the 0L key is ignored on every
        // call except the completing one.
        Cursor.collect400000(super.cursor, 0L, Cursor.PUT_FLAG_FIRST, remarkId, remark, uriId, uri, nameId, name, comment != null ? __ID_comment : 0, comment);
        String album = metaMediaInfo.album;
        int albumId = album != null ? __ID_album : 0;
        String artist = metaMediaInfo.artist;
        int artistId = artist != null ? __ID_artist : 0;
        String style = metaMediaInfo.style;
        int styleId = style != null ? __ID_style : 0;
        String year = metaMediaInfo.year;
        Cursor.collect400000(super.cursor, 0L, 0, albumId, album, artistId, artist, styleId, style, year != null ? __ID_year : 0, year);
        String path = metaMediaInfo.path;
        int pathId = path != null ? __ID_path : 0;
        String codecInfo = metaMediaInfo.codecInfo;
        int codecInfoId = codecInfo != null ? __ID_codecInfo : 0;
        String cuename = metaMediaInfo.cuename;
        int cuenameId = cuename != null ? __ID_cuename : 0;
        String albumArtist = metaMediaInfo.albumArtist;
        Cursor.collect400000(super.cursor, 0L, 0, pathId, path, codecInfoId, codecInfo, cuenameId, cuename, albumArtist != null ? __ID_albumArtist : 0, albumArtist);
        // In collect313311 the three string slots and the byte-array slot stay 0/null, then come
        // three long and three int properties, and the float and double slots are unused;
        // primitives need no null check, so each is written even when it is 0.
        Cursor.collect313311(super.cursor, 0L, 0, 0, null, 0, null, 0, null, 0, null, __ID_created_at, metaMediaInfo.created_at, __ID_updated_at, metaMediaInfo.updated_at, __ID_deleted_at, metaMediaInfo.deleted_at, __ID_sampleSize, metaMediaInfo.sampleSize, __ID_channel, metaMediaInfo.channel, __ID_quality, metaMediaInfo.quality, 0, 0.0f, 0, 0.0d);
        // Across the seven calls each of the 33 non-id properties appears exactly once; a property
        // added to MetaMediaInfo_ needs a slot here to be written by put.
        Cursor.collect313311(super.cursor, 0L, 0, 0, null, 0, null, 0, null, 0, null, __ID_create_by, metaMediaInfo.create_by, __ID_startLocationMilli, metaMediaInfo.startLocationMilli, __ID_length, metaMediaInfo.length, __ID_trackNo, metaMediaInfo.trackNo, __ID_diskNo, metaMediaInfo.diskNo, __ID_flags, metaMediaInfo.flags, 0, 0.0f, 0, 0.0d);
        Cursor.collect313311(super.cursor, 0L, 0, 0, null, 0, null, 0, null, 0, null, __ID_size, metaMediaInfo.size, __ID_bitRate, metaMediaInfo.bitRate, __ID_sampleRate, metaMediaInfo.sampleRate, __ID_index, metaMediaInfo.index, __ID_audiotype, metaMediaInfo.audiotype, __ID_saFormat, metaMediaInfo.saFormat, 0, 0.0f, 0, 0.0d);
        // The completing call carries the entity's current id: 0 makes ObjectBox assign a new one,
        // a nonzero id overwrites that record. The int isMmqEncoding rides in a long slot, enable
        // is stored as 1 or 0, and the fourth slot is unused.
        long newId = Cursor.collect004000(super.cursor, metaMediaInfo.id, Cursor.PUT_FLAG_COMPLETE, __ID_expired_at, metaMediaInfo.expired_at, __ID_isMmqEncoding, metaMediaInfo.isMmqEncoding, __ID_enable, metaMediaInfo.enable ? 1L : 0L, 0, 0L);
        // Writing the assigned id back makes a second put of the same object update its record
        // instead of inserting another.
        metaMediaInfo.id = newId;
        return newId;
    }
}
