/*
 * Checks, under Robolectric, that the app database stores, updates, lists and deletes rows, and
 * that syncing with the package manager keeps the stored list in step with installed apps. The
 * first test drives AppManager directly. The second changes the shadow package manager and then
 * calls AppUtil.syncApps. Each test begins with an Apps helper call that sets up its starting
 * state.
 */
package com.zenvitia.quickly.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.zenvitia.quickly.Apps;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * Only the package name and label are set; every other field keeps its AppInfo default, so the
     * update below can be seen to change them.
     */
    private static AppInfo app(String pkg, String label) {
        AppInfo app = new AppInfo();
        app.setPackageName(pkg);
        app.setLabel(label);
        return app;
    }

    @Test
    public void savesUpdatesAndRemovesRows() {
        Apps.reset();
        AppManager manager = AppManager.getInstance(RuntimeEnvironment.getApplication());
        // A first save hands back a row id other than -1.
        AppInfo mail = manager.saveApp(app("com.example.mail", "Mail"));
        assertNotEquals(-1, mail.getRowId());
        assertEquals(-1, manager.saveApp(app("com.example.mail", "Mail again")).getRowId());

        mail.setTagName("work");
        mail.setRating(4);
        mail.setInstallTime(1234);
        // updateApp returns the number of rows it changed, 1 for a row that exists.
        assertEquals(1, manager.updateApp(mail));
        // Only one row is stored at this point, so index 0 is the mail row whatever the default
        // order is.
        AppInfo read = manager.queryAppList("").get(0);
        assertEquals("Mail", read.getLabel());
        assertEquals("work", read.getTagName());
        assertEquals(4, read.getRating());
        assertEquals(1234, read.getInstallTime());

        manager.saveApp(app("com.example.notes", "Notes"));
        // The argument is an order clause, and "app_name desc" puts Notes ahead of Mail because N
        // sorts after M.
        assertEquals("Notes", manager.queryAppList("app_name desc").get(0).getLabel());
        assertEquals(1, manager.removeApp(mail.getRowId()));
        // Removing an id that is already gone changes 0 rows rather than failing.
        assertEquals(0, manager.removeApp(mail.getRowId()));
        assertEquals(1, manager.queryAppList("").size());
        // Updating the removed row likewise reports 0 changed rows.
        assertEquals(0, manager.updateApp(mail));
    }

    @Test
    public void syncAddsNewLaunchableAppsAndDropsRemovedOnes() throws Exception {
        Apps.installThree();
        Context context = RuntimeEnvironment.getApplication();
        Apps.setApp("com.example.notes", "work", 3);
        assertEquals(4, AppManager.getInstance(context).queryAppList("").size());

        // Uninstalling through the shadow makes mail absent from the next package listing.
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).deletePackage("com.example.mail");
        Apps.install("com.example.new", "New", 9000);
        AppUtil.syncApps(context);
        assertNull(Apps.stored("com.example.mail"));
        assertEquals("New", Apps.stored("com.example.new").getLabel());
        assertEquals(9000, Apps.stored("com.example.new").getInstallTime());
        // a kept app keeps its tags and rating
        assertEquals("work", Apps.stored("com.example.notes").getTagName());
        // The count is still 4 because one app was dropped and one was added.
        assertEquals(4, AppManager.getInstance(context).queryAppList("").size());

        // a failed listing of the packages drops nothing
        AppUtil.syncApps(new ContextWrapper(context) {
            @Override
            public PackageManager getPackageManager() {
                // The test method lets exceptions through, so syncApps must catch this itself;
                // reading the failure as "no apps installed" would empty the table.
                throw new RuntimeException("Package manager has died");
            }
        });
        assertEquals(4, AppManager.getInstance(context).queryAppList("").size());
    }
}
