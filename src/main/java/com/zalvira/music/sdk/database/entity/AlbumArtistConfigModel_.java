/*
 * Static ObjectBox metadata for AlbumArtistConfigModel: one Property per persisted field, the id
 * getter, the cursor factory, and the entity's names and id. The cursor takes its property ids and
 * id getter from here, and the EntityInfo methods hand the same static objects to the store.
 * Static fields initialize in textual order, so __INSTANCE must stay first.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "AlbumArtistConfigModel".
 */
public final class AlbumArtistConfigModel_ implements EntityInfo<AlbumArtistConfigModel> {
	/**
	 * Every Property below receives this instance while the class initializes; declared any later,
	 * they would get null.
	 */
	public static final AlbumArtistConfigModel_ __INSTANCE = new AlbumArtistConfigModel_();

	/**
	 * The arguments are ordinal 0, property id 1, Java type, name, true to mark the id property,
	 * and db name. The remaining properties run through ordinals 1 to 8 with ids 2 to 9.
	 */
	public static final Property<AlbumArtistConfigModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public static final Property<AlbumArtistConfigModel> enable = new Property<>(__INSTANCE, 1, 2, boolean.class, "enable");

	public static final Property<AlbumArtistConfigModel> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");

	public static final Property<AlbumArtistConfigModel> created_at = new Property<>(__INSTANCE, 3, 4, long.class, "created_at");

	public static final Property<AlbumArtistConfigModel> updated_at = new Property<>(__INSTANCE, 4, 5, long.class, "updated_at");

	public static final Property<AlbumArtistConfigModel> deleted_at = new Property<>(__INSTANCE, 5, 6, long.class, "deleted_at");

	public static final Property<AlbumArtistConfigModel> create_by = new Property<>(__INSTANCE, 6, 7, long.class, "create_by");

	public static final Property<AlbumArtistConfigModel> name = new Property<>(__INSTANCE, 7, 8, String.class, "name");

	public static final Property<AlbumArtistConfigModel> coverAudioPath = new Property<>(__INSTANCE, 8, 9, String.class, "coverAudioPath");

	/**
	 * Listed in ordinal order, 0 for id through 8 for coverAudioPath, matching the constructors
	 * above.
	 */
	@SuppressWarnings("unchecked")
	public static final Property<AlbumArtistConfigModel>[] __ALL_PROPERTIES = new Property[]{
			id,
			enable,
			remark,
			created_at,
			updated_at,
			deleted_at,
			create_by,
			name,
			coverAudioPath
	};

	public static final Property<AlbumArtistConfigModel> __ID_PROPERTY = id;

	@Override
	public Property<AlbumArtistConfigModel> getIdProperty() {
		return __ID_PROPERTY;
	}

	@Override
	public Property<AlbumArtistConfigModel>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public CursorFactory<AlbumArtistConfigModel> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	/**
	 * Declared after the getter that returns it, but it is still set during class initialization,
	 * before any instance method runs.
	 */
	public static final CursorFactory<AlbumArtistConfigModel> __CURSOR_FACTORY = new AlbumArtistConfigModelCursor.Factory();

	@Internal
	public static final AlbumArtistConfigModelIdGetter __ID_GETTER = new AlbumArtistConfigModelIdGetter();

	public io.objectbox.internal.IdGetter<AlbumArtistConfigModel> getIdGetter() {
		return __ID_GETTER;
	}

	@Override
	public Class<AlbumArtistConfigModel> getEntityClass() {
		return __ENTITY_CLASS;
	}

	public static final Class<AlbumArtistConfigModel> __ENTITY_CLASS = AlbumArtistConfigModel.class;

	@Override
	public String getDbName() {
		return __DB_NAME;
	}

	public static final String __DB_NAME = "AlbumArtistConfigModel";

	@Override
	public String getEntityName() {
		return __ENTITY_NAME;
	}

	public static final String __ENTITY_NAME = "AlbumArtistConfigModel";

	@Override
	public int getEntityId() {
		return __ENTITY_ID;
	}

	/**
	 * Returned by getEntityId. The album entity uses 7 and the artist entity uses 9, so each value
	 * here is distinct.
	 */
	public static final int __ENTITY_ID = 8;

	@Internal
	public static final class AlbumArtistConfigModelIdGetter implements io.objectbox.internal.IdGetter<AlbumArtistConfigModel> {
		/**
		 * Reads the public id field directly. The cursor's getId goes through this, and after a
		 * put it holds the id the store returned.
		 */
		@Override
		public long getId(AlbumArtistConfigModel object) {
			return object.id;
		}
	}
}
