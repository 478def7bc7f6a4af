/*
 * Persists artist config rows keyed by id or by name and cover audio path, using ObjectBox through
 * a single shared instance. Lookups build an equality query from whichever key fields are set.
 * Updates copy the two editable fields onto the stored row and refresh updated_at. The box is
 * taken from ObjectBox in the private constructor, so the store must be initialised before
 * getInstance is first called.
 */
package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.database.entity.ArtistConfigModel;
import com.zalvira.music.sdk.database.entity.ArtistConfigModel_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

public class ArtistConfigDao extends BaseDao<ArtistConfigModel> {
    public static ArtistConfigDao getInstance() {
        return ArtistConfigDao.InstanceHolder.instance;
    }
    public static class InstanceHolder {
        private static final ArtistConfigDao instance = new ArtistConfigDao();

        private InstanceHolder() {}
    }

    /**
     * id wins when non-zero; otherwise the non-null name and coverAudioPath must both match. If
     * every key is empty, the query has no filter and findFirst returns the first row.
     */
    public ArtistConfigModel selectOne(ArtistConfigModel target) {
        ArtistConfigModel result = null;
        try (QueryBuilder<ArtistConfigModel> builder = objBox.query()) {
            if (target.id != 0L)
                builder.equal(ArtistConfigModel_.id, target.id);
            else {
                if(target.name != null)
                    builder.equal(ArtistConfigModel_.name, target.name);
                if(target.coverAudioPath != null)
                    builder.equal(ArtistConfigModel_.coverAudioPath, target.coverAudioPath);
            }
            Query<ArtistConfigModel> query = builder.build();
            result = query.findFirst();
            query.close();
        }
        return result;
    }

    public ArtistConfigModel insert(ArtistConfigModel target) {
        objBox.put(target);
        return target;
    }
    /**
     * Passes target straight to insert when nothing matches; otherwise it edits and returns the
     * stored row.
     */
    public ArtistConfigModel insertOrUpdate(ArtistConfigModel target) {
        ArtistConfigModel model = selectOne(target);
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
    /**
     * Returns null when no row matches, so nothing is ever created here.
     */
    public ArtistConfigModel update(ArtistConfigModel target) {
        ArtistConfigModel model = selectOne(target);
        if (null == model)
            return null;
        model.name = target.name;
        model.coverAudioPath = target.coverAudioPath;
        model.updated_at = System.currentTimeMillis();
        objBox.put(model);
        return model;
    }
    /**
     * Deletes the row found by selectOne, not target itself, so an id-less model still removes the
     * matching row.
     */
    public boolean delete(ArtistConfigModel target) {
        ArtistConfigModel model = selectOne(target);
        if (null != model) {
            return objBox.remove(model);
        }
        return false;
    }

    private ArtistConfigDao() {
        super(ArtistConfigModel.class);
    }
}
