package com.zenvitia.quickly.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class AppSearchWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// As App4x1WidgetProvider does, the service draws every widget off the main thread.
		Intent updateServiceIntent = new Intent(context, AppSearchWidgetService.class)
									.putExtra("widget_ids", appWidgetIds);
		context.startService(updateServiceIntent);
	}
}
