package com.zalvira.music.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

/** The "more" menu of an album or playlist tile: what the tile is (title, artist or size, date or description). */
public class AlbumMenuUtils {

    public static void showAlbumMenu(Activity activity, AlbumItem album) {
        StringBuilder message = new StringBuilder();
        for (String line : new String[]{album.getSubtitle(), album.getDetail()}) {
            if (!TextUtils.isEmpty(line)) {
                message.append(message.length() == 0 ? "" : "\n").append(line);
            }
        }
        new AlertDialog.Builder(activity).setTitle(album.getTitle()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
