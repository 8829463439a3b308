/*
 * Drives a RecyclerView of installed apps with multi-select, filtering, sorting and per-app
 * actions. allApps holds every app, while shownApps is the filtered and sorted slice that every
 * position indexes. Each filter rebuilds shownApps from allApps, so an earlier sort is lost.
 * Checking rows sets each AppInfo's checked flag, lazily starts a support ActionMode whose title
 * counts the selection, and tints the status bar. Bulk actions then act on the checked apps,
 * either opening a dialog targeted at the fragment or writing changes through AppManager. Missing
 * icons are fetched in a background task and copied back into matching rows.
 */
package com.zenvitia.quickly.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitia.quickly.AppListFragment;
import com.zenvitia.quickly.R;
import com.zenvitia.quickly.SelectionCallback;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.AppUtil;
import com.zenvitia.quickly.app.TagInfo;
import com.zenvitia.quickly.database.AppManager;
import com.zenvitia.quickly.dialog.AppOptionsDialog;
import com.zenvitia.quickly.dialog.AppTagDialogFragment;
import com.zenvitia.quickly.dialog.FavoriteDialog;
import com.zenvitia.quickly.notibar.AppTagUtils;
import com.zenvitia.quickly.notibar.ChosungMatcher;
import com.zenvitia.quickly.notibar.NotificationBarHelper;
import com.zenvitia.quickly.notibar.StatusBarTinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    private final String logTag = "AppAdapter_RB";
    private ArrayList<AppInfo> shownApps;
    /**
     * List passed to the constructor and kept by reference; removeUninstalled deletes entries from
     * it directly.
     */
    private ArrayList<AppInfo> allApps;
    private ActionBarActivity activity;
    /**
     * Obtained from AppManager.getInstance on first use by each method that writes, so it stays
     * null until then.
     */
    private AppManager database;
    private AppListFragment fragment;
    /**
     * Null whenever no selection mode is running. setItemSelected starts it; finishActionMode and
     * endSelection set it back to null.
     */
    private ActionMode actionMode;

    /**
     * Looks up the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public View appRow;
        public View checkboxContainer;
        public CheckBox checkBox;
        public ImageView iconView;
        public TextView nameText;
        public TextView tagsText;
        public View favoriteView;
        public ImageView favoriteStar1;
        public ImageView favoriteStar2;
        public ImageView favoriteStar3;
        public ImageView favoriteStar4;
        public ImageView favoriteStar5;

        public AppViewHolder(View v) {
            super(v);
            this.appRow = v.findViewById(R.id.listItemApp);
            this.checkboxContainer = v.findViewById(R.id.checkboxLinear);
            this.checkBox = (CheckBox) v.findViewById(R.id.appCheckBox);
            this.iconView = (ImageView) v.findViewById(R.id.appIcon);
            this.nameText = (TextView) v.findViewById(R.id.appDisplayName);
            this.tagsText = (TextView) v.findViewById(R.id.tagsText);
            this.favoriteView = v.findViewById(R.id.listItemFavorite);
            this.favoriteStar1 = (ImageView) v.findViewById(R.id.favoriteStar1);
            this.favoriteStar2 = (ImageView) v.findViewById(R.id.favoriteStar2);
            this.favoriteStar3 = (ImageView) v.findViewById(R.id.favoriteStar3);
            this.favoriteStar4 = (ImageView) v.findViewById(R.id.favoriteStar4);
            this.favoriteStar5 = (ImageView) v.findViewById(R.id.favoriteStar5);
        }

    }

    public AppAdapter(ActionBarActivity activity, ArrayList<AppInfo> apps, AppListFragment fragment) {
        Log.w(logTag, "AppAdapter");
        this.allApps = apps;
        // shownApps starts as a separate list holding all apps, so later filtering of it never
        // changes allApps.
        this.shownApps = new ArrayList<AppInfo>();
        this.shownApps.addAll(allApps);
        this.activity = activity;
        this.fragment = fragment;

    }

    /**
     * Level 0 hides the star row. Otherwise stars 2 to 5 are reset and the switch falls through
     * from the level down to star 1, so level 2 fills stars 2 and 1. A level above 5 shows the row
     * with no case taken.
     */
    private void updateStars(AppViewHolder holder, int level){
        if(level == 0){
            holder.favoriteView.setVisibility(View.GONE);
        } else{
            holder.favoriteView.setVisibility(View.VISIBLE);
            holder.favoriteStar2.setBackgroundResource(R.drawable.ic_action_not_important_black);
            holder.favoriteStar3.setBackgroundResource(R.drawable.ic_action_not_important_black);
            holder.favoriteStar4.setBackgroundResource(R.drawable.ic_action_not_important_black);
            holder.favoriteStar5.setBackgroundResource(R.drawable.ic_action_not_important_black);
            switch(level){
                case 5:
                    holder.favoriteStar5.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
                case 4:
                    holder.favoriteStar4.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
                case 3:
                    holder.favoriteStar3.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
                case 2:
                    holder.favoriteStar2.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
                case 1:
                    holder.favoriteStar1.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
            }
        }
    }

    @Override public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_app, parent, false);
        return new AppViewHolder(v);
    }

    /**
     * Counts checked apps but stops at the second one, so amount ends as 0, 1 or 2. Only with
     * exactly one checked app does the dialog receive it as its "app" argument; with none or
     * several it opens without arguments. Request code 100 routes the result to the fragment.
     */
    public void showEditDialog(){
        FavoriteDialog dialog = new FavoriteDialog();

        Bundle args = new Bundle();
        AppInfo appInfo = new AppInfo();
        int amount = 0;
        for(AppInfo checkApp : shownApps){
            if(checkApp.isChecked()){
                amount++;

                if(amount > 1){
                    appInfo = checkApp;
                    break;
                } else{
                    appInfo = checkApp;
                }
            }
        }

        if(amount == 1) {
            args.putSerializable("app", appInfo);
            dialog.setArguments(args);
        }

        dialog.setTargetFragment(fragment, 100);

        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * The selected string is a format pattern that receives the count. actionMode must already be
     * running when this is called.
     */
    public void updateActionTitle(int amount){
        String selected = activity.getString(R.string.selected);
        actionMode.setTitle(String.format(selected, amount));
    }

    /**
     * Each change recounts the checked apps over shownApps instead of keeping a running total.
     */
    public void setItemSelected(int position, boolean check){
        AppInfo appInfo = shownApps.get(position);
        appInfo.setChecked(check);

        // The first checked row starts selection mode; later calls reuse the same mode.
        if(this.actionMode == null){
            this.actionMode = activity.startSupportActionMode(new SelectionCallback(this));
        }

        int amount = countSelected();
        updateActionTitle(amount);

        // When the last app is unchecked, selection mode ends and the status bar goes back to the
        // color stored under pref_color, or the given default when that is unset.
        if(amount == 0){
            finishActionMode();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            String colorHex = sharedPref.getString("pref_color", "#FF3F9FE0");
            StatusBarTinter.setStatusBarColorByHex(activity, colorHex);
        } else {
            StatusBarTinter.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.bar_input_panel_bar_bg));
        }
    }

    /**
     * Hands the row position and its AppInfo to the options dialog, whose result goes to the
     * fragment under request code 100.
     */
    public void showAppDetail(View v, int position){
        AppInfo appInfo = shownApps.get(position);

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("app", appInfo);

        AppOptionsDialog dialog = new AppOptionsDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, 100);
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Every listener below captures this bind's position, so it indexes shownApps as it stood when
     * the row was bound.
     */
    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        // A recycled holder's old listener is dropped before its box takes this row's state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(shownApps.get(position).isChecked());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(buttonView.isChecked() && isChecked || !isChecked) {
                    setItemSelected(position, isChecked);
                }

            }
        });

        holder.checkboxContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the stored flag directly, then rebinds the row so the box shows it.
                // Rebinding detaches the box listener before setChecked, so setItemSelected is not
                // run a second time.
                boolean isChecked = !shownApps.get(position).isChecked();
                setItemSelected(position, isChecked);
                notifyItemChanged(position);

            }
        });

        holder.appRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtil.launchApp(activity, shownApps.get(position).getPackageName());
                // After the launch, the fragment's search view is collapsed.
                fragment.collapseSearch();

            }
        });

        holder.appRow.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showAppDetail(v, position);

                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        holder.iconView.setImageDrawable(shownApps.get(position).getIcon());

        holder.iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAppDetail(v, position);

            }
        });

        holder.nameText.setText(shownApps.get(position).getLabel());
        holder.tagsText.setText(shownApps.get(position).getTagName());

        // A missing icon starts a background load while the row shows a null drawable. A failed
        // load leaves the icon null, so the next bind tries again.
        if(shownApps.get(position).getIcon() == null) {
            IconLoadTask task = new IconLoadTask();
            task.execute(shownApps.get(position));
        }

        updateStars(holder, shownApps.get(position).getRating());

    }

    /**
     * Matches against the label with its spaces removed, then a space, then the tag string (or
     * nothing when there are no tags). An app is kept if ChosungMatcher accepts the query or the
     * text contains it ignoring case. For example, "myapp" finds the label "My App" through
     * "MyApp".
     */
    public void filterByName(String name){
        Log.w(logTag, "setFilter");
        shownApps = new ArrayList<AppInfo>();

        for(final AppInfo app : allApps){
            String nameTags = app.getLabel().replaceAll(" ", "") + " " + (app.getTagName() == null ? "" : app.getTagName());
            ChosungMatcher chosungMatcher = new ChosungMatcher(nameTags);

            if(chosungMatcher.matchesChosung(name)) {
                shownApps.add(app);
            } else if(nameTags.toLowerCase().contains(name.toLowerCase())){
                shownApps.add(app);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Each checked app gets a tag string built from the chosen tags, is unchecked and saved, and
     * then the whole list rebinds.
     */
    public void applyTags(ArrayList<TagInfo> tags){
        if(database == null) {
            database = AppManager.getInstance(activity);
        }

        for (AppInfo app : shownApps) {
            if(app.isChecked()) {
                app.setTagName(AppTagUtils.buildTagString(app, tags));
                app.setChecked(false);
                database.updateApp(app);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Sorts only shownApps, so the order lasts until the next filter call rebuilds the list.
     */
    public void sortApps(Comparator comparator){
        Collections.sort(shownApps, comparator);
        notifyDataSetChanged();
    }

    /**
     * Sends tag counts for the checked apps and tag names from all of allApps, not just the shown
     * ones. Request code 104 marks this result for the fragment.
     */
    public void showTagDialog() {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

        for(AppInfo app : shownApps){
            if(app.isChecked()){
                apps.add(app);
            }
        }

        Bundle args = new Bundle();
        args.putSerializable("tagArr", AppTagUtils.buildTagCounts(apps));
        args.putSerializable("allTags", AppTagUtils.collectTagNames(allApps));

        AppTagDialogFragment dialog = new AppTagDialogFragment();
        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, 104);
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Writes the rating to each checked app, unchecks it and saves it to the database.
     */
    public void setFavoriteLevel(int rating) {
        if(database == null) {
            database = AppManager.getInstance(activity);
        }

        for (AppInfo app : shownApps) {
            if(app.isChecked()) {
                app.setRating(rating);
                app.setChecked(false);
                database.updateApp(app);
            }
        }
    }

    /**
     * doInBackground loads the icon off the UI thread. onPostExecute then copies it, on the UI
     * thread, into every shown app with the same package name.
     */
    private class IconLoadTask extends AsyncTask<AppInfo, Void, AppInfo> {
        /**
         * Set on the background thread in loadIcon and read afterwards in applyIcon.
         */
        private String packageName;

        protected AppInfo loadIcon(AppInfo... apps) {
            packageName = apps[0].getPackageName();
            Drawable icon = null;

            try {
                icon = AppUtil.getAppIcon(activity, packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // the icon stays null when the package is gone
            }

            // The result, null or not, is stored on the passed AppInfo itself.
            apps[0].setIcon(icon);

            return apps[0];
        }

        protected void applyIcon(AppInfo app) {
            int count = getItemCount();

            // A null icon leaves the rows unchanged. Matching by package name reaches every shown
            // entry for that package, and notifyDataSetChanged runs once per match.
            if (app.getIcon() != null) {
                for (int i = 0; i < count; i++) {
                    if(getApp(i).getPackageName().equals(packageName)){
                        getApp(i).setIcon(app.getIcon());

                        notifyDataSetChanged();
                    }
                }

            }
        }

        protected AppInfo doInBackground(AppInfo... apps) {
            return loadIcon(apps);
        }

        protected void onPostExecute(AppInfo app) {
            applyIcon(app);

        }

    }


    /**
     * Both the stored tag string and the wanted tag are wrapped in commas, so only whole
     * comma-separated tags match, ignoring case. Tag "work" matches "home,work" as ",home,work,"
     * but not "workout".
     */
    public void filterByTag(String tag){
        Log.w(logTag, "setTagFilter");
        shownApps = new ArrayList<AppInfo>();

        for(final AppInfo app : allApps){
            String nameTags = "," + app.getTagName() + ",";
            String findTag = "," + tag + ",";

            if(nameTags != null && nameTags.toLowerCase().contains(findTag.toLowerCase())) {
                shownApps.add(app);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only the first checked app is uninstalled. The system delete screen reports to the fragment
     * under request code 103.
     */
    public void uninstallSelected(){
        AppInfo selected = null;

        for(AppInfo selectFor : shownApps){
            if(selectFor.isChecked()){
                selected = selectFor;
                break;
            }
        }

        if(selected != null) {
            Uri packageUri = Uri.fromParts("package", selected.getPackageName(), null);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            fragment.startActivityForResult(uninstallIntent, 103);
        }
    }

    /**
     * Flips the sort index between 0 and 1, with any non-zero value going to 0. It then saves the
     * app and refreshes the notification bar from the shown apps.
     */
    public void toggleFavorite(int position){
        if(database == null) {
            database = AppManager.getInstance(activity);
        }

        AppInfo appInfo = shownApps.get(position);

        if(appInfo.getSortIndex() == 0){
            appInfo.setSortIndex(1);
        } else {
            appInfo.setSortIndex(0);
        }

        database.updateApp(appInfo);
        NotificationBarHelper.updateNotiBar(activity, shownApps);
    }

    public AppInfo getApp(int position){
        return shownApps.get(position);
    }

    /**
     * Clears every check and forgets actionMode without calling finish on it, unlike
     * finishActionMode.
     */
    public void endSelection(){
        deselectAll();
        actionMode = null;
    }

    /**
     * Only rows whose flag changes are rebound, each by its index in shownApps.
     */
    public void deselectAll(){
        int i = 0;
        for(AppInfo selectFor : shownApps){
            if(selectFor.isChecked()){
                selectFor.setChecked(false);
                notifyItemChanged(i);
            }

            i++;
        }
    }

    /**
     * Compares the stored apps with the launchable packages and deletes at most one stored app
     * that is no longer installed, then drops it from both lists. The selection that remains
     * decides whether the fragment needs a refresh and whether selection mode stays open.
     */
    public void removeUninstalled(){
        String removedPackage = "";

        if(database == null) {
            database = AppManager.getInstance(activity);
        }

        ArrayList<AppInfo> dbApps = database.queryAppList("");
        ArrayList<String> appPackages = AppUtil.getLaunchablePackages(activity);
        if (appPackages == null) {
            // the packages could not be listed, so no stored app is taken for uninstalled
            dbApps.clear();
        }

        // drop the first stored app that is no longer installed
        for (AppInfo checkDbApp : dbApps){
            boolean exists = false;

            for (String appPackage : appPackages){
                if(checkDbApp.getPackageName().equals(appPackage)) {
                    exists = true;
                    break;
                }
            }

            if(!exists){
                database.removeApp(checkDbApp.getRowId());
                removedPackage = checkDbApp.getPackageName();

                break;
            }
        }

        // The loop unchecks each checked app it passes. If nothing was removed, it stops after the
        // first checked one. Otherwise it stops at the app whose package was removed, and that app
        // is taken out of shownApps and allApps.
        AppInfo toRemove = new AppInfo();

        for(AppInfo removeFor : shownApps){
            if(removeFor.isChecked()){
                removeFor.setChecked(false);

                if(removedPackage == null || "".equals(removedPackage)){
                    break;
                }
            }

            if(removeFor.getPackageName().equals(removedPackage)){
                toRemove = removeFor;
                break;
            }
        }

        if(toRemove != null){
            shownApps.remove(toRemove);
            allApps.remove(toRemove);
            notifyDataSetChanged();
        }

        // With selections left, the fragment is told to refresh and the title is updated; with
        // none, selection mode ends.
        int amount = countSelected();

        if(amount == 0){
            fragment.setNeedsRefresh(false);
            finishActionMode();
        } else {
            fragment.setNeedsRefresh(true);
            updateActionTitle(amount);
        }

    }

    /**
     * Does nothing when no mode is running, so callers need not check first.
     */
    public void finishActionMode(){
        if(actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public int countSelected(){
        int amount = 0;
        for(AppInfo countFor : shownApps){
            if(countFor.isChecked()){
                amount++;
            }
        }

        return amount;
    }

    /**
     * Rebuilds shownApps as a fresh copy of allApps, which also drops any sort order.
     */
    public void clearFilter(){
        Log.w(logTag, "flushFilter");
        shownApps = new ArrayList<AppInfo>();
        shownApps.addAll(allApps);

        notifyDataSetChanged();
    }

    /**
     * Keeps only apps whose tag string is null or empty.
     */
    public void filterUntagged(){
        shownApps = new ArrayList<AppInfo>();

        for(AppInfo app : allApps) {
            String nameTags = app.getTagName();

            if(nameTags == null || "".equals(nameTags)){
                shownApps.add(app);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shownApps.size();
    }

}
