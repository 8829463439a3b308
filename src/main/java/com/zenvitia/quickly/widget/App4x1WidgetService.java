/*
 * Redraws each 4x1 widget id it receives with a fresh widget_4x1 layout whose search, app and tag
 * buttons each open MainActivity. As an IntentService it handles the provider's intents one at a
 * time off the main thread. Each button carries its own action and a direct_start_type extra: 2
 * for search, 1 for start app, 3 for tag.
 */
package com.zenvitia.quickly.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zenvitia.quickly.MainActivity;
import com.zenvitia.quickly.R;

public class App4x1WidgetService extends IntentService
{
    private final String startAppAction = "WIDGET_START_APP";
    private final String searchAction = "WIDGET_START_APP_SEARCH";
    private final String tagAction = "WIDGET_START_APP_TAG";

    public App4x1WidgetService()
    {
        super(App4x1WidgetService.class.getSimpleName());
    }

    /**
     * The action is the package name followed directly by the constant, e.g. package p with
     * searchAction gives "pWIDGET_START_APP_SEARCH". CLEAR_TOP with SINGLE_TOP delivers the intent
     * to an existing MainActivity instead of stacking a new one.
     */
    private Intent createLaunchIntent(Context context, String action)
    {
        final Intent newIntent = new Intent(context, MainActivity.class);
        newIntent.setAction(context.getPackageName() + action);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if(action.equals(searchAction))
            newIntent.putExtra("direct_start_type", 2);
        else if(action.equals(tagAction))
            newIntent.putExtra("direct_start_type", 3);
        else if(action.equals(startAppAction))
            newIntent.putExtra("direct_start_type", 1);

        return newIntent;
    }

    private RemoteViews bindClickIntents(RemoteViews widgetView)
    {
        // All three PendingIntents use request code 0, but their actions differ, so each button
        // gets its own; FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
        widgetView.setOnClickPendingIntent(R.id.widget_search_btn,
                PendingIntent.getActivity(this, 0,
                        createLaunchIntent(this, searchAction), PendingIntent.FLAG_UPDATE_CURRENT));

        widgetView.setOnClickPendingIntent(R.id.widget_app_btn,
                PendingIntent.getActivity(this, 0,
                        createLaunchIntent(this, startAppAction), PendingIntent.FLAG_UPDATE_CURRENT));

        widgetView.setOnClickPendingIntent(R.id.widget_tag_btn,
                PendingIntent.getActivity(this, 0,
                        createLaunchIntent(this, tagAction), PendingIntent.FLAG_UPDATE_CURRENT));

        return widgetView;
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
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_4x1);
                bindClickIntents(views);
                widgetManager.updateAppWidget(widgetId, views);
            }
        }
    }
}
