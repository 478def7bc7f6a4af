/*
 * Holds the one BoxStore shared by all DAOs. init must run before box or get, because both read
 * the static field, which stays null until init sets it.
 */
package com.zalvira.music.sdk.database.dao;

import android.content.Context;

import com.zalvira.music.sdk.database.entity.MyObjectBox;

import io.objectbox.BoxStore;

import io.objectbox.Box;

public class ObjectBox {
    private static BoxStore boxStore;

    public static <T> Box<T> box(Class<T> clz) {
        return get().boxFor(clz);
    }

    public static BoxStore get() {
        return boxStore;
    }

    public static void init(Context context) {
        boxStore = MyObjectBox.builder()
                .androidContext(context.getApplicationContext())
                .build();
    }
}
