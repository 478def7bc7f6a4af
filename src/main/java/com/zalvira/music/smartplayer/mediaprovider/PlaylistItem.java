/*
 * Ties a track to the saved playlist named by its owner. play() has MediaListManager start that
 * playlist at this track, which it names by uuid.
 */
package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.medialist.MediaListManager;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** A track of a saved playlist. */
public class PlaylistItem extends MediaInfoBase implements PlayableMedia {
    private final AudioInfo mAudioInfo;

    public PlaylistItem(AudioInfo audioInfo, String ownerName) {
        super(ownerName);
        mAudioInfo = audioInfo;
    }

    public AudioInfo audioInfo() {
        return mAudioInfo;
    }

    /** Plays the owner playlist from this track. */
    @Override
    public void play() {
        // The owner name serves twice: as the list key, and to fetch that playlist's item from the
        // same manager.
        MediaListManager.getInstance().play(ownerName(), MediaListManager.getInstance().getPlaylistItem(ownerName()), mAudioInfo.uuid());
    }
}
