/*
 * Plain JUnit tests, without Robolectric, of the AppTagUtils helpers that read an app's tag name
 * as a comma-separated list of tags. The app, apps and tag builders set only the fields each case
 * depends on. The tests cover how an edit list rewrites one app's tags, and how tags are counted,
 * listed and locked across several apps. They also pin down which inputs give null and which give
 * an empty result.
 */
package com.zenvitia.quickly.notibar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.TagInfo;

import java.util.ArrayList;

import org.junit.Test;

public class AppTagUtilsTest {

    private static AppInfo app(String tags) {
        AppInfo app = new AppInfo();
        app.setTagName(tags);
        return app;
    }

    private static ArrayList<AppInfo> apps(String... tags) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (String t : tags) {
            apps.add(app(t));
        }
        return apps;
    }

    private static TagInfo tag(String name, boolean hidden, boolean pinned) {
        TagInfo tag = new TagInfo();
        tag.setName(name);
        tag.setHidden(hidden);
        tag.setPinned(pinned);
        return tag;
    }

    @Test
    public void buildTagStringDropsHiddenAndAddsMissingPinnedTags() {
        ArrayList<TagInfo> edits = new ArrayList<TagInfo>(asList(tag("work", true, false), tag("home", false, true),
                tag("chat", false, true), tag("kept", false, false)));
        // Tracing "work,chat": work is hidden, so it is dropped; chat stays and, already being
        // present, is not added again; pinned home is missing and is appended; unpinned kept is
        // never added.
        assertEquals("chat,home", AppTagUtils.buildTagString(app("work,chat"), edits));
        // With no tags at all, the pinned tags are added in the edit list's order, home then chat.
        assertEquals("home,chat", AppTagUtils.buildTagString(app(null), edits));
        // a pinned tag contained in another tag's text counts as present
        assertEquals("homework", AppTagUtils.buildTagString(app("homework"), new ArrayList<TagInfo>(asList(tag("home", false, true)))));
        // Null input gives an empty string, not null.
        assertEquals("", AppTagUtils.buildTagString(null, edits));
        assertEquals("", AppTagUtils.buildTagString(app("a"), null));
    }

    @Test
    public void buildTagItemsCountsEachTagOnce() {
        // Tracing the input, a is carried by the first and third apps (count 2) and b by the first
        // only (count 1), while the null and "" apps add nothing.
        ArrayList<TagInfo> items = AppTagUtils.buildTagItems(apps("a,b", null, "a", ""));
        assertEquals(2, items.size());
        assertEquals("a", items.get(0).getName());
        assertEquals(2, items.get(0).getAppCount());
        assertEquals("b", items.get(1).getName());
        assertEquals(1, items.get(1).getAppCount());
        assertNull(AppTagUtils.buildTagItems(apps(null, "")));
        assertNull(AppTagUtils.buildTagItems(new ArrayList<AppInfo>()));
    }

    @Test
    public void collectTagNamesIsDistinctAndSortedIgnoringCase() {
        // Sorting ignores case, so A and a both come before b, but distinctness does not ignore
        // case, so A and a both stay; b appears once although two apps carry it.
        assertEquals(asList("A", "a", "b"), AppTagUtils.collectTagNames(apps("b,A", null, "a", "b")));
        assertTrue(AppTagUtils.collectTagNames(apps(null, "")).isEmpty());
        // Only a null list gives null here.
        assertNull(AppTagUtils.collectTagNames(null));
    }

    @Test
    public void buildTagCountsLocksTagsThatEverySelectedAppCarries() {
        // Home sorts first, as the second case shows, so index 1 is work; it is on two of the
        // three apps and the tagless third app keeps it unlocked.
        ArrayList<TagInfo> tags = AppTagUtils.buildTagCounts(apps("work,home", "work", null));
        assertEquals(2, tags.size());
        assertFalse(tags.get(1).isLocked());
        // the test ignores case, so "Work" on one app and "work" on the other lock both
        tags = AppTagUtils.buildTagCounts(apps("Work,home", "work"));
        assertEquals("home", tags.get(0).getName());
        assertFalse(tags.get(0).isLocked());
        assertTrue(tags.get(1).isLocked());
        assertTrue(tags.get(2).isLocked());
        // An empty selection gives null.
        assertNull(AppTagUtils.buildTagCounts(new ArrayList<AppInfo>()));
    }
}
