package com.zalvira.music.smartplayer.online.sony;

import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfoBase;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;

/** A Sony catalogue track, streamed from the server with the signed-in user's token. */
public class SonyAudioInfo extends AudioInfoBase {
    public String id;
    private final Playlist owner;

    SonyAudioInfo(SonyAudioInfoBean bean, Playlist owner) {
        super(SonyManager.audioItem(bean, null));
        this.id = bean.getId();
        this.owner = owner;
    }

    @Override
    public String uuid() {
        return "[sony]" + id;
    }

    @Override
    public boolean isCloudAudio() {
        return true;
    }

    /** Plays the stream of the track, asked for with the current user's token. */
    @Override
    public void play() {
        HibyUser user = UserManager.getInstance().currentActiveUser();
        mItem.path = SonyManager.url("stream", "id", id, "token", user == null ? null : user.token());
        owner.playRealIndex(owner.indexOf(this));
    }
}
