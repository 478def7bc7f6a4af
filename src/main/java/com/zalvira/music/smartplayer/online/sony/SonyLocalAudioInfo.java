/*
 * Wraps a downloaded Sony track for the player: its AudioItem comes from the bean with the
 * downloaded file's path, and play asks the owning playlist to play this object's position.
 */
package com.zalvira.music.smartplayer.online.sony;

import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfoBase;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;

/** A downloaded Sony track: it plays its file in the download folder. */
public class SonyLocalAudioInfo extends AudioInfoBase {
    public String id;
    private final Playlist owner;

    SonyLocalAudioInfo(SonyAudioInfoBean bean, String path, Playlist owner) {
        super(SonyManager.audioItem(bean, path));
        this.id = bean.getId();
        this.owner = owner;
    }

    @Override
    public String uuid() {
        // The prefix keeps this uuid apart from a streamed SonyAudioInfo of the same id.
        return "[sonylocal]" + id;
    }

    @Override
    public boolean isCloudAudio() {
        return false;
    }

    @Override
    public void play() {
        owner.playRealIndex(owner.indexOf(this));
    }
}
