/*
 * Keeps each DAO's entity class and the ObjectBox box that is opened for it from the shared store
 * at construction.
 */
package com.zalvira.music.sdk.database.dao;

import io.objectbox.Box;

public abstract class BaseDao<T> {

    public Class<T> entityClass;
    public Box<T> objBox;

    public BaseDao(Class<T> clz) {
        entityClass = clz;
        objBox = ObjectBox.box(clz);
    }

    public void runInTx(Runnable runnable) {
    }

}
