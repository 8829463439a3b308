/*
 * Tests AppAdapter on its own, built with null for the other two constructor arguments, over four
 * apps with different tags, ratings and install times. Text search, tag filters and each sort
 * comparator are applied, and the visible labels are read back through getItemCount and getApp.
 * Each call replaces the previous filter, so tests can chain them on the one adapter.
 */
package com.zenvitia.quickly.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.zenvitia.quickly.app.AppInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppAdapterTest {

    private static AppInfo app(String label, String tags, int rating, long installTime) {
        AppInfo app = new AppInfo();
        app.setLabel(label);
        app.setTagName(tags);
        app.setRating(rating);
        app.setInstallTime(installTime);
        return app;
    }

    private final AppAdapter adapter = new AppAdapter(null, new ArrayList<AppInfo>(asList(
            app("카카오톡", "chat", 2, 300), app("메일", "home,work", 5, 100), app("My App", null, 2, 200),
            app("Notes", "", 0, 400))), null);

    private List<String> shown() {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            labels.add(adapter.getApp(i).getLabel());
        }
        return labels;
    }

    @Test
    public void nameFilterMatchesInitialConsonantsLabelsAndTags() {
        // ㅋㅋ matches the initial consonants of 카카.
        adapter.filterByName("ㅋㅋ");
        assertEquals(asList("카카오톡"), shown());
        // ㅁ matches 메 by its initial consonant, and 일 matches literally, so consonants and whole
        // syllables can be mixed.
        adapter.filterByName("ㅁ일");
        assertEquals(asList("메일"), shown());
        // ㅋ matches 카, but the next syllable there is 카, not 톡, so matches have to be consecutive.
        adapter.filterByName("ㅋ톡");
        assertEquals(asList(), shown());
        // MYAPP matches My App, so both case and the space are ignored.
        adapter.filterByName("MYAPP");
        assertEquals(asList("My App"), shown());
        // Tags are searched too, and home,work contains work.
        adapter.filterByName("work");
        assertEquals(asList("메일"), shown());
        adapter.filterByName("");
        assertEquals(4, shown().size());
    }

    @Test
    public void tagFiltersMatchWholeTagsAndUntaggedApps() {
        // A tag filter ignores case but needs the whole tag, so wor matches nothing.
        adapter.filterByTag("WORK");
        assertEquals(asList("메일"), shown());
        adapter.filterByTag("wor");
        assertEquals(asList(), shown());
        // Both apps with no tag value count as untagged.
        adapter.filterUntagged();
        assertEquals(asList("My App", "Notes"), shown());
        adapter.clearFilter();
        assertEquals(4, shown().size());
    }

    @Test
    public void spinnerSortsByRatingThenInstallTimeByNameAndByInstallTime() {
        adapter.sortApps(AppInfo.ratingThenInstallTime);
        // 메일 (5) comes first. 카카오톡 and My App are tied at 2, and the later install time 300 puts
        // 카카오톡 before 200. Notes (0) is last.
        assertEquals(asList("메일", "카카오톡", "My App", "Notes"), shown());
        adapter.sortApps(AppInfo.labelAscending);
        // Latin labels sort before Hangul ones.
        assertEquals(asList("My App", "Notes", "메일", "카카오톡"), shown());
        adapter.sortApps(AppInfo.installTimeDescending);
        // Install times 400, 300, 200, 100.
        assertEquals(asList("Notes", "카카오톡", "My App", "메일"), shown());
    }

    @Test
    public void sortsCompareTiedAppsAsEqual() {
        AppInfo a = app("A", null, 0, 100);
        AppInfo b = app("B", null, 0, 100);
        for (Comparator<AppInfo> sort : asList(AppInfo.ratingAscending, AppInfo.ratingThenInstallTime,
                AppInfo.installTimeAscending, AppInfo.installTimeDescending, AppInfo.lastUsedAscending,
                AppInfo.lastUsedDescending)) {
            // Apps tied on rating, install time and last use compare as 0 both ways, as the
            // Comparator contract needs.
            assertEquals(0, sort.compare(a, b));
            assertEquals(0, sort.compare(b, a));
        }
    }
}
