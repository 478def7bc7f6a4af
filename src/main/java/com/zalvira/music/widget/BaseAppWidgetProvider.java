/*
 * Abstract app widget provider whose subclasses must accept a bitmap meant for a set of widget
 * ids.
 */
package com.zalvira.music.widget;

import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;

public abstract class BaseAppWidgetProvider extends AppWidgetProvider
{
	public abstract void onWidgetBitmap(int[] appWidgetIds, final Bitmap bitmap);
}
