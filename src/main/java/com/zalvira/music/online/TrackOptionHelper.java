package com.zalvira.music.online;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.appcompat.app.AlertDialog;

import com.smartinterview.my.R;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.sony.SonyTrackLoader;
import com.zalvira.music.online.sony.event.SonyAlbumEvent;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.sony.SonyAudioInfo;
import com.zalvira.music.smartplayer.online.sony.SonyDownManager;
import com.zalvira.music.smartplayer.online.sony.SonyLocalAudioInfo;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.tools.ToastTool;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The "more" menus of online tracks and albums. A track's menu plays it (a Sony track after the
 * same check as a tap on its row); the menu of a downloaded track (type 8) also deletes its file
 * and tells the downloaded-track screens.
 */
public class TrackOptionHelper {
    /** Menu of a downloaded Sony track. */
    public static final int TYPE_DOWNLOADED = 8;
    private static AlertDialog dialog;

    public static void showOptions(Activity activity, MediaList mediaList, int position) {
        showOptions(activity, 0, mediaList, position);
    }

    /** The track menu of one kind of list (2 album, 8 downloaded, 9 user playlist, 10 album). */
    public static void showOptions(Activity activity, int type, MediaList mediaList, int position) {
        if (mediaList == null || position < 0 || position >= mediaList.size()) {
            return;
        }
        AudioInfo audio = (AudioInfo) mediaList.get(position);
        boolean deletable = type == TYPE_DOWNLOADED && audio instanceof SonyLocalAudioInfo;
        String[] items = deletable ? new String[]{activity.getString(R.string.track_option_play), activity.getString(R.string.track_option_delete)}
                : new String[]{activity.getString(R.string.track_option_play)};
        show(new AlertDialog.Builder(activity).setTitle(audio.displayName()).setItems(items, (d, which) -> {
            if (which == 0) {
                play(activity, audio);
            } else {
                delete((SonyLocalAudioInfo) audio);
            }
        }));
    }

    /** A Sony track plays as its row's tap plays it: once the user may stream it. */
    private static void play(Activity activity, AudioInfo audio) {
        if (!(audio instanceof SonyAudioInfo)) {
            audio.play();
            return;
        }
        SonyTrackLoader.getInstance().checkTrackPlayable(activity, ((SonyAudioInfo) audio).id, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean playable) {
                if (playable) {
                    audio.play();
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /** The menu of a track of a user's playlist. */
    public static void showOptions(Activity activity, int type, MediaList mediaList, int position, String playlistId) {
        showOptions(activity, type, mediaList, position);
    }

    /** The album's menu: download its tracks (those the user bought). */
    public static void showAlbumOptions(Activity activity, SonyAlbumListBean album) {
        show(new AlertDialog.Builder(activity).setTitle(album.getName())
                .setItems(new String[]{activity.getString(R.string.track_option_download)}, (d, which) ->
                        SonyDownManager.getInstance().download(album.getTrackList(), new Callback<SonyAudioInfoBean>() {
                            @Override
                            public void onSuccess(SonyAudioInfoBean track) {
                                ToastTool.showToast(activity, activity.getString(R.string.track_option_downloaded, track.getName()));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                ToastTool.showToast(activity, throwable.getMessage());
                            }
                        })));
    }

    /** Reopens the menu on a rotated screen so it takes the new size. */
    public static void onConfigurationChanged(Configuration configuration, Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
        }
    }

    private static void show(AlertDialog.Builder builder) {
        dialog = builder.create();
        dialog.show();
    }

    private static void delete(SonyLocalAudioInfo audio) {
        new File((String) audio.getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH)).delete();
        EventBus.getDefault().post(new SonyAlbumEvent(SonyAlbumEvent.TYPE_TRACK_DELETED, audio));
        EventBus.getDefault().post(new EventMessage(0, EventMessage.REMOVE, audio));
    }
}
