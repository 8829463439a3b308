/*
 * Derives tag data from apps whose tags are kept as one comma-joined string per app.
 * buildTagString merges one app's own tags with a catalogue of TagInfo flags, dropping hidden
 * names and appending pinned ones. buildTagItems and collectTagNames both pool every app's tag
 * string, split it on commas and deduplicate by exact equality. The first counts occurrences in
 * first-seen order, and the second sorts the names. buildTagCounts builds on collectTagNames and
 * marks a name locked when every app's normalized tag string contains it.
 */
package com.zenvitia.quickly.notibar;

import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.TagInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppTagUtils {

    /**
     * Returns the app's tags, comma-joined, after applying the catalogue; it returns an empty
     * string when either argument is null. For example, app tags "work,game" with a hidden "game"
     * and a pinned "fav" give "work,fav".
     */
    public static String buildTagString(AppInfo appInfo, ArrayList<TagInfo> allTagList){
        String tagString = "";

        if(appInfo != null && allTagList != null) {
            ArrayList<String> tagList = new ArrayList<>();

            String currentTagFullName = appInfo.getTagName();
            String currentTagFullNameCs = DisplayUtil.normalize(currentTagFullName);
            //Create TagList with value
            if (currentTagFullName != null && !"".equals(currentTagFullName)) {
                // Inner empty pieces, such as the middle of "a,,b", stay in the list, while
                // String.split drops trailing ones.
                String[] tagFullNameList = currentTagFullName.split(",");
                for (String tagStr : tagFullNameList) {
                    tagList.add(tagStr);
                }
            }
            for(TagInfo tagInfo : allTagList){

                String cTagName = tagInfo.getName();

                if(tagInfo.isHidden() ){
                    // remove(Object) takes out only the first equal entry, so a name repeated in
                    // the app's string keeps its later copies.
                    tagList.remove(cTagName);
                } else if(tagInfo.isPinned()
                        && !currentTagFullNameCs.contains(DisplayUtil.normalize(cTagName))
                       ){
                    // The pinned test is a substring check on the whole normalized tag string, not
                    // a per-name match, so a pinned name found inside any of the app's tags counts
                    // as present and is not appended.
                    tagList.add(cTagName);
                }
            }

            // An empty first item leaves tagString empty, so the next item is joined without a
            // leading comma.
            for(String tagItem : tagList){
                if(tagString.length() == 0){
                    tagString += tagItem;
                } else {
                    tagString += "," + tagItem;
                }
            }
        }

        return tagString;
    }

    /**
     * Returns null for a null or empty list, and also when no app has a tag. Each tag name gets
     * one entry with its count; for example, apps tagged "a,b" and "a" give a(2), b(1).
     */
    public static ArrayList<TagInfo> buildTagItems(ArrayList<AppInfo> appList)
    {
        ArrayList<TagInfo> tagList = null;
        if (appList == null || appList.size() == 0) {
            return tagList;
        }

        tagList = new ArrayList<>();

        String allTags = "";
        for (AppInfo app : appList) {
            // Each non-empty tag string is appended after a comma, so allTags starts with a comma
            // that substring(1) strips below; for example, "a,b" and "a" give ",a,b,a".
            allTags = "".equals(app.getTagName()) || app.getTagName() == null ? allTags : allTags + "," + app.getTagName();
        }

        if (allTags == null || allTags.length() == 0) {
            return null;
        }

        String sourceString = allTags.substring(1);
        if ("".equals(sourceString))
            return tagList;

        String[] arraytagSource = sourceString.split(",");
        List<String> arrayList = Arrays.asList(arraytagSource);

        for (int i = 0; i < arrayList.size(); i++) {
            // Skips any name whose first occurrence lies earlier, so each distinct name is counted
            // once, at its first position; the nested scan makes this quadratic in the number of
            // pieces.
            if (arrayList.indexOf(arrayList.get(i)) != i) continue;
            int count = 0;
            for (int j = 0; j < arrayList.size(); j++) {
                if (arrayList.get(i).equals(arrayList.get(j))) {
                    count++;
                }
            }
            TagInfo tag = new TagInfo();
            tag.setName(arrayList.get(i));
            tag.setAppCount(count);
            tagList.add(tag);
        }

        return tagList;
    }

    /**
     * Collects the distinct tag names of the given apps, sorted case-insensitively
     *
     * @param list ArrayList<AppInfo> list
     * @return ArrayList<String>, or null when the list is null or empty
     */
    public static ArrayList<String> collectTagNames(ArrayList<AppInfo> list)
    {
        ArrayList<String> tagNames = null;

        if (list == null || list.size() == 0)
            return tagNames;

        String tagNameList = "";
        for (AppInfo app : list) {
            // The join puts a comma only between strings, so unlike buildTagItems there is no
            // leading comma to strip.
            tagNameList = (app.getTagName()==null || "".equals(app.getTagName())) ? tagNameList :
                    (tagNameList.length()==0) ? app.getTagName() : tagNameList + "," + app.getTagName();
        }

        // From here the result is never null: apps with no tags at all give an empty list.
        tagNames = new ArrayList<>();
        if (tagNameList == null || "".equals(tagNameList))
            return tagNames;

        String[] sourceStr = tagNameList.split(",");
        // Linear search keeps the first copy of each exactly equal name, so "Game" and "game" both
        // stay.
        for (String name : sourceStr) {
            boolean isExist = false;
            for (String existedName : tagNames) {
                if (name.equals(existedName)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                tagNames.add(name);
            }
        }
        // Collections.sort is stable, so names equal when case is ignored keep their first-seen
        // order; for example, pieces "b,A,a" sort to A, a, b.
        Collections.sort(tagNames, String.CASE_INSENSITIVE_ORDER);

        return tagNames;
    }

    /**
     * Builds a TagInfo for each tag name, locked when every app carries the tag
     *
     * @param list ArrayList<AppInfo> list
     * @return ArrayList<TagInfo>
     */
    public static ArrayList<TagInfo> buildTagCounts(ArrayList<AppInfo> list)
    {
        ArrayList<TagInfo> tags = null;

        if (list == null || list.size() == 0)
            return tags;

        // The list is non-empty here, so collectTagNames returns a list, possibly an empty one.
        ArrayList<String> tagNames = collectTagNames(list);

        tags = new ArrayList<>();
        for (String tagName : tagNames) {
            TagInfo tagInfo = new TagInfo();

            tagInfo.setName(tagName);
            tagInfo.setHidden(false);
            tagInfo.setPinned(false);

            boolean isRemovable = true;

            // The scan stops at the first app whose normalized tag string lacks the name as a
            // substring. For example, apps "a,b" and "a" lock "a" but not "b".
            for(AppInfo app : list) {
                String appTag = app.getTagName();

                appTag = DisplayUtil.normalize(appTag);
                if (!appTag.contains(DisplayUtil.normalize(tagName))) {
                    isRemovable = false;
                    break;
                }
            }

            if (isRemovable) {
                tagInfo.setLocked(true);
            } else {
                tagInfo.setLocked(false);
            }
            tags.add(tagInfo);
        }

        return tags;
    }

}
