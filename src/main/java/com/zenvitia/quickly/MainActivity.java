/*
 * Syncs the launchable apps into the database, then hosts an AppListFragment beside a drawer of
 * tag rows that filters it. A drawer tap or a direct-start intent goes through showTag, which
 * records currentTag, narrows the fragment's list, re-sorts it, sets the title and closes the
 * drawer. onResume runs any direct-start request carried by the current intent and then clears its
 * type. The type stays cleared because onNewIntent swaps in each newer intent.
 */
package com.zenvitia.quickly;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvitia.quickly.adapter.DrawerTagAdapter;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.AppUtil;
import com.zenvitia.quickly.app.TagInfo;
import com.zenvitia.quickly.billing.InAppBillingUtil;
import com.zenvitia.quickly.database.AppManager;
import com.zenvitia.quickly.notibar.AppTagUtils;
import com.zenvitia.quickly.notibar.NotificationBarHelper;
import com.zenvitia.quickly.notibar.StatusBarTinter;
import com.zenvitia.quickly.settings.SettingNotiActivity;
import com.zenvitia.quickly.settings.SettingsActivity;

import java.util.ArrayList;

/**
 * The start: syncs the launchable apps into the database and shows AppListFragment beside a
 * drawer of tags. The current tag is "ALL", "NOTAG" or a tag name, as AppListFragment expects.
 */
public class MainActivity extends ActionBarActivity {
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private AppListFragment fragment;
	/**
	 * Starts as "ALL" because the fragment first shows every app; getCurrentTag hands the value to
	 * other code.
	 */
	private String currentTag = "ALL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Runs before the drawer and the list are built, so both read a database that already
		// holds the installed apps.
		AppUtil.syncApps(this);
		InAppBillingUtil.init(this);
		if (NotificationBarHelper.shouldShowSettingHint(this)) {
			NotificationBarHelper.showNotiBar(this, NotificationBarHelper.getNotiBarItems(this));
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first row is all apps and the last row is the untagged apps.
				TagInfo tag = (TagInfo) parent.getItemAtPosition(position);
				// Rows come from refreshDrawer as [all, tags..., no tag]. With no tags the list is
				// [all, no tag], so position 1 equals getCount() - 1 and opens the untagged view.
				if (position == 0) {
					showTag("ALL", getString(R.string.app_name));
				} else if (position == parent.getCount() - 1) {
					showTag("NOTAG", tag.getName());
				} else {
					showTag(tag.getName(), tag.getName());
				}
			}
		});
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				refreshDrawer();
			}
		});
		// Fills the drawer once at start; the listener above rebuilds it on each opening, so
		// counts follow tag edits made in the list.
		refreshDrawer();

		// After recreation the fragment manager restores the fragment itself, so a second replace
		// would add a duplicate; the old one is looked up instead.
		if (savedInstanceState == null) {
			fragment = AppListFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		} else {
			fragment = (AppListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	/**
	 * Rows: all apps, each tag with its app count, then the apps with no tag.
	 */
	private void refreshDrawer() {
		// The same list feeds all three counts: its size is the all-apps row.
		ArrayList<AppInfo> apps = AppManager.getInstance(this).queryAppList("");
		ArrayList<TagInfo> rows = new ArrayList<TagInfo>();
		ArrayList<TagInfo> tags = AppTagUtils.buildTagItems(apps);
		int untagged = 0;
		for (AppInfo app : apps) {
			// A null tag and an empty tag both count as untagged. For Mail "work", Notes "work"
			// and Talk "", the rows are: all apps 3, then the rows from buildTagItems, then no tag
			// 1.
			if (app.getTagName() == null || "".equals(app.getTagName())) {
				untagged++;
			}
		}
		rows.add(newRow(getString(R.string.all_apps), apps.size()));
		// A null result from buildTagItems leaves only the two fixed rows.
		if (tags != null) {
			rows.addAll(tags);
		}
		rows.add(newRow(getString(R.string.no_tag), untagged));
		drawerList.setAdapter(new DrawerTagAdapter(this, rows));
	}

	private TagInfo newRow(String name, int count) {
		TagInfo row = new TagInfo();
		row.setName(name);
		row.setAppCount(count);
		return row;
	}

	/**
	 * tag is "ALL", "NOTAG" or a real tag name, and only the name is passed to filterByTag. title
	 * is shown separately, so the untagged view can carry a readable label.
	 */
	private void showTag(String tag, String title) {
		currentTag = tag;
		if ("ALL".equals(tag)) {
			fragment.showAll();
		} else if ("NOTAG".equals(tag)) {
			fragment.showUntagged();
		} else {
			fragment.filterByTag(tag);
		}
		// Every filter change re-sorts with ratingThenInstallTime, so each view opens in that
		// order.
		fragment.sortApps(AppInfo.ratingThenInstallTime);
		fragment.setTitle(title);
		setDrawerOpen(false);
	}

	public String getCurrentTag() {
		return currentTag;
	}

	public void setDrawerOpen(boolean open) {
		if (open) {
			drawerLayout.openDrawer(GravityCompat.START);
		} else {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent in onResume would keep returning the launching intent and ignore
		// the extras of a newer start.
		setIntent(intent);
	}

	/**
	 * Direct starts from the notification bar and the widgets. Type 2 (search) is left to the
	 * fragment; the others are consumed here so that they run once per intent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The colour is read on each resume, so a colour changed in settings shows as soon as the
		// user returns; the default applies when none is saved.
		String color = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_color", "#FF3F9FE0");
		StatusBarTinter.setStatusBarColorByHex(this, color);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		Intent intent = getIntent();
		// 0, the default, means no direct start; type 2 is not handled here.
		int type = intent.getIntExtra("direct_start_type", 0);
		if (type == 3) {
			setDrawerOpen(true);
		} else if (type == 4) {
			String tag = intent.getStringExtra("direct_start_app_tag_name");
			// The package name followed by that suffix marks the notification bar's "no tag"
			// action rather than a tag name.
			if ((getPackageName() + "notification_no_tag_action").equals(tag)) {
				showTag("NOTAG", getString(R.string.no_tag));
			} else {
				// Only the text before the first separator is used as the tag, for both the filter
				// and the title.
				String name = tag.split("\u2199\u25c6\u2663\u2196")[0];
				showTag(name, name);
			}
		} else if (type == 5) {
			startActivity(new Intent(this, SettingNotiActivity.class));
		}
		// Resetting the type to 0 stops a later resume, such as returning from
		// SettingNotiActivity, from running the same request again.
		if (type == 3 || type == 4 || type == 5) {
			intent.putExtra("direct_start_type", 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
