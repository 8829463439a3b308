/*
 * Checks the notification bar: the items stored under prefSettingNotificationBar as one SEP-joined
 * string, how NotificationBarHelper filters, caps and posts them as notification 2, what each bar
 * icon starts, and how the settings screen and the main list edit the stored items. Tests write
 * the preference with store, inflate the posted RemoteViews with postedBar, and then read or click
 * its slots. The setup installs the three apps and tags Notes with work, which makes work the tag
 * that resolves.
 */
package com.zenvitia.quickly;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitia.quickly.adapter.AppAdapter;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.notibar.NotificationBarHelper;
import com.zenvitia.quickly.notibar.PrefStore;
import com.zenvitia.quickly.settings.SettingNotiActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Separator between stored items; the saved strings are split on it.
     */
    private static final String SEP = "\u2199\u2667\u2199\u2196";
    private Application app;
    private String pkg;

    @Before
    public void apps() throws Exception {
        Apps.installThree();
        Apps.setApp("com.example.notes", "work", 0);
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
    }

    /**
     * Replaces the whole stored list with the items joined by SEP, the same form the app saves.
     */
    private void store(String... items) {
        new PrefStore(app).putString("prefSettingNotificationBar", String.join(SEP, items));
    }

    /**
     * Returns null when nothing is posted as notification 2. Otherwise it applies the content view
     * to a real parent, so clicks on the result start what the bar's icons start.
     */
    private View postedBar() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification bar = shadowOf(manager).getNotification(2);
        return bar == null ? null : bar.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * The eight icon slots in bar order, matching the cap of eight items.
     */
    private static final int[] SLOTS = { R.id.imageView_ic_0, R.id.imageView_ic_1, R.id.imageView_ic_2,
            R.id.imageView_ic_3, R.id.imageView_ic_4, R.id.imageView_ic_5, R.id.imageView_ic_6, R.id.imageView_ic_7 };

    @Test
    public void barShortcutsOpenTheirTargets() {
        store(pkg, pkg + "notification_search_action", pkg + "notification_tag_action",
                pkg + "notification_no_tag_action", pkg + "notification_setting_noti_action",
                "work", "com.example.mail");
        NotificationBarHelper.showNotiBar(app, NotificationBarHelper.getNotiBarItems(app));
        View bar = postedBar();

        List<String> opened = new ArrayList<String>();
        for (int slot : SLOTS) {
            View icon = bar.findViewById(slot);
            if (icon.getVisibility() == View.VISIBLE) {
                icon.performClick();
                Intent started = shadowOf(app).getNextStartedActivity();
                // This package's items record their direct-start type and tag. Any other item
                // records the package that was started.
                opened.add(started.getComponent().getPackageName().equals(pkg)
                        ? started.getIntExtra("direct_start_type", 0) + ":" + started.getStringExtra("direct_start_app_tag_name")
                        : started.getComponent().getPackageName());
            }
        }
        // Slots follow the stored order. The launcher entry gives type 1, and search, tag, no-tag
        // and settings give 2 to 5. A tag name gives type 4 with that tag, and the no-tag action
        // passes its own key as the tag.
        assertEquals(asList("1:null", "2:null", "3:null", "4:" + pkg + "notification_no_tag_action", "5:null",
                "4:work", "com.example.mail"), opened);
        assertEquals("No tag", ((TextView) bar.findViewById(R.id.textView_ic_3)).getText().toString());
        assertEquals("work", ((TextView) bar.findViewById(R.id.textView_ic_5)).getText().toString());
    }

    @Test
    public void storedItemsAreFilteredAndCappedAtEight() {
        // With nothing stored, the items default to the launcher entry and the settings entry.
        assertEquals(asList(pkg, pkg + "notification_setting_noti_action"), NotificationBarHelper.getNotiBarItems(app));

        store("com.example.mail", "gone.app", "work", "com.example.mail", "chat", pkg, pkg + "notification_search_action",
                pkg + "notification_tag_action", pkg + "notification_no_tag_action", "com.kakao.talk",
                pkg + "notification_setting_noti_action", "com.example.notes");
        // Twelve entries go in. gone.app is not installed, the second Mail is a duplicate, and no
        // app carries chat. That leaves nine, and the cap of eight cuts com.example.notes, the
        // last.
        ArrayList<String> items = NotificationBarHelper.getNotiBarItems(app);
        assertEquals(asList("com.example.mail", "work", pkg, pkg + "notification_search_action",
                pkg + "notification_tag_action", pkg + "notification_no_tag_action", "com.kakao.talk",
                pkg + "notification_setting_noti_action"), items);

        items.remove("work");
        // Saving reposts the bar, and with seven items the eighth slot is hidden.
        NotificationBarHelper.saveNotiBarItems(app, items);
        assertEquals(7, NotificationBarHelper.getNotiBarItems(app).size());
        assertEquals(View.GONE, postedBar().findViewById(R.id.imageView_ic_7).getVisibility());

        store("");
        NotificationBarHelper.showNotiBar(app, NotificationBarHelper.getNotiBarItems(app));
        View empty = postedBar();
        // When no item is left, the bar shows the textView_empty hint instead of icons.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textView_empty).getVisibility());
        empty.findViewById(R.id.textView_empty).performClick();
        // Tapping the hint opens type 5, the same target as the settings shortcut.
        assertEquals(5, shadowOf(app).getNextStartedActivity().getIntExtra("direct_start_type", 0));
    }

    @Test
    public void aBarLeftWithNoItemShowsTheHint() throws Exception {
        // the only stored item is an app that is gone
        store("gone.app");
        // Launching posts the bar. gone.app is filtered out, which leaves only the hint.
        MainActivity activity = Apps.launch().get();
        assertEquals(View.VISIBLE, postedBar().findViewById(R.id.textView_empty).getVisibility());

        // the only item is removed from its app's options
        store("com.example.mail");
        // Item 8 of Mail's options toggles its bar entry. Here it removes the only one, and in the
        // next test it tries to add one to a full bar.
        shadowOf(Apps.options(activity, "Mail")).clickOnItem(8);
        assertEquals(View.VISIBLE, postedBar().findViewById(R.id.textView_empty).getVisibility());
    }

    @Test
    public void addingANinthAppFromItsOptionsShowsTheLimitDialog() throws Exception {
        store(pkg, pkg + "notification_search_action", pkg + "notification_tag_action",
                pkg + "notification_no_tag_action", pkg + "notification_setting_noti_action", "work",
                "com.kakao.talk", "com.example.notes");
        MainActivity activity = Apps.launch().get();
        // The bar already holds eight, so Mail is refused with the limit dialog and is not stored.
        shadowOf(Apps.options(activity, "Mail")).clickOnItem(8);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notification settings", shadowOf(limit).getTitle());
        assertFalse(NotificationBarHelper.getNotiBarItems(activity).contains("com.example.mail"));
        // The dialog's positive button leads to SettingNotiActivity.
        Apps.press(limit, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingNotiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private String saved() {
        return new PrefStore(app).getString("prefSettingNotificationBar", null);
    }

    @Test
    public void notificationSettingsEditTheSlotsAndTheSwitch() {
        SettingNotiActivity activity = Robolectric.buildActivity(SettingNotiActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Opening settings with nothing stored saves the two default entries.
        assertEquals(pkg + SEP + pkg + "notification_setting_noti_action", saved());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_ic_launcher)).isChecked());

        // Each check appends to the end: search, then work (tag row 1), then no-tag (the footer
        // checkbox in tag row 2), then the first app row, Mail.
        activity.findViewById(R.id.checkBox_ic_search).performClick();
        ListView tags = (ListView) activity.findViewById(R.id.listView_tag);
        View workRow = tags.getAdapter().getView(1, null, tags);
        ((CheckBox) workRow.findViewById(R.id.itemTagCheckBox)).performClick();
        ((CheckBox) tags.getAdapter().getView(2, null, tags).findViewById(R.id.footerCheckBox)).performClick();
        ListView apps = (ListView) activity.findViewById(R.id.listView_app);
        ((CheckBox) apps.getAdapter().getView(0, null, apps).findViewById(R.id.itemAppCheckBox)).performClick();
        assertEquals(asList(pkg, pkg + "notification_setting_noti_action", pkg + "notification_search_action",
                "work", pkg + "notification_no_tag_action", "com.example.mail"), asList(saved().split(SEP)));
        // Preview slot 3 holds the fourth entry, work, and shows its name.
        assertEquals("work", ((TextView) activity.findViewById(R.id.textView_ic_3)).getText().toString());

        // a tap on a slot's preview frees it; the next entry takes the freed slot
        activity.findViewById(R.id.textView_ic_1).performClick();
        // Slot 1 held the settings entry, so freeing it also unchecks the settings box.
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox_ic_setting)).isChecked());
        activity.findViewById(R.id.checkBox_ic_tag).performClick();
        assertEquals(asList(pkg, pkg + "notification_tag_action", pkg + "notification_search_action",
                "work", pkg + "notification_no_tag_action", "com.example.mail"), asList(saved().split(SEP)));

        // tapping a tag filters the apps
        workRow.performClick();
        ShadowLooper.idleMainLooper();
        // The work filter leaves only Notes.
        assertEquals(1, apps.getAdapter().getCount());

        // two more fit, the ninth is refused with the limit dialog
        ((CheckBox) apps.getAdapter().getView(0, null, apps).findViewById(R.id.itemAppCheckBox)).performClick();
        activity.findViewById(R.id.checkBox_ic_setting).performClick();
        // Checking Notes and then settings brings the list to the cap of eight.
        assertEquals(8, saved().split(SEP).length);
        // Tag row 0 shows every app again. Their order is not fixed, so the loop searches for
        // 카카오톡's row.
        tags.getAdapter().getView(0, null, tags).performClick();
        ShadowLooper.idleMainLooper();
        int talk = 0;
        while (!((AppInfo) apps.getAdapter().getItem(talk)).getPackageName().equals("com.kakao.talk")) {
            talk++;
        }
        CheckBox ninth = (CheckBox) apps.getAdapter().getView(talk, null, apps).findViewById(R.id.itemAppCheckBox);
        ninth.performClick();
        // The refused box turns back off, the limit dialog opens, and the saved count stays 8.
        assertFalse(ninth.isChecked());
        assertEquals("Notification settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(8, saved().split(SEP).length);

        // Switching off cancels notification 2 and hides the settings panel. Switching on posts it
        // again.
        activity.findViewById(R.id.switchNotiSetting).performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(2));
        assertEquals(View.GONE, activity.findViewById(R.id.notiSettingView).getVisibility());
        activity.findViewById(R.id.switchNotiSetting).performClick();
        assertTrue(shadowOf(manager).getNotification(2) != null);
    }

    @Test
    public void settingsCutEntriesThatMatchNoTagOrStoredApp() throws Exception {
        Apps.install("com.example.first", "First", 4000);
        Apps.install("com.example.second", "Second", 5000);
        store("com.example.first", pkg, "com.example.second", pkg + "notification_setting_noti_action");
        Robolectric.buildActivity(SettingNotiActivity.class).setup();
        // First and Second are installed, yet opening the screen cuts them, leaving only this
        // package's two entries.
        assertEquals(pkg + SEP + pkg + "notification_setting_noti_action", saved());
    }

    @Test
    public void togglingAnAppsFlagRepostsTheBar() throws Exception {
        MainActivity activity = Apps.launch().get();
        // The bar is cancelled first, so seeing it again proves that toggleFavorite reposted it.
        NotificationBarHelper.cancelNotification(activity, 2);
        assertNull(postedBar());
        AppAdapter adapter = (AppAdapter) Apps.list(activity).getAdapter();
        adapter.toggleFavorite(0);
        // Toggling row 0's favorite stores sort index 1 for that app.
        assertEquals(1, Apps.stored(adapter.getApp(0).getPackageName()).getSortIndex());
        assertEquals(View.VISIBLE, postedBar().findViewById(R.id.imageView_ic_1).getVisibility());
    }
}
