/*
 * Glide reaches this through its Factory and gets one fetcher for each MusicInfo. The fetcher asks
 * SmartAv for the track's artwork attribute and then reads those bytes straight from the audio
 * file. A track without a path, or one recorded as failed in CoverFetchManager, fails at once
 * without asking the decoder.
 */
package com.zalvira.music.musicinfofetchermaster;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.zalvira.music.musicinfofetchermaster.model.MusicInfo;
import com.zalvira.music.sdk.HibyMusicSdk;
import com.zalvira.music.sdk.MediaArtworkData;
import com.zalvira.music.sdk.SmartAv;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Loads a local track's cover for Glide: the picture embedded in the file, where the decoder
 * finds it ("imge" + path gives its offset and size).
 */
public class MusicInfoModelLoader implements StreamModelLoader<MusicInfo> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(MusicInfo model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                Object attr = model.path == null || CoverFetchManager.getInstance().hasFailed(model)
                        ? null : SmartAv.getInstance().getObjectAttr(HibyMusicSdk.ATTR_KEY_ARTWORK + model.path);
                // Anything other than a MediaArtworkData with a positive size counts as no cover,
                // and the exception makes Glide report the load as failed.
                if (!(attr instanceof MediaArtworkData) || ((MediaArtworkData) attr).size <= 0) {
                    throw new FileNotFoundException("no cover in " + model.path);
                }
                MediaArtworkData artwork = (MediaArtworkData) attr;
                byte[] picture = new byte[artwork.size];
                // The file is opened only for this read and closed before returning; readFully
                // throws if the file ends before size bytes have been read from offset.
                try (RandomAccessFile file = new RandomAccessFile(model.path, "r")) {
                    file.seek(artwork.offset);
                    file.readFully(picture);
                }
                return new ByteArrayInputStream(picture);
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // Glide's cache key is the path alone, so two requests for the same file share one
                // cached cover; a null path gives "null".
                return String.valueOf(model.path);
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<MusicInfo, InputStream> {
        @Override
        public ModelLoader<MusicInfo, InputStream> build(Context context, GenericLoaderFactory factories) {
            // The loader holds no state, so a fresh one for each build is enough.
            return new MusicInfoModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
