/*
 * Checks that each home-screen widget's buttons open MainActivity with a direct_start_type extra
 * naming what to show. The tap helper adds one widget through the shadow AppWidgetManager, which
 * runs the provider's update. It checks that the provider started the expected IntentService and
 * runs that service by hand so the widget's views get filled. Then it clicks each button and
 * collects the extra from the activity each click starts.
 */
package com.zenvitia.quickly.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.app.IntentService;
import android.content.Intent;
import android.view.View;

import com.zenvitia.quickly.MainActivity;
import com.zenvitia.quickly.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** Adds one widget, which its provider updates through its service, then taps each button. */
    private static <S extends IntentService> List<Integer> tap(Class<? extends AppWidgetProvider> provider,
            Class<S> service, int layout, int... buttons) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating one widget triggers the provider's update with its id.
        int[] ids = shadowOf(manager).createWidgets(provider, layout, 1);
        // The provider starts a service instead of drawing the views itself, so the first started
        // service must be the expected class.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), start.getComponent().getClassName());
        // This runs the service's work synchronously on the test thread, before the views are
        // read.
        Robolectric.buildIntentService(service, start).create().handleIntent();

        View widget = shadowOf(manager).getViewFor(ids[0]);
        List<Integer> types = new ArrayList<Integer>();
        for (int button : buttons) {
            widget.findViewById(button).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // A missing extra would read as 0, which no expected list contains.
            types.add(opened.getIntExtra("direct_start_type", 0));
        }
        return types;
    }

    @Test
    public void widgetButtonsOpenMainActivityDirectly() {
        // On the 4x1 widget, search gives 2, app gives 1 and tag gives 3.
        assertEquals(asList(2, 1, 3), tap(App4x1WidgetProvider.class, App4x1WidgetService.class, R.layout.widget_4x1,
                R.id.widget_search_btn, R.id.widget_app_btn, R.id.widget_tag_btn));
        // The search widget's single button gives the same type 2 as the 4x1 search button.
        assertEquals(asList(2), tap(AppSearchWidgetProvider.class, AppSearchWidgetService.class,
                R.layout.widget_app_search, R.id.widget_search_btn));
    }
}
