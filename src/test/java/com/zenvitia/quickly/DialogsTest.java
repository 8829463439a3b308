/*
 * Drives MainActivity's app dialogs in Robolectric through the Apps helpers: the long-press
 * options list, the star rating dialog, and the tag editor opened from a selection or from the
 * options. Each test checks side effects: started intents, broadcasts, stored ratings and tags,
 * list order, and whether the selection was cleared. Private fields of the tag editor are read by
 * reflection to type into it and to read its tag buttons.
 */
package com.zenvitia.quickly;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitia.quickly.adapter.AppAdapter;
import com.zenvitia.quickly.dialog.AppTagDialogFragment;
import com.zenvitia.quickly.dialog.FavoriteDialog;
import com.zenvitia.quickly.notibar.NotificationBarHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Before
    public void loadIconsAtOnce() {
        // Running AsyncTasks inline makes icon loading finish during the same call instead of on a
        // background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Opens a fresh options dialog for the label, clicks one row and returns the next started
     * activity. That consumes the started intent, so every check sees only its own start.
     */
    private static Intent clickAndTakeStart(MainActivity activity, String label, int row) {
        shadowOf(Apps.options(activity, label)).clickOnItem(row);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appOptionsDialogRunsEachRow() throws Exception {
        Apps.installThree();
        // Gives Mail a real bitmap icon, so the options dialog has an icon to load for it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(
                "com.example.mail", new BitmapDrawable(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        MainActivity activity = Apps.launch().get();

        AlertDialog options = Apps.options(activity, "Mail");
        ListView rows = options.getListView();
        // Nine rows, in the order the clicks below use: 0 launch, 1 rating, 2 edit tags, 3 share,
        // 4 app details, 5 store page, 6 uninstall, 7 shortcut, 8 notification bar.
        assertEquals(9, rows.getAdapter().getCount());
        TextView notiRow = (TextView) rows.getAdapter().getView(8, null, rows).findViewById(R.id.notiLimitText);
        // The bar already holds two entries at launch; it is back to two after Mail is added and
        // removed below.
        assertEquals("2/8", notiRow.getText().toString());

        assertEquals("com.example.mail", clickAndTakeStart(activity, "Mail", 0).getComponent().getPackageName());
        // The share is sent through a chooser, so the real share intent is inside EXTRA_INTENT.
        Intent share = clickAndTakeStart(activity, "Mail", 3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.mail"));
        Intent details = clickAndTakeStart(activity, "Mail", 4);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.example.mail", details.getDataString());
        assertEquals("market://details?id=com.example.mail", clickAndTakeStart(activity, "Mail", 5).getDataString());
        Intent delete = clickAndTakeStart(activity, "Mail", 6);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.mail", delete.getDataString());

        // The shortcut row sends a broadcast rather than starting an activity, so the check reads
        // the application's broadcasts.
        shadowOf(Apps.options(activity, "Mail")).clickOnItem(7);
        Intent shortcut = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Mail", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        shadowOf(Apps.options(activity, "Mail")).clickOnItem(8);
        assertTrue(NotificationBarHelper.getNotiBarItems(activity).contains("com.example.mail"));
        // A fresh dialog shows the row's text flipped to removal now that Mail is on the bar.
        rows = Apps.options(activity, "Mail").getListView();
        assertEquals("Remove from the notification bar", ((TextView) rows.getAdapter().getView(8, null, rows)
                .findViewById(R.id.appItemText)).getText().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        assertEquals(2, NotificationBarHelper.getNotiBarItems(activity).size());

        // The rating row opens FavoriteDialog as a fragment; the check only looks for its name
        // among the fragments.
        shadowOf(Apps.options(activity, "Mail")).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().toString().contains("FavoriteDialog"));
    }

    private static AlertDialog rate(MainActivity activity, String label) {
        shadowOf(Apps.options(activity, label)).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratingDialogSavesResortsAndKeepsTheTagFilter() throws Exception {
        Apps.installThree();
        Apps.setApp("com.example.mail", "work", 2);
        Apps.setApp("com.example.notes", "work", 0);
        Apps.setApp("com.kakao.talk", "", 4);
        MainActivity activity = Apps.launch().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Sorted, because this checks which apps are shown, not their order.
        assertEquals(asList("Mail", "Notes"), Apps.sorted(Apps.labels(activity)));

        // Three stars puts Notes above Mail's two, and the work filter is still in place
        // afterwards.
        AlertDialog stars = rate(activity, "Notes");
        stars.findViewById(R.id.favoriteStar3).performClick();
        Apps.press(stars, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, Apps.stored("com.example.notes").getRating());
        assertEquals(asList("Notes", "Mail"), Apps.labels(activity));

        stars = rate(activity, "Notes");
        stars.findViewById(R.id.favoriteStar5).performClick();
        // Cancel discards the five stars and the stored rating stays 3.
        Apps.press(stars, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, Apps.stored("com.example.notes").getRating());

        // The neutral button clears the rating to 0, which drops Notes below Mail again.
        Apps.press(rate(activity, "Notes"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, Apps.stored("com.example.notes").getRating());
        assertEquals(asList("Mail", "Notes"), Apps.labels(activity));

        // the no-tag filter is kept as well
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        // The app under test is launchable and untagged, so it shows as "Quickly" in the untagged
        // view. Five stars puts it above 카카오톡's four.
        stars = rate(activity, "Quickly");
        stars.findViewById(R.id.favoriteStar5).performClick();
        Apps.press(stars, DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Quickly", "카카오톡"), Apps.labels(activity));
    }

    @Test
    public void tappingTheOnlyStarAgainClearsTheRating() throws Exception {
        Apps.installThree();
        Apps.setApp("com.example.mail", "", 1);
        MainActivity activity = Apps.launch().get();
        AlertDialog stars = rate(activity, "Mail");
        stars.findViewById(R.id.favoriteStar1).performClick();
        Apps.press(stars, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Apps.stored("com.example.mail").getRating());
        stars = rate(activity, "Mail");
        stars.findViewById(R.id.favoriteStar1).performClick();
        Apps.press(stars, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Apps.stored("com.example.mail").getRating());
    }

    private static AutoCompleteTextView input(AppTagDialogFragment editor) {
        // The editor's input is private, so it is read by reflection.
        return ReflectionHelpers.getField(editor, "tagInput");
    }

    /**
     * Sets the text, then sends only the key-down event, which is enough to trigger the editor's
     * handling.
     */
    private static void type(AppTagDialogFragment editor, String text, int key) {
        input(editor).setText(text);
        input(editor).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private static ArrayList<String> buttons(AppTagDialogFragment editor) {
        ArrayList<String> names = new ArrayList<String>();
        for (Button b : ReflectionHelpers.<ArrayList<Button>>getField(editor, "tagButtons")) {
            names.add(b.getText().toString());
        }
        return names;
    }

    @Test
    public void tagEditorAddsDropsAndSavesTagsOnTheSelection() throws Exception {
        Apps.installThree();
        Apps.setApp("com.example.notes", "chat,work", 0);
        Apps.setApp("com.kakao.talk", "friends", 0);
        MainActivity activity = Apps.launch().get();
        AppAdapter adapter = (AppAdapter) Apps.list(activity).getAdapter();
        adapter.setItemSelected(Apps.labels(activity).indexOf("Mail"), true);
        adapter.setItemSelected(Apps.labels(activity).indexOf("Notes"), true);
        adapter.showTagDialog();
        ShadowLooper.idleMainLooper();
        AppTagDialogFragment editor = (AppTagDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(asList("chat", "work"), buttons(editor));

        type(editor, "home", KeyEvent.KEYCODE_ENTER);
        // Blank text adds no button.
        type(editor, "  ", KeyEvent.KEYCODE_ENTER);
        type(editor, "temp", KeyEvent.KEYCODE_ENTER);
        assertEquals(asList("chat", "work", "home", "temp"), buttons(editor));
        // Delete with an empty input removes the last button, "temp", and clicking the first
        // button removes "chat".
        type(editor, "", KeyEvent.KEYCODE_DEL);
        ReflectionHelpers.<ArrayList<Button>>getField(editor, "tagButtons").get(0).performClick();
        assertEquals(asList("work", "home"), buttons(editor));
        input(editor).setText("fr");
        // Suggestions are filtered off the main thread, so this waits up to a second, in 10 ms
        // steps, until "fr" narrows them to Talk's "friends".
        for (int i = 0; i < 100 && input(editor).getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        input(editor).getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(asList("work", "home", "friends"), buttons(editor));

        // text left in the input is saved too, trimmed
        input(editor).setText("garden ");
        Apps.press(((AlertDialog) editor.getDialog()), DialogInterface.BUTTON_POSITIVE);
        // Saving applies only what changed in the editor. Mail gets the added tags but not "work",
        // which it never had. Notes loses "chat" and keeps "work".
        assertEquals("home,friends,garden", Apps.stored("com.example.mail").getTagName());
        assertEquals("work,home,friends,garden", Apps.stored("com.example.notes").getTagName());
        // Saving also ends the selection and the action mode.
        assertEquals(0, adapter.countSelected());
        assertNull(ReflectionHelpers.getField(adapter, "actionMode"));
    }

    @Test
    public void optionsEditTagsOpensTheEditorAndCancelDeselects() throws Exception {
        MainActivity activity = Apps.start().get();
        AppAdapter adapter = (AppAdapter) Apps.list(activity).getAdapter();
        shadowOf(Apps.options(activity, "Notes")).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        // The editor was shown with an empty fragment tag, so it is found by "".
        AppTagDialogFragment editor = (AppTagDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(1, adapter.countSelected());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Apps.press(((AlertDialog) editor.getDialog()), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, adapter.countSelected());
    }
}
