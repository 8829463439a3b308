/*
 * A Robolectric test that opens the settings screen and clicks its feedback and link entries,
 * checking the intent each one starts. It then writes a new colour preference and checks that the
 * action bar and status bar follow it. The colour is checked at once, when the screen opens again,
 * and in MainActivity. The open, click and barColor helpers find the fragment, fire a preference's
 * listener and read the bar's drawn colour.
 */
package com.zenvitia.quickly.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.zenvitia.quickly.Apps;
import com.zenvitia.quickly.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup runs the activity through its start-up lifecycle; the fragment is then looked up where
     * it sits, in the content view.
     */
    private static SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Calling the click listener directly skips view clicks. The shadow then hands back the next
     * started intent, which it consumes, or null if the listener started none.
     */
    private static Intent click(SettingsFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(settings.getActivity()).getNextStartedActivity();
    }

    /** The colour of the action bar's background, whether set at once or faded in. */
    private static int barColor(SettingsFragment settings) {
        // The action bar container's background is read from its private mBackground field through
        // reflection.
        Drawable background = ReflectionHelpers.getField(
                settings.getActivity().findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
        // A faded-in colour shows as a TransitionDrawable whose layer 1 is the target, and the
        // colour sits in layer 0 of that LayerDrawable.
        if (background instanceof TransitionDrawable) {
            background = ((TransitionDrawable) background).getDrawable(1);
        }
        return ((ColorDrawable) ((LayerDrawable) background).getDrawable(0)).getColor();
    }

    @Test
    public void settingsSendFeedbackOpenLinksAndRecolour() throws Exception {
        SettingsFragment settings = open();
        // The upgrade entry is not on the screen in this setup.
        assertNull(settings.findPreference("pref_upgrade"));

        Intent mail = click(settings, "pref_mail");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@zenvitia.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject carries the app version in parentheses, and the body carries a device model
        // line.
        assertEquals("Quickly Feedback(1.0.1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model: "));
        assertEquals("http://appmaker.example/help/privacy.html", click(settings, "pref_privacy_policy").getDataString());
        assertTrue(click(settings, "pref_more_zenvitia").getDataString().startsWith("market://details?id="));

        // This is the bar colour before any preference is written.
        assertEquals(Color.parseColor("#FF3F9FE0"), barColor(settings));
        // commit writes synchronously, so the screen has reacted before the next assertions; the
        // status bar takes the darker #388E3C while the bar takes #4CAF50.
        PreferenceManager.getDefaultSharedPreferences(settings.getActivity()).edit().putString("pref_color", "#4CAF50").commit();
        assertEquals(Color.parseColor("#388E3C"), settings.getActivity().getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#4CAF50"), barColor(settings));

        // the chosen colour shows when the screen opens again, and on the main screen
        assertEquals(Color.parseColor("#4CAF50"), barColor(open()));
        MainActivity main = Apps.start().get();
        assertEquals(Color.parseColor("#388E3C"), main.getWindow().getStatusBarColor());
        // In MainActivity the background is a plain ColorDrawable, not the layered drawable used
        // on the settings screen.
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) ReflectionHelpers.getField(
                main.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground")).getColor());
    }
}
