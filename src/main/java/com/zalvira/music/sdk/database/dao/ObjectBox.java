package com.zalvira.music.sdk.database.dao;

import android.content.Context;

import com.zalvira.music.sdk.database.entity.MyObjectBox;

import io.objectbox.BoxStore;

import j.c.f;

public class ObjectBox {
    private static BoxStore boxStore;

    public static <T> f<T> box(Class<T> clz) {
        return get().o(clz);
    }

    public static BoxStore get() {
        return boxStore;
    }

    /**
     * Must run before any DAO's getInstance, because each DAO constructor fetches its box through
     * get().
     */
    public static void init(Context context) {
        boxStore = MyObjectBox.builder()
                .a(context.getApplicationContext())
                .d();
    }
}
