/*
 * Records metadata file entries by file path in ObjectBox, through a single lazily built instance.
 * selectOne and select(filePath) find rows, and insertOrUpdate and update write the caller's
 * filePath onto the stored row and stamp updated_at. clear and count work on the whole box.
 */
package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.database.entity.MetaFileModel;
import com.zalvira.music.sdk.database.entity.MetaFileModel_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

public class MetaFileDao extends BaseDao<MetaFileModel> {
    public static MetaFileDao getInstance() {
        return MetaFileDao.InstanceHolder.instance;
    }
    public static class InstanceHolder {
        private static final MetaFileDao instance = new MetaFileDao();

        private InstanceHolder() {}
    }

    /**
     * id wins when non-zero, else filePath when non-null. With neither set, the query is
     * unfiltered and returns the first row.
     */
    public MetaFileModel selectOne(MetaFileModel target) {
        MetaFileModel result = null;
        try (QueryBuilder<MetaFileModel> builder = objBox.query()) {
            if (target.id != 0L)
                builder.equal(MetaFileModel_.id, target.id);
            else {
                if(target.filePath != null)
                    builder.equal(MetaFileModel_.filePath, target.filePath);
            }
            Query<MetaFileModel> query = builder.build();
            result = query.findFirst();
            query.close();
        }
        return result;
    }

    /**
     * Exact match on filePath only. The builder is closed by hand after build, as selectOne's try
     * block does automatically.
     */
    public MetaFileModel select(String filePath) {
        QueryBuilder<MetaFileModel> builder = objBox.query();
        Query<MetaFileModel> query = builder.equal(MetaFileModel_.filePath, filePath).build();
        MetaFileModel result = query.findFirst();
        query.close();
        builder.close();
        return result;
    }

    public MetaFileModel insert(MetaFileModel target) {
        objBox.put(target);
        return target;
    }
    /**
     * A miss stores target as given. A hit sets filePath and updated_at on the stored row and
     * returns it.
     */
    public MetaFileModel insertOrUpdate(MetaFileModel target) {
        MetaFileModel model = selectOne(target);
        if (null == model)
            return insert(target);
        else {
            model.filePath = target.filePath;
            model.updated_at = System.currentTimeMillis();
            objBox.put(model);
            return model;
        }
    }
    /**
     * Returns null rather than inserting when selectOne finds nothing.
     */
    public MetaFileModel update(MetaFileModel target) {
        MetaFileModel model = selectOne(target);
        if (null == model)
            return null;
        model.filePath = target.filePath;
        model.updated_at = System.currentTimeMillis();
        objBox.put(model);
        return model;
    }

    /**
     * Removes every row in the box, including soft-state fields.
     */
    public void clear() {
        objBox.removeAll();
    }

    public long count() {
        return objBox.count();
    }

    private MetaFileDao() {
        super(MetaFileModel.class);
    }
}
