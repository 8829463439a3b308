/*
 * Small working replacement for a support-library preference fragment that no registry serves:
 * a support-v4 Fragment that hands on to the framework's android.preference.PreferenceFragment,
 * which it adds in its own place through the activity's framework fragment manager.
 */
package com.compat.preference.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;

public class SupportPreferenceFragment extends Fragment {
    private static final String TAG = "com.compat.preference.fragment";

    private PreferenceFragment preferences;

    /** The framework fragment that shows the preference list. */
    public static class Preferences extends PreferenceFragment {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getActivity().getFragmentManager();
        preferences = (PreferenceFragment) manager.findFragmentByTag(TAG);
        if (preferences == null) {
            preferences = new Preferences();
            manager.beginTransaction().add(getId(), preferences, TAG).commit();
            manager.executePendingTransactions();
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        preferences.addPreferencesFromResource(preferencesResId);
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferences.getPreferenceScreen();
    }

    public Preference findPreference(CharSequence key) {
        return preferences.findPreference(key);
    }
}
