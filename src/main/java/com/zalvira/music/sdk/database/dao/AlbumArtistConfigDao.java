/*
 * Stores album-artist config rows (a name and a cover audio path) in an ObjectBox box and finds
 * them by id or by those two fields. Every write except insert first calls selectOne, then changes
 * the stored row rather than the caller's object. One shared instance is reached through
 * getInstance. The constructor opens the box, so ObjectBox.init must have run before the first
 * getInstance call.
 */
package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.database.entity.AlbumArtistConfigModel;
import com.zalvira.music.sdk.database.entity.AlbumArtistConfigModel_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

public class AlbumArtistConfigDao extends BaseDao<AlbumArtistConfigModel> {
    public static AlbumArtistConfigDao getInstance() {
        return AlbumArtistConfigDao.InstanceHolder.instance;
    }
    /**
     * The JVM builds instance only when getInstance first touches this holder, so creation is lazy
     * and happens once.
     */
    public static class InstanceHolder {
        private static final AlbumArtistConfigDao instance = new AlbumArtistConfigDao();

        private InstanceHolder() {}
    }

    /**
     * A non-zero id is the only filter; otherwise name and coverAudioPath are ANDed when they are
     * non-null. With id 0 and both fields null, no condition is added and the first stored row is
     * returned.
     */
    public AlbumArtistConfigModel selectOne(AlbumArtistConfigModel target) {
        AlbumArtistConfigModel result = null;
        try (QueryBuilder<AlbumArtistConfigModel> builder = objBox.query()) {
            if (target.id != 0L)
                builder.equal(AlbumArtistConfigModel_.id, target.id);
            else {
                if(target.name != null)
                    builder.equal(AlbumArtistConfigModel_.name, target.name);
                if(target.coverAudioPath != null)
                    builder.equal(AlbumArtistConfigModel_.coverAudioPath, target.coverAudioPath);
            }
            Query<AlbumArtistConfigModel> query = builder.build();
            result = query.findFirst();
            query.close();
        }
        return result;
    }

    /**
     * put stores target as given, with no timestamp, and returns it with the id that put wrote
     * into it.
     */
    public AlbumArtistConfigModel insert(AlbumArtistConfigModel target) {
        objBox.put(target);
        return target;
    }
    /**
     * On a match, name, coverAudioPath and updated_at are set on the stored row, which is
     * returned; its other fields keep their stored values.
     */
    public AlbumArtistConfigModel insertOrUpdate(AlbumArtistConfigModel target) {
        AlbumArtistConfigModel model = selectOne(target);
        if (null == model)
            return insert(target);
        else {
            model.name = target.name;
            model.coverAudioPath = target.coverAudioPath;
            model.updated_at = System.currentTimeMillis();
            objBox.put(model);
            return model;
        }
    }
    public AlbumArtistConfigModel update(AlbumArtistConfigModel target) {
        AlbumArtistConfigModel model = selectOne(target);
        if (null == model)
            return null;
        model.name = target.name;
        model.coverAudioPath = target.coverAudioPath;
        model.updated_at = System.currentTimeMillis();
        objBox.put(model);
        return model;
    }
    public boolean delete(AlbumArtistConfigModel target) {
        AlbumArtistConfigModel model = selectOne(target);
        if (null != model) {
            return objBox.remove(model);
        }
        return false;
    }

    private AlbumArtistConfigDao() {
        super(AlbumArtistConfigModel.class);
    }
}
