/*
 * Static ObjectBox metadata for AlbumConfigModel. It supplies the Property objects, the id getter,
 * the cursor factory, the database and entity names and the entity id. The cursor reads its
 * property ids and id getter from these static fields. Because static fields initialize in source
 * order, __INSTANCE must precede the Property fields that take it.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "AlbumConfigModel".
 */
public final class AlbumConfigModel_ implements EntityInfo<AlbumConfigModel> {
	/**
	 * Created first so each Property below gets a non-null owner during static initialization.
	 */
	public static final AlbumConfigModel_ __INSTANCE = new AlbumConfigModel_();

	/**
	 * The arguments are ordinal 0, property id 1, type, name, the id flag and the db name. Later
	 * properties continue with ordinals 1 to 8 and ids 2 to 9.
	 */
	public static final Property<AlbumConfigModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public static final Property<AlbumConfigModel> enable = new Property<>(__INSTANCE, 1, 2, boolean.class, "enable");

	public static final Property<AlbumConfigModel> remark = new Property<>(__INSTANCE, 2, 3, String.class, "remark");

	public static final Property<AlbumConfigModel> created_at = new Property<>(__INSTANCE, 3, 4, long.class, "created_at");

	public static final Property<AlbumConfigModel> updated_at = new Property<>(__INSTANCE, 4, 5, long.class, "updated_at");

	public static final Property<AlbumConfigModel> deleted_at = new Property<>(__INSTANCE, 5, 6, long.class, "deleted_at");

	public static final Property<AlbumConfigModel> create_by = new Property<>(__INSTANCE, 6, 7, long.class, "create_by");

	public static final Property<AlbumConfigModel> name = new Property<>(__INSTANCE, 7, 8, String.class, "name");

	public static final Property<AlbumConfigModel> coverAudioPath = new Property<>(__INSTANCE, 8, 9, String.class, "coverAudioPath");

	/**
	 * The array is in ordinal order and has nine entries, id through coverAudioPath.
	 */
	@SuppressWarnings("unchecked")
	public static final Property<AlbumConfigModel>[] __ALL_PROPERTIES = new Property[]{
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

	public static final Property<AlbumConfigModel> __ID_PROPERTY = id;

	@Override
	public Property<AlbumConfigModel> getIdProperty() {
		return __ID_PROPERTY;
	}

	@Override
	public Property<AlbumConfigModel>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public CursorFactory<AlbumConfigModel> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	/**
	 * Initialized during static setup even though it appears after getCursorFactory, so the getter
	 * never sees null once the class is loaded.
	 */
	public static final CursorFactory<AlbumConfigModel> __CURSOR_FACTORY = new AlbumConfigModelCursor.Factory();

	@Internal
	public static final AlbumConfigModelIdGetter __ID_GETTER = new AlbumConfigModelIdGetter();

	public io.objectbox.internal.IdGetter<AlbumConfigModel> getIdGetter() {
		return __ID_GETTER;
	}

	@Override
	public Class<AlbumConfigModel> getEntityClass() {
		return __ENTITY_CLASS;
	}

	public static final Class<AlbumConfigModel> __ENTITY_CLASS = AlbumConfigModel.class;

	@Override
	public String getDbName() {
		return __DB_NAME;
	}

	public static final String __DB_NAME = "AlbumConfigModel";

	@Override
	public String getEntityName() {
		return __ENTITY_NAME;
	}

	public static final String __ENTITY_NAME = "AlbumConfigModel";

	@Override
	public int getEntityId() {
		return __ENTITY_ID;
	}

	/**
	 * The entity id returned by getEntityId. The other two config entities here use 8 and 9.
	 */
	public static final int __ENTITY_ID = 7;

	@Internal
	public static final class AlbumConfigModelIdGetter implements io.objectbox.internal.IdGetter<AlbumConfigModel> {
		/**
		 * Returns the public id field as-is. Before the first put it is whatever the caller set,
		 * typically 0.
		 */
		@Override
		public long getId(AlbumConfigModel object) {
			return object.id;
		}
	}
}
