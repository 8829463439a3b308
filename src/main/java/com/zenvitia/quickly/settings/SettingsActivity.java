/*
 * Shows SettingsFragment as the whole content of the screen.
 */
package com.zenvitia.quickly.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts SettingsFragment, the app's preferences.
 */
public class SettingsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on first create; after recreation the restored fragment is reused.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
