/*
 * Keeps the latest track, play state and cover, and republishes the widgets and one notification
 * on every change. Each update method stores its value and calls refresh, all synchronized on the
 * instance, so a refresh sees a consistent set. Nothing is shown while disabled. close cancels the
 * notification and disables publishing until setEnabled(true) is called again.
 */
package com.zalvira.music.service.status;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalvira.music.Activity.AudioPlayActivity;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.widget.WidgetHelper;

/** Publishes the now-playing status: the playback notification and the home-screen widgets. */
public class StatusPublisher {
    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL = "playback";
    private static final StatusPublisher sInstance = new StatusPublisher();
    private static volatile boolean sEnabled;
    private AudioInfo mAudio;
    private boolean mPlaying;
    private Bitmap mCover;

    public static StatusPublisher getInstance() {
        return sInstance;
    }

    /** Nothing is published until the player has started once. */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public synchronized void updateAudioInfo(AudioInfo audio) {
        mAudio = audio;
        // A new track drops the old cover so it never shows under the wrong title. updateCover
        // supplies the new one.
        mCover = null;
        refresh();
    }

    public synchronized void updatePlayState(boolean playing) {
        mPlaying = playing;
        refresh();
    }

    public synchronized void updateCover(Bitmap cover) {
        mCover = cover;
        refresh();
    }

    public void onFavoritesChanged() {
        refresh();
    }

    public synchronized void refresh() {
        Context context = InitUtil.getApplicationContext();
        // While disabled the stored values still change, and the next refresh after enabling
        // publishes them.
        if (!sEnabled || context == null) {
            return;
        }
        // Widgets are updated even with no track, before the notification is cancelled.
        WidgetHelper.updateWidgets(context, mAudio);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (mAudio == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Makes sure the channel exists before notifying. This is repeated on every refresh.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.status_channel), NotificationManager.IMPORTANCE_LOW));
        // Tapping the notification opens the player screen.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, AudioPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(mPlaying ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(mAudio.displayName())
                .setContentText(mAudio.artist())
                .setLargeIcon(mCover)
                .setContentIntent(open)
                .setOngoing(mPlaying)
                .build();
        // The same id is used each time, so the one notification is replaced, not stacked.
        manager.notify(NOTIFICATION_ID, notification);
    }

    public synchronized void close() {
        Context context = InitUtil.getApplicationContext();
        if (context != null) {
            context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        }
        sEnabled = false;
    }
}
