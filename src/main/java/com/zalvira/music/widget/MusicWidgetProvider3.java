/*
 * Widget provider, keyed app_widget3, that forwards every received broadcast to WidgetHelper after
 * normal dispatch. It refreshes its widgets with PlayerManager's current audio on each update and
 * when first enabled. Only the enable path guards against a missing player manager and catches
 * failures. getInstance returns a single instance created lazily under a class lock.
 */
package com.zalvira.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zalvira.music.smartplayer.player.PlayerManager;

public class MusicWidgetProvider3 extends BaseAppWidgetProvider {

	private static MusicWidgetProvider3 instance;
	public static final String widgetKey = "app_widget3";

	public static synchronized MusicWidgetProvider3 getInstance(){
		if(instance == null){
			instance = new MusicWidgetProvider3();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		WidgetHelper.handleReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// No null check or catch here, unlike onEnabled, so a failure in this refresh propagates
		// from the update broadcast.
		WidgetHelper.updateWidgets(context, PlayerManager.getInstance().currentPlayingAudio());
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		try {
			if(PlayerManager.getInstance() != null) {
				WidgetHelper.updateWidgets(context,PlayerManager.getInstance().currentPlayingAudio());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onWidgetBitmap(int[] appWidgetIds, Bitmap bitmap) {

	}
}
