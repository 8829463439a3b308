/*
 * Redraws each widget id it receives with the widget_app_search layout, whose single search button
 * opens MainActivity with direct_start_type 2. The same widget_ids extra as the 4x1 service drives
 * it.
 */
package com.zenvitia.quickly.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zenvitia.quickly.MainActivity;
import com.zenvitia.quickly.R;

public class AppSearchWidgetService extends IntentService
{
    private final String searchAction = "WIDGET_START_APP_SEARCH";

    public AppSearchWidgetService()
    {
        super(AppSearchWidgetService.class.getSimpleName());
    }

    private RemoteViews bindSearchButton(RemoteViews views)
    {
        final Intent homeIntent = new Intent(this, MainActivity.class);
        // The action uses "://" between package and constant and adds the launcher category, so
        // this PendingIntent does not match the 4x1 widget's search button and neither overwrites
        // the other's extras.
        homeIntent.setAction(getPackageName() + "://" + searchAction);
        homeIntent.putExtra("direct_start_type", 2);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        views.setOnClickPendingIntent(R.id.widget_search_btn,
                PendingIntent.getActivity(this, 0,
                        homeIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int[] widgetIds = intent.getIntArrayExtra("widget_ids");

        // A null or empty id array leaves every widget untouched.
        if(widgetIds != null && widgetIds.length != 0)
        {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            assert widgetManager != null;

            for(int widgetId : widgetIds)
            {
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_app_search);
                bindSearchButton(views);
                widgetManager.updateAppWidget(widgetId, views);
            }
        }
    }
}
