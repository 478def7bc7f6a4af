/*
 * Persists AlbumConfigModel objects through the ObjectBox native cursor and reports their ids.
 * Factory makes a cursor for a given transaction. put splits the fields over two collect calls:
 * the first is flagged PUT_FLAG_FIRST and carries strings, timestamps and enable, and the second
 * carries create_by, is flagged PUT_FLAG_COMPLETE and returns the id. Property ids are copied from
 * AlbumConfigModel_.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link AlbumConfigModel}. Writes entities and reads their IDs.
 */
public final class AlbumConfigModelCursor extends Cursor<AlbumConfigModel> {
	@Internal
	public static final class Factory implements CursorFactory<AlbumConfigModel> {
		@Override
		public Cursor<AlbumConfigModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
			return new AlbumConfigModelCursor(tx, cursor, boxStore);
		}
	}

	private static final AlbumConfigModel_.AlbumConfigModelIdGetter ID_GETTER = AlbumConfigModel_.__ID_GETTER;

	/**
	 * Copied from the metadata class at load. For example, remark is 3 and coverAudioPath is 9.
	 */
	private final static int __ID_enable = AlbumConfigModel_.enable.id;
	private final static int __ID_remark = AlbumConfigModel_.remark.id;
	private final static int __ID_created_at = AlbumConfigModel_.created_at.id;
	private final static int __ID_updated_at = AlbumConfigModel_.updated_at.id;
	private final static int __ID_deleted_at = AlbumConfigModel_.deleted_at.id;
	private final static int __ID_create_by = AlbumConfigModel_.create_by.id;
	private final static int __ID_name = AlbumConfigModel_.name.id;
	private final static int __ID_coverAudioPath = AlbumConfigModel_.coverAudioPath.id;

	public AlbumConfigModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, AlbumConfigModel_.__INSTANCE, boxStore);
	}

	@Override
	public final long getId(AlbumConfigModel entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public final long put(AlbumConfigModel entity) {
		String remark = entity.remark;
		// A null string maps to property id 0, so the native side ignores that slot and the stored
		// property stays absent.
		int __id3 = remark != null ? __ID_remark : 0;
		String name = entity.name;
		int __id5 = name != null ? __ID_name : 0;
		String coverAudioPath = entity.coverAudioPath;
		int __id6 = coverAudioPath != null ? __ID_coverAudioPath : 0;

		// The three long slots take created_at, updated_at and deleted_at. The first int slot
		// takes enable as 1 or 0, and the trailing zeros fill the unused int, float and double
		// slots.
		collect313311(cursor, 0, PUT_FLAG_FIRST, __id3, remark, __id5, name, __id6, coverAudioPath, 0, null, __ID_created_at, entity.created_at, __ID_updated_at, entity.updated_at, __ID_deleted_at, entity.deleted_at, __ID_enable, entity.enable ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);

		// The key is entity.id: 0 asks the store for a new id, and any other value replaces that
		// object. The returned id is written back onto the entity.
		long __id1 = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, __ID_create_by, entity.create_by, 0, 0, 0, 0, 0, 0);
		entity.id = __id1;

		return __id1;
	}

}
