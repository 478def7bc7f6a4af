/*
 * Wraps a Tidal track id as a playable list entry whose stream address is fetched only when play
 * is called. play asks TidalManager for the address; on a code-0 reply it stores the returned url
 * as the item's path and asks the owning playlist to play this entry, and on any other code or a
 * failed request it posts a CookErrorEvent instead.
 */
package com.zalvira.music.smartplayer.online.tidal;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.smartplayer.event.CookErrorEvent;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfoBase;
import com.zalvira.music.smartplayer.user.Callback;

import org.greenrobot.eventbus.EventBus;

/**
 * A track of the Tidal service in a play list. Playing it first asks the service for its stream
 * address ("cooking"); when that fails a CookErrorEvent tells the screens.
 */
public class TidalAudioInfo extends AudioInfoBase {
    public String id;
    private final Playlist owner;

    public TidalAudioInfo(AudioItem item, String id, Playlist owner) {
        super(item);
        this.id = id;
        this.owner = owner;
    }

    @Override
    public String uuid() {
        // The id 123 gives the uuid "[tidal]123".
        return "[tidal]" + id;
    }

    @Override
    public boolean isCloudAudio() {
        return true;
    }

    @Override
    public void play() {
        TidalManager.getInstance().getStreamUrl(id, new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.getCode() != 0) {
                    onError(new IllegalStateException("no stream: " + response.getCode()));
                    return;
                }
                mItem.path = JSON.parseObject(response.getBody()).getString("url");
                // The position is looked up in the owner when the reply arrives, not saved when
                // play was called.
                owner.playRealIndex(owner.indexOf(TidalAudioInfo.this));
            }

            @Override
            public void onError(Throwable error) {
                EventBus.getDefault().post(new CookErrorEvent(TidalAudioInfo.this));
            }
        });
    }
}
