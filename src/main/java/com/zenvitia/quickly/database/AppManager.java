/*
 * Gives the whole process one shared entry point to the app table through a single AppDbHelper.
 * getInstance creates the instance lazily from the application context and returns the same object
 * on every later call. saveApp writes the generated row id back onto the AppInfo it was given.
 * queryAppList walks a cursor from queryCursor and turns each row into an AppInfo.
 */
package com.zenvitia.quickly.database;

import android.content.Context;
import android.util.Log;

import com.zenvitia.quickly.app.AppInfo;

import java.util.ArrayList;

public class AppManager {

	private AppDbHelper dbHelper;

	private Context context;

	private static AppManager instance;

	private AppManager(Context context) {
		this.context = context;
		this.dbHelper = new AppDbHelper(this.context);
	}

	public static AppManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's context, so the singleton
			// does not hold on to an activity.
			instance = new AppManager(context.getApplicationContext());
		}
		return instance;
	}

	public int removeApp(long appId) {
		int result = dbHelper.deleteApp(appId);
		Log.d("AppManager", appId + "이 삭제 되었습니다. " + result);
		return result;
	}

	public AppInfo saveApp(AppInfo app) {
		// The stored row id is -1 when the insert failed, for example for a duplicate package
		// name.
		app.setRowId(dbHelper.insertApp(app));
		Log.d("AppManager", app.getPackageName() + "이 저장되었습니다.");
		return app;
	}

	public AppDbHelper.AppCursor queryCursor(String sort) {
		AppDbHelper.AppCursor cursor = dbHelper.queryApps(sort);
		// After this loop the cursor sits past its last row, or before the first when the table is
		// empty, so callers must call moveToFirst before reading.
		if (cursor.moveToFirst()) {
			while (cursor.moveToNext()) {

			}
		}
		return cursor;
	}
	
	public int updateApp(AppInfo app) {
		return dbHelper.updateApp(app);
	}

	public ArrayList<AppInfo> queryAppList(String sort) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

		AppDbHelper.AppCursor cursor = queryCursor(sort);

		// moveToFirst returns false on an empty table, which yields an empty list; the cursor is
		// closed here either way.
		if (cursor.moveToFirst()) {
			do {
				apps.add(cursor.readApp());
			} while (cursor.moveToNext());
		}
		cursor.close();

		return apps;
	}
}
