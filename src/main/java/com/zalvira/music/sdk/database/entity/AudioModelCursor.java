/*
 * Persists AudioModel objects through the ObjectBox native cursor and returns their ids. Factory
 * creates a cursor per transaction. put needs three collect calls in fixed order: the first opens
 * the put, a middle one adds metaEncoding, the timestamps and enable, and the last adds create_by
 * and completes it. Property ids come from AudioModel_.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link AudioModel}. Writes entities and reads their IDs.
 */
public final class AudioModelCursor extends Cursor<AudioModel> {
	@Internal
	public static final class Factory implements CursorFactory<AudioModel> {
		@Override
		public Cursor<AudioModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
			return new AudioModelCursor(tx, cursor, boxStore);
		}
	}

	private static final AudioModel_.AudioModelIdGetter ID_GETTER = AudioModel_.__ID_GETTER;

	/**
	 * Cached from AudioModel_ when the class loads, so any property id defined there reaches put
	 * unchanged.
	 */
	private final static int __ID_enable = AudioModel_.enable.id;
	private final static int __ID_remark = AudioModel_.remark.id;
	private final static int __ID_created_at = AudioModel_.created_at.id;
	private final static int __ID_updated_at = AudioModel_.updated_at.id;
	private final static int __ID_deleted_at = AudioModel_.deleted_at.id;
	private final static int __ID_create_by = AudioModel_.create_by.id;
	private final static int __ID_uri = AudioModel_.uri.id;
	private final static int __ID_lrcEncoding = AudioModel_.lrcEncoding.id;
	private final static int __ID_lrcUri = AudioModel_.lrcUri.id;
	private final static int __ID_metaEncoding = AudioModel_.metaEncoding.id;

	public AudioModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, AudioModel_.__INSTANCE, boxStore);
	}

	@Override
	public final long getId(AudioModel entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public final long put(AudioModel entity) {
		// collect313311 has only three string slots, so four strings go first in a collect400000
		// call that opens the put with PUT_FLAG_FIRST. A null string is sent with property id 0
		// and skipped.
		String remark = entity.remark;
		int __id3 = remark != null ? __ID_remark : 0;
		String uri = entity.uri;
		int __id4 = uri != null ? __ID_uri : 0;
		String lrcEncoding = entity.lrcEncoding;
		int __id8 = lrcEncoding != null ? __ID_lrcEncoding : 0;
		String lrcUri = entity.lrcUri;
		int __id9 = lrcUri != null ? __ID_lrcUri : 0;
		collect400000(cursor, 0, PUT_FLAG_FIRST,
				__id3, remark, __id4, uri, __id8, lrcEncoding, __id9, lrcUri);

		String metaEncoding = entity.metaEncoding;
		int __id7 = metaEncoding != null ? __ID_metaEncoding : 0;

		// Flags of 0 make this a middle call, neither opening nor closing the put. metaEncoding
		// takes the first string slot, the other string slots are empty, and enable goes in as 1
		// or 0.
		collect313311(cursor, 0, 0, __id7, metaEncoding, 0, null, 0, null, 0, null, __ID_created_at, entity.created_at, __ID_updated_at, entity.updated_at, __ID_deleted_at, entity.deleted_at, __ID_enable, entity.enable ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);

		// This call completes the put. An entity.id of 0 gets a newly assigned id, and a nonzero
		// id updates that object. The id is written back to the entity.
		long __id1 = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, __ID_create_by, entity.create_by, 0, 0, 0, 0, 0, 0);
		entity.id = __id1;

		return __id1;
	}

}
