/*
 * Static ObjectBox metadata for ArtistConfigModel: Property descriptors, the id getter, the cursor
 * factory, names and the entity id. ArtistConfigModelCursor takes its property ids and id getter
 * from here, and the EntityInfo overrides return the same static objects. __INSTANCE is declared
 * before the properties because static initializers run top to bottom.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "ArtistConfigModel".
 */
public final class ArtistConfigModel_ implements EntityInfo<ArtistConfigModel> {
	/**
	 * Has to be set before the Property fields below, which pass it to their constructors.
	 */
	public static final ArtistConfigModel_ __INSTANCE = new ArtistConfigModel_();

	/**
	 * The arguments are ordinal 0, property id 1, type, name, the id marker and the db name. The
	 * next eight properties use ordinals 1 to 8 and ids 2 to 9.
	 */
	public static final Property<ArtistConfigModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public static final Property<ArtistConfigModel> enable = new Property<>(__INSTANCE, 1, 2, boolean.class, "enable");

	public static final Property<ArtistConfigModel> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");

	public static final Property<ArtistConfigModel> created_at = new Property<>(__INSTANCE, 3, 4, long.class, "created_at");

	public static final Property<ArtistConfigModel> updated_at = new Property<>(__INSTANCE, 4, 5, long.class, "updated_at");

	public static final Property<ArtistConfigModel> deleted_at = new Property<>(__INSTANCE, 5, 6, long.class, "deleted_at");

	public static final Property<ArtistConfigModel> create_by = new Property<>(__INSTANCE, 6, 7, long.class, "create_by");

	public static final Property<ArtistConfigModel> name = new Property<>(__INSTANCE, 7, 8, String.class, "name");

	public static final Property<ArtistConfigModel> coverAudioPath = new Property<>(__INSTANCE, 8, 9, String.class, "coverAudioPath");

	/**
	 * The array holds all nine properties, ordered by ordinal.
	 */
	@SuppressWarnings("unchecked")
	public static final Property<ArtistConfigModel>[] __ALL_PROPERTIES = new Property[]{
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

	public static final Property<ArtistConfigModel> __ID_PROPERTY = id;

	@Override
	public Property<ArtistConfigModel> getIdProperty() {
		return __ID_PROPERTY;
	}

	@Override
	public Property<ArtistConfigModel>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public CursorFactory<ArtistConfigModel> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	/**
	 * Set during class initialization, so getCursorFactory returns this factory even though the
	 * field is declared after it.
	 */
	public static final CursorFactory<ArtistConfigModel> __CURSOR_FACTORY = new ArtistConfigModelCursor.Factory();

	@Internal
	public static final ArtistConfigModelIdGetter __ID_GETTER = new ArtistConfigModelIdGetter();

	public io.objectbox.internal.IdGetter<ArtistConfigModel> getIdGetter() {
		return __ID_GETTER;
	}

	@Override
	public Class<ArtistConfigModel> getEntityClass() {
		return __ENTITY_CLASS;
	}

	public static final Class<ArtistConfigModel> __ENTITY_CLASS = ArtistConfigModel.class;

	@Override
	public String getDbName() {
		return __DB_NAME;
	}

	public static final String __DB_NAME = "ArtistConfigModel";

	@Override
	public String getEntityName() {
		return __ENTITY_NAME;
	}

	public static final String __ENTITY_NAME = "ArtistConfigModel";

	@Override
	public int getEntityId() {
		return __ENTITY_ID;
	}

	/**
	 * Returned by getEntityId. The album artist and album entities use 8 and 7.
	 */
	public static final int __ENTITY_ID = 9;

	@Internal
	public static final class ArtistConfigModelIdGetter implements io.objectbox.internal.IdGetter<ArtistConfigModel> {
		/**
		 * Reads the entity's public id directly. The cursor's getId relies on this.
		 */
		@Override
		public long getId(ArtistConfigModel object) {
			return object.id;
		}
	}
}
