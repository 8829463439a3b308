/*
 * Wraps one named, private SharedPreferences file with typed getters and setters. Every setter
 * commits synchronously. Every getter returns the given default when the read throws, for example
 * when the key holds a different type. Long values are stored as strings and parsed back.
 */
package com.zenvitia.quickly.notibar;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

	private final String prefName = "com.realbytapps.myappsearch.pref";
	/**
	 * Static, so each new PrefStore replaces the Context used by every instance.
	 */
	static Context context;
	public PrefStore(Context context) {
		this.context = context;
	}

	public void putInt(String key,int value){
		SharedPreferences prefs =context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key,value);
		edit.commit();
	}
	public void putLong(String key,long value){
		SharedPreferences prefs =context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Stored as text, so only this class's getLong reads it back as a number.
		edit.putString(key,String.valueOf(value));
		edit.commit();
	}
	public void putString(String key,String value){
		SharedPreferences prefs =context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key,value);
	     edit.commit();
	}
	public void putBoolean(String key,boolean value){
		SharedPreferences prefs =context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key,value);
		edit.commit();
	}
	public int getInt(String key, int defaultValue){
		SharedPreferences prefs =context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		int result = defaultValue;
		try {
			result = prefs.getInt(key,defaultValue);
		}catch (Exception e) {
		}
		return result;
	}
	public long getLong(String key, long defaultValue){
		SharedPreferences prefs =context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		long result = defaultValue;
		try {
			// A missing key yields the default's string form, so parsing returns the default;
			// unparseable text also falls back to the default.
			String value = prefs.getString(key,String.valueOf(defaultValue));
			result = Long.parseLong(value);
		}catch (Exception e) {
		}
		return result;
	}
	public String getString(String key, String defaultValue){
		SharedPreferences prefs =context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		String result = defaultValue;
		try {

			result = prefs.getString(key,defaultValue);

		} catch (Exception e) {

		}
		return result;
	}

	public boolean getBoolean(String key, boolean defaultValue){
		SharedPreferences prefs =context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		boolean result = defaultValue;
		try {
			result = prefs.getBoolean(key,defaultValue);
		}catch (Exception e) {
		}
		return result;
	}

}
