/*
 * Drives the home-screen widgets of the two provider classes. handleReceive turns the three button
 * broadcasts into player commands and then redraws. updateWidgets builds one RemoteViews per
 * provider that has placed widgets, and wires each button to a broadcast back to that same
 * provider. The first updateWidgets call also registers one player-state listener, kept in a
 * static field, so later start, pause, resume and stop events redraw the widgets without any
 * click.
 */
package com.zalvira.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.player.PlayerManager;

/**
 * The home-screen widgets: each shows the playing track with previous, play/pause and next
 * buttons, whose clicks come back to the widget's provider and are handled here. Once shown, they
 * follow the player.
 */
public class WidgetHelper {
    /**
     * These action strings also name the click PendingIntents, and click derives each one's
     * request code from the string's hashCode.
     */
    public static final String ACTION_PREVIOUS = "com.zalvira.music.widget.PREVIOUS";
    public static final String ACTION_PLAY_PAUSE = "com.zalvira.music.widget.PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.zalvira.music.widget.NEXT";
    /**
     * Every placed instance of each class gets the same widget_music layout. Instances are looked
     * up through a ComponentName built from the class.
     */
    private static final Class<?>[] PROVIDERS = {MusicWidgetProvider2.class, MusicWidgetProvider3.class};
    /**
     * Set once by followPlayer and never cleared or unregistered, so it lives as long as the
     * process.
     */
    private static SmartPlayer.SimplePlayerStateListener sPlayerListener;

    /**
     * Any action other than the three button actions returns at once, without touching the player
     * or redrawing.
     */
    public static void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PlayerManager manager = PlayerManager.getInstance();
        if (ACTION_PLAY_PAUSE.equals(action)) {
            // Toggles the player: it passes true when nothing is playing, and false while
            // something plays.
            manager.playOrPause(!manager.isPlaying());
        } else if (ACTION_NEXT.equals(action)) {
            manager.currentPlayer().playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            manager.currentPlayer().playPrevious();
        } else {
            return;
        }
        // Reads the current audio after the command, so the widget shows the track that playNext
        // or playPrevious moved to.
        updateWidgets(context, manager.currentPlayingAudio());
    }

    public static void updateWidgets(Context context, AudioInfo audio) {
        // The application context is used because the listener captures it and outlives the
        // receiver or activity context passed in.
        Context app = context.getApplicationContext();
        // Registration happens on the first redraw; until something calls updateWidgets, player
        // events do not reach the widgets.
        followPlayer(app);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(app);
        boolean playing = PlayerManager.getInstance().isPlaying();
        for (Class<?> provider : PROVIDERS) {
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(app, provider));
            // A provider with no placed widgets is skipped, so no RemoteViews is built for it.
            if (ids == null || ids.length == 0) {
                continue;
            }
            RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.widget_music);
            // With no audio, the title shows the nothing-playing text and the artist is blanked.
            views.setTextViewText(R.id.widget_title, audio == null ? app.getString(R.string.widget_nothing_playing) : audio.displayName());
            views.setTextViewText(R.id.widget_artist, audio == null ? "" : audio.artist());
            // The button label names the action a tap will take: Pause while playing, Play
            // otherwise.
            views.setTextViewText(R.id.widget_play, app.getString(playing ? R.string.widget_pause : R.string.widget_play));
            views.setOnClickPendingIntent(R.id.widget_previous, click(app, provider, ACTION_PREVIOUS));
            views.setOnClickPendingIntent(R.id.widget_play, click(app, provider, ACTION_PLAY_PAUSE));
            views.setOnClickPendingIntent(R.id.widget_next, click(app, provider, ACTION_NEXT));
            // Replaces the whole view set for every id of this provider, so each field and click
            // must be set again on every call.
            widgetManager.updateAppWidget(ids, views);
        }
    }

    private static PendingIntent click(Context context, Class<?> provider, String action) {
        Intent intent = new Intent(action).setClass(context, provider);
        // FLAG_UPDATE_CURRENT lets an existing matching PendingIntent take this intent's contents.
        // FLAG_IMMUTABLE stops the widget host from altering it.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Refreshes the widgets whenever the player starts, pauses, resumes or stops. */
    private static synchronized void followPlayer(Context context) {
        // Being synchronized with this null check means only the first caller registers, even if
        // two threads redraw at once.
        if (sPlayerListener != null) {
            return;
        }
        sPlayerListener = new SmartPlayer.SimplePlayerStateListener() {
            @Override
            public void onAudioStarted(String uuid) {
                refresh();
            }

            @Override
            public void onPause() {
                refresh();
            }

            @Override
            public void onResume() {
                refresh();
            }

            @Override
            public void onStop() {
                refresh();
            }

            private void refresh() {
                // Goes back through updateWidgets, whose followPlayer call now returns at the null
                // check.
                updateWidgets(context, PlayerManager.getInstance().currentPlayingAudio());
            }
        };
        SmartPlayer.getInstance().addOnPlayerStateListener(sPlayerListener);
    }
}
