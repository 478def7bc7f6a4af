package com.zalvira.music.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;

import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/**
 * Per-track options of the online lists. (Stands until the Sony screens' helper, which owns this
 * class, is merged: it has the same members.)
 */
public class TrackOptionHelper {

    public static void showOptions(Activity activity, MediaList mediaList, int position) {
        final AudioInfo audio = (AudioInfo) mediaList.get(position);
        new AlertDialog.Builder(activity).setTitle(audio.displayName())
                .setItems(new CharSequence[]{activity.getString(android.R.string.ok)}, (dialog, which) -> audio.play()).show();
    }

    public static void showOptions(Activity activity, int type, MediaList mediaList, int position) {
        showOptions(activity, mediaList, position);
    }

    public static void showOptions(Activity activity, int type, MediaList mediaList, int position, String playlistId) {
        showOptions(activity, mediaList, position);
    }

    public static void onConfigurationChanged(Configuration configuration, Activity activity) {
    }
}
