/*
 * Runs the launch once with native graphics on a 360x640dp xhdpi screen. It checks the list order,
 * the synced database, the action bar, the posted bar, the billing helper and the ad container,
 * then draws the decor view into a PNG under target.
 */
package com.zenvitia.quickly;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvitia.quickly.billing.iab.IabHelper;
import com.zenvitia.quickly.database.AppManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the README runs it: a few launchable apps on the device stand-in, MainActivity
 * from its launcher intent, the labels that the list shows, and a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void startListsTheSyncedAppsByRatingThenInstallTime() throws Exception {
        Apps.installThree();
        // Mail's rating of 4 puts it first. The rating-0 apps follow, newest first.
        Apps.setApp("com.example.mail", "work", 4);
        MainActivity activity = Apps.launch().get();

        System.out.println("The list shows: " + Apps.labels(activity));
        assertEquals(asList("Mail", "카카오톡", "Notes", "Quickly"), Apps.labels(activity));
        // The database holds four rows, Quickly's included.
        assertEquals(4, AppManager.getInstance(activity).queryAppList("").size());
        // The action bar's title flag is cleared.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification bar is posted as notification 2 at start.
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertNotNull(IabHelper.getInstance());
        // The ad container has no child views.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ads)).getChildCount());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw produce
        // real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream throws if target does not exist. The try block closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/quickly-start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/quickly-start.png");
    }
}
