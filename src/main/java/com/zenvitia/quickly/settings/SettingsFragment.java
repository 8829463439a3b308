/*
 * Shows the app's preference screen, wires click handlers for feedback mail, the privacy page,
 * upgrade purchase and a store listing, and keeps the action bar color in step with the pref_color
 * preference. onCreate reads the stored color once; afterwards onSharedPreferenceChanged picks up
 * edits, but only between onResume and onPause, where the listener is registered and removed. Each
 * new color goes through setActionBarColor, which cross-fades from the drawable kept in
 * background. Below API 17 the drawable is pushed to the action bar through drawableCallback
 * instead of directly.
 */
package com.zenvitia.quickly.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBarActivity;

import com.compat.preference.fragment.SupportPreferenceFragment;
import com.zenvitia.quickly.R;
import com.zenvitia.quickly.billing.InAppBillingUtil;
import com.zenvitia.quickly.notibar.StatusBarTinter;

import java.util.Locale;

public class SettingsFragment extends SupportPreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Tag passed to InAppBillingUtil.purchase when the upgrade entry is clicked.
     */
    private final String logTag = "SettingsFragment";

    private PreferenceScreen preferenceScreen;
    private Preference upgradePreference;
    private Preference privacyPreference;
    private Preference moreAppsPreference;
    private Preference mailPreference;
    /**
     * Host activity cast once; assigned at the end of onCreate, so it is still null during the
     * setActionBarColor call made there.
     */
    private ActionBarActivity actionBarActivity;

    /**
     * Bound to the looper of the thread that constructs the fragment; drawableCallback runs and
     * cancels the drawables' scheduled frames on it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Layered drawable last applied to the action bar; null until the first color is set.
     */
    private Drawable background = null;

    public SettingsFragment()
    {
    }

    /**
     * Does nothing below API 11. The first call applies the color at once; each later call fades
     * to it from the previous drawable over 200 ms.
     */
    private void setActionBarColor(int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {

            final ColorDrawable bg = new ColorDrawable(color);
            final ColorDrawable ol = new ColorDrawable(color);

            final LayerDrawable ld = new LayerDrawable(new Drawable[] { bg, ol});
            if(background == null)
            {
                // Below API 17 the drawable is only handed to drawableCallback; from API 17 it is
                // set directly, through getActivity() because actionBarActivity may not be
                // assigned yet.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    ld.setCallback(drawableCallback);
                else
                    ((ActionBarActivity) getActivity())
                        .getSupportActionBar().setBackgroundDrawable(ld);
            }
            else
            {
                // Layer 0 is the old background and layer 1 the new one, so startTransition fades
                // from the current color to the new color.
                final TransitionDrawable td = new TransitionDrawable(new Drawable[] { background, ld});
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    td.setCallback(drawableCallback);
                else
                    if(actionBarActivity != null)
                        actionBarActivity.getSupportActionBar().setBackgroundDrawable(td);
                td.startTransition(200);
            }

            background = ld;

            // toggle the title so the action bar redraws with the new background
            if (actionBarActivity != null)
            {
                actionBarActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                actionBarActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
    }

    /**
     * Used only below API 17: every invalidate from the drawable, such as each frame of a
     * transition, sets that drawable as the action bar background again, and its scheduled frames
     * go through uiHandler.
     */
    private final Drawable.Callback drawableCallback = new Drawable.Callback()
    {
        @Override
        public void invalidateDrawable(Drawable who) {
            ((ActionBarActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            uiHandler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            uiHandler.removeCallbacks(what);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The lookups below need this XML to define the four keys; a missing one leaves its field
        // null and the listener setup throws NullPointerException.
        addPreferencesFromResource(R.xml.preferences);
        preferenceScreen = getPreferenceScreen();


        mailPreference = findPreference("pref_mail");
        upgradePreference = findPreference("pref_upgrade");
        moreAppsPreference = findPreference("pref_more_zenvitia");
        privacyPreference = findPreference("pref_privacy_policy");

        mailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                sendFeedback();
                // Returning false reports the click as unhandled, so the framework still applies
                // its default handling; the other listeners here do the same.
                return false;
            }
        });

        privacyPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {

                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://appmaker.example/help/privacy.html"));
                        getActivity().startActivity(intent);
                        return false;
                    }
                });

        upgradePreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {

                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {

                        InAppBillingUtil.purchase(getActivity(), logTag);
                        return false;
                    }
                });

        moreAppsPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {

                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {

                        Intent intent = new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.moneymanagerfree"));
                        getActivity().startActivity(intent);
                        return false;
                    }
                });

        // Disabled and removed after its listener is set, so this screen does not show the upgrade
        // entry.
        upgradePreference.setEnabled(false);
        preferenceScreen.removePreference(upgradePreference);

        // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
        // otherwise; onSharedPreferenceChanged uses the same default.
        String colorHex = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_color", "#FF3F9FE0");

        int actionBarColor = Color.parseColor(colorHex);
        // Only the action bar is colored here; the status bar tint is applied only when the
        // preference changes.
        setActionBarColor(actionBarColor);

        actionBarActivity = (ActionBarActivity) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Changes made while paused are not re-read on resume, since the color is read again only
        // in onCreate.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Subject carries the app name and version, e.g. versionName 1.2 and versionCode 7 give
     * "Feedback(1.2.7)"; the body lists build display, release, brand, model and locale.
     */
    private void sendFeedback()
    {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try
        {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        String versionName = info.versionName;
        int versionCode = info.versionCode;

        String deviceInfo = "\n\n System " + android.os.Build.DISPLAY + " ("
                + Build.VERSION.RELEASE + ")\n Model: " + android.os.Build.BRAND + " "
                + android.os.Build.MODEL + "\nLocale " + Locale.getDefault() + "("
                + Locale.getDefault().getDisplayLanguage() + ")\n";
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        String aEmailList[] =
                { getResources().getString(R.string.support_mail_address) };

        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.app_name) + " Feedback(" + versionName + "."
                        + versionCode + ")");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, deviceInfo);
        startActivity(intent);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key)
    {
        // Only pref_color is handled; its hex goes to StatusBarTinter before the action bar
        // animates to the parsed color.
        if(key.equals("pref_color")){
            String colorHex = pref.getString("pref_color", "#FF3F9FE0");
            int actionBarColor = Color.parseColor(colorHex);
            StatusBarTinter.setStatusBarColorByHex(getActivity(), colorHex);
            setActionBarColor(actionBarColor);
        }
    }
}
