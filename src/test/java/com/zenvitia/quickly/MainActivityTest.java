/*
 * Drives MainActivity under Robolectric to check its app list: sorting from the action-bar
 * spinner, tag filtering from the left drawer, search by text and by Korean initial consonants,
 * launching and uninstalling rows, the selection action mode, and the direct-start intents that
 * shortcuts send. Each test sets up apps with the Apps helper, launches the activity, and then
 * reads the row labels back in order through Apps.labels, so every expectation is an ordered label
 * list. Spinner changes and dialog transactions are seen only after the main looper runs, so those
 * tests idle it before asserting.
 */
package com.zenvitia.quickly;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitia.quickly.adapter.AppAdapter;
import com.zenvitia.quickly.database.AppManager;

import com.zenvitia.quickly.dialog.FavoriteDialog;
import com.zenvitia.quickly.settings.SettingNotiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the list fragment that MainActivity places in R.id.container; tests read its private
     * searchItem field by reflection.
     */
    private static AppListFragment fragment(MainActivity activity) {
        return (AppListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void sortsFromTheSpinner() throws Exception {
        Apps.installThree();
        // With rating 3, Mail leads the default rating-then-install-time order, and the rating-0
        // apps follow newest first: 카카오톡, Notes, Quickly.
        Apps.setApp("com.example.mail", "", 3);
        MainActivity activity = Apps.launch().get();
        assertEquals(asList("Mail", "카카오톡", "Notes", "Quickly"), Apps.labels(activity));

        // Spinner index 1 sorts by label, and Hangul code points come after Latin letters, so 카카오톡
        // moves to the end.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        // Idle the main looper so the work posted by the selection has run before the labels are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(asList("Mail", "Notes", "Quickly", "카카오톡"), Apps.labels(activity));

        // Index 2 sorts by install time, newest first, so Mail's rating no longer counts and it
        // falls to third.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(asList("카카오톡", "Notes", "Mail", "Quickly"), Apps.labels(activity));
    }

    /** 카카오톡 tagged chat, Notes tagged chat and work and rated 2. */
    private static MainActivity startTagged() throws Exception {
        Apps.installThree();
        Apps.setApp("com.kakao.talk", "chat", 0);
        // Tags are comma-separated, so the drawer counts Notes under both chat and work.
        Apps.setApp("com.example.notes", "chat,work", 2);
        return Apps.launch().get();
    }

    @Test
    public void searchesByInitialConsonantsAndRestoresTheTagFilter() throws Exception {
        MainActivity activity = startTagged();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer position 1 is chat, the first tag after All apps. Notes comes before 카카오톡 because
        // its rating of 2 beats 0.
        drawer.performItemClick(null, 1, 1);
        assertEquals(asList("Notes", "카카오톡"), Apps.labels(activity));

        // Expanding the private searchItem is what brings up its SearchView.
        MenuItem search = ReflectionHelpers.getField(fragment(activity), "searchItem");
        MenuItemCompat.expandActionView(search);
        SearchView view = (SearchView) MenuItemCompat.getActionView(search);
        // Each Hangul syllable also matches its initial consonant, so ㅋㅋ matches the first two
        // syllables of 카카오톡.
        view.setQuery("ㅋㅋ", false);
        assertEquals(asList("카카오톡"), Apps.labels(activity));
        // Tag text is searched as well, so work finds Notes.
        view.setQuery("work", false);
        assertEquals(asList("Notes"), Apps.labels(activity));
        // Mail is found even though the chat filter was active, so search runs over every app.
        // Lowercase m still matches Mail.
        view.setQuery("m", false);
        assertEquals(asList("Mail"), Apps.labels(activity));
        // an untagged app's missing tag is no text to match
        view.setQuery("ul", false);
        assertEquals(asList(), Apps.labels(activity));

        // Collapsing the search brings back the chat filter that was chosen before it.
        MenuItemCompat.collapseActionView(search);
        assertEquals(asList("Notes", "카카오톡"), Apps.labels(activity));
    }

    @Test
    public void tappingARowLaunchesTheApp() throws Exception {
        MainActivity activity = Apps.start().get();
        // After Apps.start the rows are 카카오톡, Notes, Mail, Quickly (the uninstall tests confirm
        // this order), so child 2 is Mail.
        Apps.list(activity).getChildAt(2).findViewById(R.id.listItemApp).performClick();
        // Only the package of the started component is checked, and it belongs to the tapped app,
        // not to this one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail", started.getComponent().getPackageName());
    }

    @Test
    public void drawerListsTagsWithCountsAndFilters() throws Exception {
        MainActivity activity = startTagged();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.setDrawerOpen(true);
        // DrawerLayout changes state through an animation, so Apps.settle runs before isDrawerOpen
        // is read.
        Apps.settle(drawerLayout);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // Calling getView with a null convertView builds each row fresh, so the texts can be read
        // without laying out the list.
        String[] rows = new String[drawer.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            rows[i] = ((TextView) row.findViewById(R.id.tagNameTxt)).getText() + "("
                    + ((TextView) row.findViewById(R.id.tagCountTxt)).getText() + ")";
        }
        // Here All apps counts 4, including Quickly. chat has 2 (카카오톡, Notes), work has 1 (Notes)
        // and No tag has 2 (Mail, Quickly). Notes is counted twice, so the per-tag counts add up
        // to more than the total.
        assertEquals(asList("All apps(4)", "chat(2)", "work(1)", "No tag(2)"), asList(rows));

        // One pick filters the list, sets the current tag, shows the tag name as the spinner title
        // and closes the drawer.
        drawer.performItemClick(null, 2, 2);
        Apps.settle(drawerLayout);
        assertEquals(asList("Notes"), Apps.labels(activity));
        assertEquals("work", activity.getCurrentTag());
        assertEquals("work", ((TextView) activity.findViewById(R.id.spinnerTitle)).getText().toString());
        assertFalse(drawerLayout.isDrawerOpen(drawer));

        // The last row, No tag, is stored as the key NOTAG rather than its label. The labels are
        // sorted because their order is not under test here.
        drawer.performItemClick(null, 3, 3);
        assertEquals(asList("Mail", "Quickly"), Apps.sorted(Apps.labels(activity)));
        assertEquals("NOTAG", activity.getCurrentTag());
        // a pick sorts by rating and puts the spinner back to Rating
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        ShadowLooper.idleMainLooper();
        drawer.performItemClick(null, 0, 0);
        // In rating order Notes (2) comes first, then the rating-0 apps newest first: 카카오톡, Mail,
        // Quickly.
        assertEquals(asList("Notes", "카카오톡", "Mail", "Quickly"), Apps.labels(activity));
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void uninstalledAppLeavesListAndDatabase() throws Exception {
        ActivityController<MainActivity> controller = Apps.start();
        MainActivity activity = controller.get();
        // Checking Mail's box selects it. uninstallSelected then starts ACTION_DELETE for a
        // result, with a package: URI.
        Apps.list(activity).getChildAt(2).findViewById(R.id.appCheckBox).performClick();
        ((AppAdapter) Apps.list(activity).getAdapter()).uninstallSelected();
        Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.mail", delete.getDataString());
        // Result code 0 is sent both here and for the kept apps in the selection test, so what
        // drops Mail is that the package manager no longer has it.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.mail");
        controller.pause();
        shadowOf(activity).receiveResult(delete, 0, null);
        // The list has already changed before resume, and resuming does not add Mail back.
        assertEquals(asList("카카오톡", "Notes", "Quickly"), Apps.labels(activity));
        controller.resume();
        assertEquals(asList("카카오톡", "Notes", "Quickly"), Apps.labels(activity));
        // The database loses Mail's row too, so 3 of the 4 remain.
        assertEquals(3, AppManager.getInstance(activity).queryAppList("").size());
    }

    @Test
    public void checkboxesOpenASelectionModeWithItsActions() throws Exception {
        MainActivity activity = Apps.start().get();
        AppAdapter adapter = (AppAdapter) Apps.list(activity).getAdapter();
        Apps.list(activity).getChildAt(0).findViewById(R.id.appCheckBox).performClick();
        // Tapping either the checkbox or the checkboxLinear around it toggles the selection, and
        // the mode title counts the picks.
        Apps.list(activity).getChildAt(1).findViewById(R.id.checkboxLinear).performClick();
        ActionMode mode = ReflectionHelpers.getField(adapter, "actionMode");
        assertEquals("2 selected", mode.getTitle());

        // Each menu action opens its dialog through a fragment transaction, so the looper is idled
        // before looking up the fragment.
        mode.getMenu().performIdentifierAction(R.id.action_rating, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof FavoriteDialog);
        mode.getMenu().performIdentifierAction(R.id.action_edit_tags, 0);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(""));

        // Finishing the mode clears every selection and drops the adapter's actionMode reference.
        mode.finish();
        assertEquals(0, adapter.countSelected());
        assertNull(ReflectionHelpers.getField(adapter, "actionMode"));
    }

    /**
     * Builds the intent a shortcut sends: the type extra picks the target and the tag extra names
     * a tag. CLEAR_TOP with SINGLE_TOP makes a running activity receive it as a new intent.
     */
    private static Intent direct(Context context, int type, String tag) {
        return new Intent(context, MainActivity.class).putExtra("direct_start_type", type)
                .putExtra("direct_start_app_tag_name", tag)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Test
    public void directStartsOpenTheirTargets() throws Exception {
        Apps.installThree();
        Apps.setApp("com.example.notes", "work", 0);
        // a cold start from a tag's shortcut
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                direct(RuntimeEnvironment.getApplication(), 4, "work")).setup();
        MainActivity activity = controller.get();
        // Type 4 with work filters the list already on a cold start.
        assertEquals(asList("Notes"), Apps.labels(activity));
        assertEquals("work", ((TextView) activity.findViewById(R.id.spinnerTitle)).getText().toString());
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        MenuItem search = ReflectionHelpers.getField(fragment(activity), "searchItem");

        // Each new intent is delivered between pause and resume, as the framework does for a
        // single-top activity. Type 2 expands the search.
        controller.pause().newIntent(direct(activity, 2, null)).resume();
        assertTrue(MenuItemCompat.isActionViewExpanded(search));
        MenuItemCompat.collapseActionView(search);

        // Type 3 opens the drawer at its start edge.
        controller.pause().newIntent(direct(activity, 3, null)).resume();
        Apps.settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

        // A tag extra with more text after the name still selects the work tag.
        controller.pause().newIntent(direct(activity, 4, "work\u2199\u25c6\u2663\u2196-16776961")).resume();
        assertEquals("work", activity.getCurrentTag());
        // The no-tag action key selects NOTAG. Three apps are untagged here (Notes carries work),
        // so the list shows 3.
        controller.pause().newIntent(direct(activity, 4, activity.getPackageName() + "notification_no_tag_action")).resume();
        assertEquals("NOTAG", activity.getCurrentTag());
        assertEquals(3, Apps.labels(activity).size());

        // Type 5 starts SettingNotiActivity instead of changing the list.
        controller.pause().newIntent(direct(activity, 5, null)).resume();
        assertEquals(SettingNotiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // consumed: resuming again starts nothing more
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void uninstallingASelectionGoesThroughItAppByApp() throws Exception {
        ActivityController<MainActivity> controller = Apps.start();
        MainActivity activity = controller.get();
        AppAdapter adapter = (AppAdapter) Apps.list(activity).getAdapter();
        // Rows 0 to 2 are 카카오톡, Notes and Mail.
        adapter.setItemSelected(0, true);
        adapter.setItemSelected(1, true);
        adapter.setItemSelected(2, true);
        ActionMode mode = ReflectionHelpers.getField(adapter, "actionMode");
        // Only one uninstall request is started at a time. The next one waits until the activity
        // resumes.
        mode.getMenu().performIdentifierAction(R.id.action_uninstall, 0);

        // the first is uninstalled; on return the next one is asked for
        Intent first = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.kakao.talk", first.getDataString());
        shadowOf(activity.getPackageManager()).deletePackage("com.kakao.talk");
        controller.pause();
        shadowOf(activity).receiveResult(first, 0, null);
        // The title drops to two before resume, so the finished app has already left the
        // selection.
        assertEquals("2 selected", mode.getTitle());
        controller.resume();
        Intent second = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.example.notes", second.getDataString());

        // a cancelled uninstall skips that app
        controller.pause();
        // Notes is not removed from the package manager, so the app keeps it.
        shadowOf(activity).receiveResult(second, 0, null);
        controller.resume();
        Intent third = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.example.mail", third.getDataString());
        controller.pause();
        shadowOf(activity).receiveResult(third, 0, null);
        controller.resume();
        // No request follows the third, the selection is empty, and the two kept apps stay in the
        // default order.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, adapter.countSelected());
        assertEquals(asList("Notes", "Mail", "Quickly"), Apps.labels(activity));
    }
}
