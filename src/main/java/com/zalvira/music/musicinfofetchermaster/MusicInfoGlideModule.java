/*
 * Adds the loader from MusicInfo to stream to Glide at startup and leaves Glide's default options
 * unchanged.
 */
package com.zalvira.music.musicinfofetchermaster;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.zalvira.music.musicinfofetchermaster.model.MusicInfo;

import java.io.InputStream;

/** Lets Glide load MusicInfo covers (named in the manifest as a GlideModule). */
public class MusicInfoGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // From here on, Glide loads for a MusicInfo model go through MusicInfoModelLoader.Factory.
        glide.register(MusicInfo.class, InputStream.class, new MusicInfoModelLoader.Factory());
    }
}
