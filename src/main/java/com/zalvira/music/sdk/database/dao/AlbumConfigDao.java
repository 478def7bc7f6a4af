/*
 * Keeps album config rows (name and cover audio path) in an ObjectBox box behind one lazily
 * created shared instance. selectOne turns a partly filled model into a query, and insertOrUpdate,
 * update and delete all resolve their row through it before writing. The box comes from the shared
 * store in the constructor, so ObjectBox.init has to run first.
 */
package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.database.entity.AlbumConfigModel;
import com.zalvira.music.sdk.database.entity.AlbumConfigModel_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

public class AlbumConfigDao extends BaseDao<AlbumConfigModel> {
    public static AlbumConfigDao getInstance() {
        return AlbumConfigDao.InstanceHolder.instance;
    }
    public static class InstanceHolder {
        private static final AlbumConfigDao instance = new AlbumConfigDao();

        private InstanceHolder() {}
    }

    /**
     * Matches by id alone when id is not 0; else by whichever of name and coverAudioPath is set,
     * both required when both are given. Example: id 0, name "X" and a null path match the first
     * row named "X".
     */
    public AlbumConfigModel selectOne(AlbumConfigModel target) {
        AlbumConfigModel result = null;
        try (QueryBuilder<AlbumConfigModel> builder = objBox.query()) {
            if (target.id != 0L)
                builder.equal(AlbumConfigModel_.id, target.id);
            else {
                if(target.name != null)
                    builder.equal(AlbumConfigModel_.name, target.name);
                if(target.coverAudioPath != null)
                    builder.equal(AlbumConfigModel_.coverAudioPath, target.coverAudioPath);
            }
            Query<AlbumConfigModel> query = builder.build();
            result = query.findFirst();
            query.close();
        }
        return result;
    }

    public AlbumConfigModel insert(AlbumConfigModel target) {
        objBox.put(target);
        return target;
    }
    /**
     * A miss falls back to insert, which stamps no time. A hit copies name and coverAudioPath onto
     * the stored row and returns that row.
     */
    public AlbumConfigModel insertOrUpdate(AlbumConfigModel target) {
        AlbumConfigModel model = selectOne(target);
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
     * Same copy as insertOrUpdate, but it returns null rather than inserting when nothing matches.
     */
    public AlbumConfigModel update(AlbumConfigModel target) {
        AlbumConfigModel model = selectOne(target);
        if (null == model)
            return null;
        model.name = target.name;
        model.coverAudioPath = target.coverAudioPath;
        model.updated_at = System.currentTimeMillis();
        objBox.put(model);
        return model;
    }
    /**
     * Returns the result of remove for the matched row, or false when selectOne finds nothing.
     */
    public boolean delete(AlbumConfigModel target) {
        AlbumConfigModel model = selectOne(target);
        if (null != model) {
            return objBox.remove(model);
        }
        return false;
    }

    private AlbumConfigDao() {
        super(AlbumConfigModel.class);
    }
}
