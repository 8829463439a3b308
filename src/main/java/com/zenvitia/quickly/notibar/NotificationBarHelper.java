/*
 * Manages the app's persistent notification-bar shortcut row: a list of at most eight items,
 * stored in PrefStore as one string joined by a fixed separator. Each item is one of five special
 * identifiers built from the app's package name, a tag name, or an app package. getNotiBarItems
 * reads and revalidates the stored list, and toggleNotiBarItem and saveNotiBarItems change and
 * persist it. Every save reposts the notification through showNotiBar, which lays the items into
 * eight RemoteViews slots via buildNotiViews and bindNotiItem. The NotificationManager lives in a
 * static field that getNotificationManager must fill before use.
 */
package com.zenvitia.quickly.notibar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvitia.quickly.MainActivity;
import com.zenvitia.quickly.R;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.AppUtil;
import com.zenvitia.quickly.database.AppManager;
import com.zenvitia.quickly.settings.SettingNotiActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationBarHelper {

    /**
     * Filled lazily by getNotificationManager from the first Context passed in, then reused for
     * every later call.
     */
    private static NotificationManager notificationManager = null;

    /**
     * Returns the stored items that are still valid, in stored order, without repeats and capped
     * at eight. An item is valid when it is a special identifier, an exact tag name from tagNames,
     * or an exact package from pkgNames; anything else is dropped silently.
     */
    public static ArrayList<String> filterNotiBarItems(Context context, ArrayList<String> tagNames, ArrayList<String> pkgNames) {
        PrefStore store = new PrefStore(context);
        // Items are stored as a single string joined by a separator
        String prefValue = store.getString("prefSettingNotificationBar", context.getPackageName() + "\u2199\u2667\u2199\u2196" + context.getPackageName() + "notification_setting_noti_action");
        // The non-short-circuit | still runs "".equals(null), which is false, so a null value
        // reaches the fallback without error; the fallback is the own package alone.
        if (prefValue == null | "".equals(prefValue)) {
            prefValue = context.getPackageName();
        }

        String[] arrayPref = prefValue.split("\u2199\u2667\u2199\u2196");

        ArrayList<String> filterItems = new ArrayList<>();

        boolean isValidItem = false;

        for (String itemValue : arrayPref) {
            // Only items that DisplayUtil.isAbsentFrom reports as not yet kept are examined, so
            // repeats of an earlier item are skipped.
            if (DisplayUtil.isAbsentFrom(itemValue, filterItems)){

                isValidItem = isSpecialNotiAction(context, itemValue);

                if(!isValidItem) {
                    for (String tag : tagNames) {
                        if (tag.equals(itemValue)) {
                            isValidItem = true;
                            break;
                        }
                    }
                }
                if(!isValidItem) {
                    for (String pkg : pkgNames) {
                        if (pkg.equals(itemValue)) {
                            isValidItem = true;
                            break;
                        }
                    }
                }

                if (isValidItem) {
                    filterItems.add(itemValue);
                    // Reset so that the next item starts out unvalidated.
                    isValidItem = false;
                }
            }

            /**
             * 허용할 수 있는 Notification Item의 개수
             */
            int MAX_SIZE = 8;
            // Checked after every stored item, so once eight are kept the rest of the stored
            // string is ignored; eight matches the slot count in bindNotiItem.
            if (filterItems.size() >= MAX_SIZE) {
                break;
            }
        }

        return filterItems;

    }


    /**
     * Adds the app's package to the bar when it is absent and removes it when present, then
     * persists and reposts through saveNotiBarItems. Both branches work on the filtered list, so
     * invalid stored entries are also dropped from storage.
     */
    public static void toggleNotiBarItem(final Activity activity, final AppInfo appInfo){

        ArrayList<String> notiBarItems = NotificationBarHelper.getNotiBarItems(activity);

        if(DisplayUtil.isAbsentFrom(appInfo.getPackageName(), notiBarItems)){
            // With all eight slots used, nothing is added; the dialog's negative button only
            // dismisses it, and the positive one opens SettingNotiActivity.
            if(notiBarItems.size() >= 8){
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getResources().getString(R.string.alert_notibar_setting_title))
                        .setMessage(activity.getResources().getString(R.string.alert_notibar_setting_message))
                        .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(activity.getResources().getString(R.string.alert_notibar_setting_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, SettingNotiActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                activity.startActivity(intent);
                            }
                        })
                        .create();
                alertDialog.show();
            } else {

                // A false hint flag is set back to true in the default SharedPreferences, which is
                // a separate store from PrefStore's file.
                if(!NotificationBarHelper.shouldShowSettingHint(activity)){
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("pref_notibar_setting_noti", true);
                    editor.commit();
                }

                notiBarItems.add(appInfo.getPackageName());

                NotificationBarHelper.saveNotiBarItems(activity, notiBarItems);
            }
        } else {

            // filterNotiBarItems has already removed duplicates, so removing the first equal entry
            // clears the package completely.
            notiBarItems.remove(appInfo.getPackageName());

            NotificationBarHelper.saveNotiBarItems(activity, notiBarItems);
        }
    }

    public static void cancelNotification(Context context, int notiId){
        // Must run first because the static manager may still be null; passing id 2 removes the
        // bar that showNotiBar posts.
        getNotificationManager(context);

        notificationManager.cancel(notiId);

    }

    /**
     * Fills slot 0 with the app's notification icon and the empty-state text, and both open
     * MainActivity with the settings action (direct_start_type 5).
     */
    private static void bindEmptyNotiView(Context context, RemoteViews remoteViews){
        remoteViews.setImageViewBitmap(R.id.imageView_ic_0, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher_noti_36dp));

        Intent startAppIntent = NotificationBarHelper.createNotiIntent(context, "notification_setting_noti_action");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(startAppIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.imageView_ic_0, resultPendingIntent);

        remoteViews.setTextViewText(R.id.textView_empty, context.getResources().getString(R.string.setting_noti_empty));

        // Before Lollipop the text is set to white explicitly; later versions keep the layout's
        // colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setTextColor(R.id.textView_empty, context.getResources().getColor(R.color.white));
        }

        startAppIntent = NotificationBarHelper.createNotiIntent(context, "notification_setting_noti_action");

        // The builder still holds the first intent, so this second pending intent launches a stack
        // of both.
        stackBuilder.addNextIntent(startAppIntent);
        resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.textView_empty, resultPendingIntent);


    }

    /**
     * Posts or replaces the ongoing notification under the fixed id 2, so every call updates the
     * one bar instead of adding another.
     */
    public static void showNotiBar(final Context context, ArrayList<String> notiBarItems){
        getNotificationManager(context);

        final RemoteViews remoteViews = NotificationBarHelper.buildNotiViews(context, notiBarItems);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_status_bar_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MIN)
                .setContent(remoteViews);

        Notification notification = builder.build();
        notification.contentView = remoteViews;
        // A fixed, very small when value is used on every post, independent of the current time.
        notification.when = Long.MIN_VALUE + 1;

        notificationManager.notify(2, notification);

    }

    public static void updateNotiBar(final Context context, List<AppInfo> appInfoList){
        // Rebuilds the bar from the stored items after they are revalidated.
        showNotiBar(context, getNotiBarItems(context));
    }

    /**
     * Reads the hint flag from the default SharedPreferences and treats a missing value as true.
     */
    public static boolean shouldShowSettingHint(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getBoolean("pref_notibar_setting_noti", true);
    }

    /**
     * Binds one item into slot i, which ranges from 0 to 7; any other i leaves both view ids at 0.
     * A special identifier, a tag entry, or the empty string (meaning the app in appInfo) selects
     * the branch. The slot's image is made visible, its click is set, and the result is always
     * true.
     */
    private static boolean bindNotiItem(Context context, RemoteViews remoteViews, int i, String item, AppInfo appInfo){
        Intent startAppIntent = new Intent();

        int imageViewId = 0;
        int textViewId = 0;

        switch (i) {
            case 0:
                imageViewId = R.id.imageView_ic_0;
                textViewId = R.id.textView_ic_0;
                break;
            case 1:
                imageViewId = R.id.imageView_ic_1;
                textViewId = R.id.textView_ic_1;
                break;
            case 2:
                imageViewId = R.id.imageView_ic_2;
                textViewId = R.id.textView_ic_2;
                break;
            case 3:
                imageViewId = R.id.imageView_ic_3;
                textViewId = R.id.textView_ic_3;
                break;
            case 4:
                imageViewId = R.id.imageView_ic_4;
                textViewId = R.id.textView_ic_4;
                break;
            case 5:
                imageViewId = R.id.imageView_ic_5;
                textViewId = R.id.textView_ic_5;
                break;
            case 6:
                imageViewId = R.id.imageView_ic_6;
                textViewId = R.id.textView_ic_6;
                break;
            case 7:
                imageViewId = R.id.imageView_ic_7;
                textViewId = R.id.textView_ic_7;
                break;

        }

        if(item.equals((context.getPackageName()))){
            remoteViews.setImageViewBitmap(imageViewId, BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher));

            startAppIntent = NotificationBarHelper.createNotiIntent(context, "notification_app_start_action");
        } else if(item.equals((context.getPackageName()+"notification_search_action"))){
            remoteViews.setImageViewBitmap(imageViewId, BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_noti_search_34dp));

            startAppIntent = NotificationBarHelper.createNotiIntent(context, "notification_search_action");
        } else if(item.equals((context.getPackageName()+"notification_tag_action"))){
            remoteViews.setImageViewBitmap(imageViewId, BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_noti_tag_34dp));

            startAppIntent = NotificationBarHelper.createNotiIntent(context, "notification_tag_action");
        } else if(item.equals((context.getPackageName()+"notification_setting_noti_action"))){
            remoteViews.setImageViewBitmap(imageViewId, BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_noti_setting_34dp));

            startAppIntent = NotificationBarHelper.createNotiIntent(context, "notification_setting_noti_action");
        } else if(item.equals((context.getPackageName()+"notification_no_tag_action"))){
            remoteViews.setImageViewBitmap(imageViewId, BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_setting_noti_tag_blue));

            remoteViews.setTextViewText(textViewId, context.getResources().getString(R.string.no_tag));

            // Appending the item makes each tag's intent differ under Intent.filterEquals, so with
            // request code 0 their PendingIntents stay separate instead of replacing one another.
            startAppIntent = NotificationBarHelper.createNotiIntent(context, "notification_specific_tag_action");
            startAppIntent.setAction(startAppIntent.getAction()+item);

            startAppIntent.putExtra("direct_start_app_tag_name", context.getPackageName()+"notification_no_tag_action");
        }else if(!"".equals(item)) {
            // The label is the text before the tag separator; an item without the separator, such
            // as a plain tag name, is shown whole.
            String tagName = item.split("\u2199\u25c6\u2663\u2196")[0];
            remoteViews.setTextViewText(textViewId, tagName);
            remoteViews.setImageViewBitmap(imageViewId, BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_setting_noti_tag_blue));

            startAppIntent = NotificationBarHelper.createNotiIntent(context, "notification_specific_tag_action");
            startAppIntent.setAction(startAppIntent.getAction()+item);

            startAppIntent.putExtra("direct_start_app_tag_name", item);
        } else {
            // The icon is loaded here only when appInfo has no cached icon; otherwise no bitmap is
            // set on this slot. Any failure, including a drawable that is not a BitmapDrawable, is
            // swallowed and leaves the slot's image as laid out.
            if(appInfo.getIcon() == null){
                try {
                    BitmapDrawable drawable = (BitmapDrawable) AppUtil.getAppIcon(
                            context, appInfo.getPackageName());
                    remoteViews.setImageViewBitmap(imageViewId, drawable.getBitmap());
                } catch (Exception e) {

                }
            }
            startAppIntent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
            // A package-specific action keeps each app's PendingIntent distinct, as for tags.
            startAppIntent.setAction(context.getPackageName()+"://notification_app_start_action."+appInfo.getPackageName());
            startAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addNextIntent(startAppIntent);

        // FLAG_UPDATE_CURRENT makes a repost refresh the extras of an existing matching pending
        // intent rather than keep stale ones.
        PendingIntent startAppPI = PendingIntent.getActivity(
                context,
                0,
                startAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        remoteViews.setOnClickPendingIntent(imageViewId, startAppPI);
        remoteViews.setViewVisibility(imageViewId, View.VISIBLE);

        return true;
    }

    public static boolean isSpecialNotiAction(Context context, String notiItem){
        // True only for an exact match with the app's own package or that package followed by one
        // of four fixed suffixes; every other item is a tag or an app.
        return notiItem.equals(context.getPackageName()) ||
                notiItem.equals(context.getPackageName()+"notification_search_action") ||
                notiItem.equals(context.getPackageName()+"notification_tag_action") ||
                notiItem.equals(context.getPackageName()+"notification_no_tag_action") ||
                notiItem.equals(context.getPackageName()+"notification_setting_noti_action");
    }

    /**
     * Targets MainActivity with an action made of the package, ":/" and the type. It sets
     * direct_start_type to 1 for app start, 2 for search, 3 for tag, 4 for a specific tag and 5
     * for settings; any other type adds no extra.
     */
    public static Intent createNotiIntent(Context context, String type){
        Intent startAppIntent = new Intent(
                context,
                MainActivity.class);

        startAppIntent.setAction(context.getPackageName()+":/"+type);

        startAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (type.equals("notification_search_action")) {
            startAppIntent.putExtra("direct_start_type", 2);
        } else if (type.equals("notification_tag_action")) {
            startAppIntent.putExtra("direct_start_type", 3);
        } else if (type.equals("notification_specific_tag_action")) {
            startAppIntent.putExtra("direct_start_type", 4);
        } else if (type.equals("notification_setting_noti_action")) {
            startAppIntent.putExtra("direct_start_type", 5);
        } else if (type.equals("notification_app_start_action")) {
            startAppIntent.putExtra("direct_start_type", 1);
        }
        return startAppIntent;
    }

    /**
     * An empty list shows the settings hint. Apps and tags are queried from AppManager on every
     * call.
     */
    public static RemoteViews buildNotiViews(Context context, ArrayList<String> notiBarItems){
        ArrayList<AppInfo> appInfoList = AppManager.getInstance(context).queryAppList("app_name asc");
        ArrayList<String> tagNames = AppTagUtils.collectTagNames(appInfoList);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notibar_setting_noti);

        // Every label is cleared and slots 1 to 7 are hidden because slots become visible only as
        // items bind to them; slot 0 is left as the layout sets it.
        remoteViews.setTextViewText(R.id.textView_ic_0, "");
        remoteViews.setTextViewText(R.id.textView_ic_1, "");
        remoteViews.setTextViewText(R.id.textView_ic_2, "");
        remoteViews.setTextViewText(R.id.textView_ic_3, "");
        remoteViews.setTextViewText(R.id.textView_ic_4, "");
        remoteViews.setTextViewText(R.id.textView_ic_5, "");
        remoteViews.setTextViewText(R.id.textView_ic_6, "");
        remoteViews.setTextViewText(R.id.textView_ic_7, "");

        remoteViews.setTextViewText(R.id.textView_empty, "");

        remoteViews.setViewVisibility(R.id.imageView_ic_1, View.GONE);
        remoteViews.setViewVisibility(R.id.imageView_ic_2, View.GONE);
        remoteViews.setViewVisibility(R.id.imageView_ic_3, View.GONE);
        remoteViews.setViewVisibility(R.id.imageView_ic_4, View.GONE);
        remoteViews.setViewVisibility(R.id.imageView_ic_5, View.GONE);
        remoteViews.setViewVisibility(R.id.imageView_ic_6, View.GONE);
        remoteViews.setViewVisibility(R.id.imageView_ic_7, View.GONE);

        // An empty list, or one holding only the app's own package, shows the settings hint
        // instead.
        if(notiBarItems.isEmpty() || notiBarItems.get(0).equals(context.getPackageName()) && notiBarItems.size() == 1){
            remoteViews.setViewVisibility(R.id.textView_empty, View.VISIBLE);
            bindEmptyNotiView(context, remoteViews);
        } else {

            remoteViews.setViewVisibility(R.id.textView_empty, View.GONE);

            // Slots are assigned one after another, so items that match nothing leave no gap; for
            // example, items search, unknown and tag "work" fill slots 0 and 1.
            int validItemCounter = 0;

            for (String item : notiBarItems) {

                boolean specialNoti = NotificationBarHelper.isSpecialNotiAction(context, item);

                if(specialNoti){

                    bindNotiItem(context, remoteViews, validItemCounter, item, null);

                    validItemCounter++;

                    continue;

                }

                boolean bindSuccess = false;

                // A tag item matches either exactly or by containing the tag name followed by the
                // tag separator, and the first matching tag wins.
                for (String tag : tagNames) {

                    if (item.equals(tag)
                            || item.contains(tag + "\u2199\u25c6\u2663\u2196")
                            ) {

                        bindSuccess = bindNotiItem(context, remoteViews, validItemCounter, item, null);

                        validItemCounter++;
                        break;
                    }
                }

                if (!bindSuccess) {

                    // App items are matched against the AppManager list, not against the
                    // launchable packages used when filtering.
                    for (AppInfo appInfo : appInfoList) {

                        if (item.equals(appInfo.getPackageName())) {
                            bindSuccess = bindNotiItem(context, remoteViews, validItemCounter, "", appInfo);

                            validItemCounter++;

                            break;
                        }
                    }
                }
            }
        }
        return remoteViews;
    }

    public static ArrayList<String> getNotiBarItems(Context context){
        // Gathers the launchable packages and tag names fresh on every call, so stored items for
        // removed apps or tags are dropped from the result.
        ArrayList<String> pkgNames = AppUtil.getLaunchablePackages(context);
        ArrayList<AppInfo> appInfoList = AppManager.getInstance(context).queryAppList("app_name asc");
        ArrayList<String> tagNames = AppTagUtils.collectTagNames(appInfoList);

        // When the packages can't be listed, no stored app is shown on this read.
        return NotificationBarHelper.filterNotiBarItems(context, tagNames,
                pkgNames == null ? new ArrayList<String>() : pkgNames);
    }

    public static NotificationManager getNotificationManager(Context context){
        if(notificationManager == null){
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * Joins items with the bar separator, writes them to PrefStore, then reposts the bar. The join
     * tests the text built so far, so leading empty items add nothing; an empty list stores an
     * empty string, which filterNotiBarItems reads back as the own package alone.
     */
    public static void saveNotiBarItems(Context context, ArrayList<String> notiBarItems){
        String finalNotificationBarSetting = "";

        for(String item : notiBarItems){
            if(!"".equals(finalNotificationBarSetting)) {
                finalNotificationBarSetting += "\u2199\u2667\u2199\u2196" + item;
            } else {
                finalNotificationBarSetting = item;
            }
        }

        PrefStore prefStore = new PrefStore(context);
        prefStore.putString("prefSettingNotificationBar", finalNotificationBarSetting);

        showNotiBar(context, notiBarItems);
    }
}
