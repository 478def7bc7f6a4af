/*
 * Writes AlbumArtistConfigModel objects into the ObjectBox store and reads back their ids. The
 * Factory builds one cursor per transaction. put sends the entity in two native calls that must
 * run in this order: collect313311 opens the put and collect004000 closes it and yields the stored
 * id. All property ids come from AlbumArtistConfigModel_, so the two classes must change together.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link AlbumArtistConfigModel}. Writes entities and reads their IDs.
 */
public final class AlbumArtistConfigModelCursor extends Cursor<AlbumArtistConfigModel> {
	@Internal
	public static final class Factory implements CursorFactory<AlbumArtistConfigModel> {
		@Override
		public Cursor<AlbumArtistConfigModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
			return new AlbumArtistConfigModelCursor(tx, cursor, boxStore);
		}
	}

	/**
	 * Resolved once at class load. This reads AlbumArtistConfigModel_.__ID_GETTER, which starts
	 * that class's static initialization first.
	 */
	private static final AlbumArtistConfigModel_.AlbumArtistConfigModelIdGetter ID_GETTER = AlbumArtistConfigModel_.__ID_GETTER;

	private final static int __ID_enable = AlbumArtistConfigModel_.enable.id;
	private final static int __ID_remark = AlbumArtistConfigModel_.remark.id;
	private final static int __ID_created_at = AlbumArtistConfigModel_.created_at.id;
	private final static int __ID_updated_at = AlbumArtistConfigModel_.updated_at.id;
	private final static int __ID_deleted_at = AlbumArtistConfigModel_.deleted_at.id;
	private final static int __ID_create_by = AlbumArtistConfigModel_.create_by.id;
	private final static int __ID_name = AlbumArtistConfigModel_.name.id;
	private final static int __ID_coverAudioPath = AlbumArtistConfigModel_.coverAudioPath.id;

	public AlbumArtistConfigModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, AlbumArtistConfigModel_.__INSTANCE, boxStore);
	}

	@Override
	public final long getId(AlbumArtistConfigModel entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public final long put(AlbumArtistConfigModel entity) {
		String remark = entity.remark;
		// A null string is sent with property id 0, and the native side skips that slot, so the
		// property stays unset. Primitive fields below have no such case and are always written.
		int __id3 = remark != null ? __ID_remark : 0;
		String name = entity.name;
		int __id5 = name != null ? __ID_name : 0;
		String coverAudioPath = entity.coverAudioPath;
		int __id6 = coverAudioPath != null ? __ID_coverAudioPath : 0;

		// The slot order is three strings, one byte array left empty, three longs (the
		// timestamps), then ints. enable goes in as 1 or 0, and the spare int, float and double
		// slots are zero.
		collect313311(cursor, 0, PUT_FLAG_FIRST, __id3, remark, __id5, name, __id6, coverAudioPath, 0, null, __ID_created_at, entity.created_at, __ID_updated_at, entity.updated_at, __ID_deleted_at, entity.deleted_at, __ID_enable, entity.enable ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);

		// entity.id is the key: 0 makes the store assign a new id, a nonzero id overwrites that
		// object. Storing the result back lets the caller read the id after the put.
		long __id1 = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, __ID_create_by, entity.create_by, 0, 0, 0, 0, 0, 0);
		entity.id = __id1;

		return __id1;
	}

}
