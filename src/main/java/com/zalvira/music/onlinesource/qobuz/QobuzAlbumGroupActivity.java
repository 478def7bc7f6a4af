/*
 * Reuses the album list screen for a source that arrives as a sticky message of type 46 instead of
 * 40, and opens QobuzAlbumInfoActivity for a tapped item. onEvent stores the request in the
 * inherited source field and calls updateDatas, so loading and paging work as in the parent class.
 * openAlbumDetail posts a sticky PlaylistInfo that describes the item.
 */
package com.zalvira.music.onlinesource.qobuz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvira.music.onlinesource.OnlineSourceAlbumGroupActivity;

import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.AlbumListRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QobuzAlbumGroupActivity extends OnlineSourceAlbumGroupActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    /**
     * Replaces the parent's handler, so here only type 46 loads data and every other type,
     * including 40, is ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage event) {
        switch (event.getType()){
            case 46:
                super.source = (OnlineListRequest) event.getData();
                updateDatas();
                break;
        }
    }

    @Override
    public void openAlbumDetail(AlbumItem album) {
        Intent intent = new Intent(this, QobuzAlbumInfoActivity.class);
        startActivity(intent);
        PlaylistInfo dataModel = null;
        // A AlbumListRequest opens the item as "ALBUMS". Any other source opens it as
        // "PLAYLISTS".
        if (super.source instanceof AlbumListRequest){
            dataModel =
                    new PlaylistInfo("ALBUMS", 0,album.getId(), album.getTitle(), album.getCoverUrl(), "", album.getSubtitle(), 0);
        }else {
            dataModel =
                    new PlaylistInfo("PLAYLISTS", 0,album.getId(), album.getTitle(), album.getCoverUrl(), "", album.getSubtitle(), 0);
        }
        // Posted after startActivity. Being sticky, it still reaches the new activity once it
        // registers.
        EventBus.getDefault().postSticky(new EventMessage(46, 45, dataModel));
    }

}
