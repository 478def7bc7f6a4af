/*
 * Writes SmbFav objects into the native store one field at a time. put reads each field, pairs it
 * with the property id cached from SmbFav_, and sends the values through four collect calls in a
 * fixed order. Two calls carry the eight Strings, one carries the timestamps and the enable flag,
 * and the last one also carries the id. Only the first call is flagged PUT_FLAG_FIRST and only the
 * last PUT_FLAG_COMPLETE, and the value the last call returns becomes entity.id. Factory lets
 * SmbFav_ create a cursor for a given transaction and native cursor handle.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor used by SmbFav_. You usually should not need this, but it can be used for more efficient Object creation.
 *
 * @see Cursor
 */
public final class SmbFavCursor extends Cursor<SmbFav> {
    private final static SmbFav_.SmbFavIdGetter ID_GETTER = SmbFav_.__ID_GETTER;

    /**
     * These ids are copied from SmbFav_ once, when the class loads; for example __ID_enable is 2
     * and __ID_port is 14.
     */
    private final static int __ID_enable = SmbFav_.enable.id;
    private final static int __ID_remark = SmbFav_.remark.id;
    private final static int __ID_created_at = SmbFav_.created_at.id;
    private final static int __ID_updated_at = SmbFav_.updated_at.id;
    private final static int __ID_deleted_at = SmbFav_.deleted_at.id;
    private final static int __ID_create_by = SmbFav_.create_by.id;
    private final static int __ID_name = SmbFav_.name.id;
    private final static int __ID_ipAddress = SmbFav_.ipAddress.id;
    private final static int __ID_username = SmbFav_.username.id;
    private final static int __ID_password = SmbFav_.password.id;
    private final static int __ID_domain = SmbFav_.domain.id;
    private final static int __ID_path = SmbFav_.path.id;
    private final static int __ID_port = SmbFav_.port.id;

    public SmbFavCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SmbFav_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SmbFav entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(SmbFav entity) {
        String remark = entity.remark;
        // A zero id tells collect to leave that slot out, so a null string is stored as absent.
        int __id4 = remark != null ? __ID_remark : 0;
        String name = entity.name;
        int __id5 = name != null ? __ID_name : 0;
        String ipAddress = entity.ipAddress;
        int __id6 = ipAddress != null ? __ID_ipAddress : 0;
        String username = entity.username;
        int __id7 = username != null ? __ID_username : 0;
        String password = entity.password;
        int __id8 = password != null ? __ID_password : 0;
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id4, remark, __id5, name, __id6, ipAddress, __id7, username);
        String domain = entity.domain;
        int __id9 = domain != null ? __ID_domain : 0;
        String path = entity.path;
        int __id10 = path != null ? __ID_path : 0;
        String port = entity.port;
        int __id11 = port != null ? __ID_port : 0;
        collect400000(cursor, 0, 0, __id8, password, __id9, domain, __id10, path, __id11, port);
        // This call leaves the string and byte slots unused, fills the long slots with the three
        // timestamps and puts enable into an int slot as 1 or 0.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_created_at, entity.created_at, __ID_updated_at, entity.updated_at, __ID_deleted_at, entity.deleted_at, __ID_enable, entity.enable ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // entity.id is passed as the key, and ObjectBox treats 0 as a new object, returning the id
        // it assigned, which is then written back to the entity.
        return entity.id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, __ID_create_by, entity.create_by, 0, 0, 0, 0, 0, 0);
    }

    @Internal
    public static final class Factory implements CursorFactory<SmbFav> {
        @Override
        public Cursor<SmbFav> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SmbFavCursor(tx, cursor, boxStore);
        }
    }
}
