package com.zalvira.music.smartplayer.medialist;

import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of media, with the position of the item playing from it (-1 for none) and listeners told
 * when its content changes.
 */
public class MediaList<T extends IMediaInfo> {
    protected final QueryResult<T> mResult;
    protected int mPosition = -1;
    private final List<OnChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public MediaList(QueryResult<T> result) {
        mResult = result != null ? result : new QueryResult<>();
    }

    public int size() {
        return mResult.size();
    }

    public T get(int index) {
        return mResult.get(index);
    }

    /** The index of an item, or of the track whose uuid is the given String; -1 if absent. */
    public int indexOf(Object item) {
        if (item instanceof String) {
            for (int i = 0; i < mResult.size(); i++) {
                T element = mResult.get(i);
                if (element instanceof AudioInfo && item.equals(((AudioInfo) element).uuid())) {
                    return i;
                }
            }
            return -1;
        }
        return mResult.indexOf(item);
    }

    public int getPosition() {
        return mPosition;
    }

    public List<T> myResult() {
        return mResult;
    }

    public void registerOnChangedListener(OnChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnChangedListener(OnChangedListener listener) {
        mListeners.remove(listener);
    }

    public void clearOnChangedListeners() {
        mListeners.clear();
    }

    /** Tells the listeners the content is (re)loaded. */
    public void startSync() {
        for (OnChangedListener listener : mListeners) {
            listener.onChangeStart(this);
        }
        notifyChanged();
    }

    protected void notifyChanged() {
        for (OnChangedListener listener : mListeners) {
            listener.onChanged(this);
        }
    }

    public interface OnChangedListener {
        <T extends IMediaInfo> void onChanged(MediaList<T> mediaList);

        <T extends IMediaInfo> void onChangeStart(MediaList<T> mediaList);

        void onError(Throwable throwable);
    }
}
