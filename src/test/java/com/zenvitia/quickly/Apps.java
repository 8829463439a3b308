/*
 * Test helpers shared by the UI tests. They register fake launchable packages with Robolectric's
 * package manager, store tags and ratings in the app's database, and launch MainActivity. They
 * also read the list rows and drive the options and rating dialogs. Most helpers idle the main
 * looper after acting, so queued UI work has run before the caller checks anything.
 */
package com.zenvitia.quickly;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.AppUtil;
import com.zenvitia.quickly.database.AppManager;
import com.zenvitia.quickly.notibar.NotificationBarHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test helper: the device stand-in's launchable apps, a fresh start, and what the list shows. */
public class Apps {

    /** Clears the singletons that outlive one test's application. */
    public static void reset() {
        // Each test gets a new Application, so these static caches are cleared by reflection;
        // otherwise the next test would reuse objects built for the previous one.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationBarHelper.class, "notificationManager", null);
    }

    /**
     * installTime becomes firstInstallTime; the three apps below get 1000, 3000 and 2000, so each
     * has a different install time.
     */
    public static void install(String pkg, String label, long installTime) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package alone is not launchable; the activity with a MAIN/LAUNCHER filter below
        // makes it show up in launcher queries.
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** Three apps, one with a Korean label. */
    public static void installThree() throws Exception {
        // Reset comes first, so the installs and the later sync use a fresh AppManager.
        reset();
        install("com.example.mail", "Mail", 1000);
        install("com.kakao.talk", "카카오톡", 3000);
        install("com.example.notes", "Notes", 2000);
    }

    /** Stores tags and a rating for an installed app, as if set earlier. */
    public static void setApp(String pkg, String tags, int rating) {
        // Syncing first puts the package in the database; without it stored returns null and the
        // setters below would fail.
        AppUtil.syncApps(RuntimeEnvironment.getApplication());
        AppInfo app = stored(pkg);
        app.setTagName(tags);
        app.setRating(rating);
        AppManager.getInstance(RuntimeEnvironment.getApplication()).updateApp(app);
    }

    public static ActivityController<MainActivity> start() throws Exception {
        installThree();
        return launch();
    }

    /** MainActivity from its launcher intent. */
    public static ActivityController<MainActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives create, start and resume; idling afterwards lets work posted during startup
        // finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static RecyclerView list(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_recycler_view);
        // Runs pending layout and posts, so the children reflect the latest data.
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** The labels of the rows the list shows, top to bottom. */
    public static List<String> labels(MainActivity activity) {
        RecyclerView list = list(activity);
        List<String> labels = new ArrayList<String>();
        // Only laid-out children are read: the visible rows, top to bottom.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.appDisplayName)).getText().toString());
        }
        return labels;
    }

    public static List<String> sorted(List<String> labels) {
        // Sorts in place and returns the same list, so tests can compare members regardless of
        // rating order.
        Collections.sort(labels);
        return labels;
    }

    /** Runs the drawer's slide to its end; Robolectric draws no frames to drive it. */
    public static void settle(DrawerLayout drawer) {
        // Twenty 50 ms steps advance the clock by one second, and computeScroll moves the drawer's
        // slide on each step.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses the row with this label: the app options dialog. */
    public static AlertDialog options(MainActivity activity, String label) {
        RecyclerView list = list(activity);
        // The label must be on a visible row for indexOf to find it.
        int row = labels(activity).indexOf(label);
        list.getChildAt(row).findViewById(R.id.listItemApp).performLongClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static AppInfo stored(String pkg) {
        // Linear search over every stored app; returns null when the package was never synced.
        for (AppInfo app : AppManager.getInstance(RuntimeEnvironment.getApplication()).queryAppList("")) {
            if (app.getPackageName().equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    /** Presses a dialog button; AlertDialog hands the press on through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        // Idling afterwards delivers the button's handler, which AlertDialog posts to the main
        // looper.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
