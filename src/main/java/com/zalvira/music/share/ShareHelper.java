/*
 * Keeps one process-wide instance holding the last activity given to attach and the last content
 * given to setShareContent. share then builds a plain-text ACTION_SEND intent from that content
 * and opens the system chooser from the stored activity. attach and setShareContent must both come
 * before share, since share reads their fields.
 */
package com.zalvira.music.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalvira.music.R;

/** Shares a page (title, subtitle, link) through Android's share chooser. */
public class ShareHelper {

    private static ShareHelper instance;
    private Activity activity;
    private String title;
    private String subtitle;
    private String url;

    /**
     * Synchronized so that two threads calling at once still get the same single instance.
     */
    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public ShareHelper attach(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** @param thumbnail the page's picture; a text share carries no picture */
    public void setShareContent(String title, String subtitle, String url, Bitmap thumbnail) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
    }

    public void share() {
        // The text is three lines: title "A", subtitle "B" and url "u" give "A\nB\nu". A null part
        // appears as "null" under string concatenation.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + subtitle + "\n" + url);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_chooser_title)));
    }
}
