/*
 * Gives empty bodies to onChangeStart and onError, so a subclass only has to supply the rest of
 * MediaList.OnChangedListener.
 */
package com.zalvira.music.smartplayer.medialist;

import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;

/** A list listener that only needs onChanged. */
public abstract class MediaListOnChangeListener implements MediaList.OnChangedListener {
    @Override
    public <T extends IMediaInfo> void onChangeStart(MediaList<T> mediaList) {
    }

    @Override
    public void onError(Throwable throwable) {
    }
}
