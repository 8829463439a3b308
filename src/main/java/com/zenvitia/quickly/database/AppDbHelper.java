/*
 * Stores AppInfo records as rows of a SQLite table named "app" and reads them back. insertApp and
 * updateApp both build their values through appValues, and AppCursor.readApp reverses that mapping
 * column by column, so the two must change together. queryApps hands back an AppCursor, and the
 * caller moves it and converts the current row with readApp. onCreate also creates two more
 * tables, apptag and app_usage_history, in the same schema.
 */
package com.zenvitia.quickly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvitia.quickly.app.AppInfo;

import java.util.Calendar;

public class AppDbHelper extends SQLiteOpenHelper {

	public AppDbHelper(Context context) {
		// The database file name and schema version 1 are fixed here, and onCreate runs only when
		// this file does not exist yet.
		super(context, "MyAppSearch.sqlite", null, 1);
	}

	public int deleteApp(long appId) {
		String id = String.valueOf(appId);

		// Returns how many rows were removed, which is 0 when no row has this id.
		return getWritableDatabase().delete("app", "_id = ?",
				new String[] { id });
	}

	/**
	 * Column names do not describe what they hold; for example file_size stores getLastUsedTime
	 * and is_favorite stores getRating. appValues and readApp must keep this pairing identical.
	 */
	public long insertApp(AppInfo app) {
		ContentValues values = appValues(app);
		values.put("create_time", Calendar.getInstance().getTimeInMillis());

		// SQLiteDatabase.insert returns the new row id, or -1 on failure; because package_name is
		// UNIQUE, inserting a second row for the same package returns -1.
		return getWritableDatabase().insert("app", null, values);
	}

	public AppCursor queryApps(String sort) {
		// sort is passed straight through as the ORDER BY clause, for example "app_name ASC"; null
		// leaves the order to SQLite. The caller owns the returned cursor and must close it.
		Cursor cursor = getReadableDatabase().query("app", null, null, null,
				null, null, sort);
		return new AppCursor(cursor);
	}

	public int updateApp(AppInfo app) {
		// Matches the row by getRowId and returns the number of rows changed, 0 if that id is
		// absent; create_time is not in appValues, so the insert time is kept.
		return getWritableDatabase().update("app", appValues(app), "_id = ?",
				new String[] { String.valueOf(app.getRowId()) });
	}

	/**
	 * Every column but _id and create_time, with update_time set to now.
	 */
	private ContentValues appValues(AppInfo app) {
		ContentValues values = new ContentValues();
		// Insert and update both stamp update_time here, so a fresh insert gets create_time and
		// update_time a few milliseconds apart at most.
		values.put("update_time", Calendar.getInstance().getTimeInMillis());
		values.put("app_icon_byte", app.getIconBytes());
		values.put("package_name", app.getPackageName());
		values.put("app_name", app.getLabel());
		values.put("public_src_dir", app.getSourcePath());
		values.put("bookmark_url", app.getMemo());
		values.put("version_code", app.getVersionCode());
		values.put("version_name", app.getVersionName());
		values.put("app_description", app.getGroupName());
		values.put("first_install_time", app.getInstallTime());
		values.put("last_update_time", app.getUpdateTime());
		values.put("file_size", app.getLastUsedTime());
		values.put("is_favorite", app.getRating());
		values.put("tags", app.getTagName());
		values.put("use_for_notification", app.getSortIndex());
		values.put("app_type", app.getPriority());
		return values;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// package_name is UNIQUE, which makes insertApp fail for a package that already has a row.
		db.execSQL("CREATE TABLE app ( "
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "create_time integer, "
				+ "update_time integer,"
				+ "package_name text UNIQUE, "
				+ "app_name text, "
				+ "app_icon_byte blob, "
				+ "public_src_dir text, "
				+ "bookmark_url text, "
				+ "version_code text, "
				+ "version_name text, "
				+ "app_description text, "
				+ "first_install_time integer, "
				+ "last_update_time integer, "
				+ "file_size integer, "
				+ "is_favorite integer,"
				+ " tags text,"
				+ " app_type int,"
				+ " use_for_notification integer)");

		db.execSQL("CREATE TABLE apptag ( "
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "create_time integer, " + "update_time integer,"
				+ "tag_name text UNIQUE, " + "tag_count integer, "
				+ "tag_order integer, " + "tag_pined integer)");

		db.execSQL("CREATE TABLE app_usage_history ( "
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "create_time integer, " + "only_time integer, "
				+ "week_day integer, " + "package_name text )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Wraps any cursor over the app table; readApp looks each column up by name, so the column
	 * order of the query does not matter.
	 */
	public static class AppCursor extends CursorWrapper {
		public AppCursor(Cursor cursor) {
			super(cursor);
		}

		public AppInfo readApp() {
			// A new cursor sits before its first row, so calling readApp without moveToFirst
			// returns null rather than throwing.
			if (isBeforeFirst() || isAfterLast()) {
				return null;
			}
			AppInfo app = new AppInfo();
			app.setRowId(getLong(getColumnIndex("_id")));
			app.setCreatedTime(getLong(getColumnIndex("create_time")));
			app.setPackageName(getString(getColumnIndex("package_name")));
			app.setIconBytes(getBlob(getColumnIndex("app_icon_byte")));
			app.setLabel(getString(getColumnIndex("app_name")));
			app.setSourcePath(getString(getColumnIndex("public_src_dir")));
			app.setMemo(getString(getColumnIndex("bookmark_url")));
			app.setVersionCode(getInt(getColumnIndex("version_code")));
			app.setVersionName(getString(getColumnIndex("version_name")));
			app.setGroupName(getString(getColumnIndex("app_description")));
			app.setInstallTime(getLong(getColumnIndex("first_install_time")));
			app.setUpdateTime(getLong(getColumnIndex("last_update_time")));
			app.setLastUsedTime(getLong(getColumnIndex("file_size")));
			app.setRating(getInt(getColumnIndex("is_favorite")));
			app.setTagName(getString(getColumnIndex("tags")));
			app.setSortIndex(getInt(getColumnIndex("use_for_notification")));
			app.setPriority(getInt(getColumnIndex("app_type")));

			return app;
		}
	}
}
