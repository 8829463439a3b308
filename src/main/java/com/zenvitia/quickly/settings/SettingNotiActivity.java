/*
 * Shows NotiSettingFragment as the whole content of the screen.
 */
package com.zenvitia.quickly.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts NotiSettingFragment, the notification bar's settings.
 */
public class SettingNotiActivity extends ActionBarActivity implements NotiSettingFragment.OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment, so it is added only on the
		// first create.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new NotiSettingFragment()).commit();
		}
	}
}
