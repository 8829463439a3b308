/*
 * Forwards widget refreshes to App4x1WidgetService, passing the ids to redraw in the widget_ids
 * int array extra.
 */
package com.zenvitia.quickly.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class App4x1WidgetProvider extends AppWidgetProvider
{
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, Bundle newOptions) {

        // The super method exists only from API 16, so the call and the single-id refresh after a
        // resize are limited to those versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

            Intent updateServiceIntent = new Intent(context, App4x1WidgetService.class)
                    .putExtra("widget_ids", new int[]{appWidgetId});
            context.startService(updateServiceIntent);
        }
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		Intent updateServiceIntent = new Intent(context, App4x1WidgetService.class)
									.putExtra("widget_ids", appWidgetIds);
		context.startService(updateServiceIntent);
	}
}
