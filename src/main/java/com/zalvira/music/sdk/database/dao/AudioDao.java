/*
 * Saves audio entries with their uri, lyric uri and encodings in ObjectBox, reached through a
 * single lazily created instance. selectOne finds the stored row, copy moves the four editable
 * fields onto it, and updated_at is refreshed before put. insertOrUpdate creates a row on a miss,
 * while update returns null.
 */
package com.zalvira.music.sdk.database.dao;

import com.zalvira.music.sdk.database.entity.AudioModel;
import com.zalvira.music.sdk.database.entity.AudioModel_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

public class AudioDao extends BaseDao<AudioModel> {
    public static AudioDao getInstance() {
        return AudioDao.InstanceHolder.instance;
    }
    public static class InstanceHolder {
        private static final AudioDao instance = new AudioDao();

        private InstanceHolder() {}
    }

    /**
     * Copies only uri, lrcUri and the two encoding fields; dst keeps its id and timestamps.
     */
    private static void copy(AudioModel src, AudioModel dst) {
        dst.uri = src.uri;
        dst.lrcEncoding = src.lrcEncoding;
        dst.lrcUri = src.lrcUri;
        dst.metaEncoding = src.metaEncoding;
    }

    /**
     * A non-zero id is the only filter; otherwise uri and lrcUri are ANDed when set. Both null
     * with id 0 gives an unfiltered query, so the first row is returned.
     */
    public AudioModel selectOne(AudioModel target) {
        AudioModel result = null;
        try (QueryBuilder<AudioModel> builder = objBox.query()) {
            if (target.id != 0L)
                builder.equal(AudioModel_.id, target.id);
            else {
                if(target.uri != null)
                    builder.equal(AudioModel_.uri, target.uri);
                if(target.lrcUri != null)
                    builder.equal(AudioModel_.lrcUri, target.lrcUri);
            }
            Query<AudioModel> query = builder.build();
            result = query.findFirst();
            query.close();
        }
        return result;
    }

    public AudioModel insert(AudioModel target) {
        objBox.put(target);
        return target;
    }
    /**
     * On a hit, the stored row, not target, receives the copy and is returned.
     */
    public AudioModel insertOrUpdate(AudioModel target) {
        AudioModel model = selectOne(target);
        if (null == model)
            return insert(target);
        else {
            copy(target, model);
            model.updated_at = System.currentTimeMillis();
            objBox.put(model);
            return model;
        }
    }
    /**
     * Same copy and time stamp as insertOrUpdate, but a miss returns null.
     */
    public AudioModel update(AudioModel target) {
        AudioModel model = selectOne(target);
        if (null == model)
            return null;
        copy(target, model);
        model.updated_at = System.currentTimeMillis();
        objBox.put(model);
        return model;
    }

    private AudioDao() {
        super(AudioModel.class);
    }
}
