/*
 * Exposes one static method taking an activity and an event's category, action, label and value.
 */
package com.zenvitia.quickly.notibar;

import android.app.Activity;

public class TrackingHelper {

    public static void trackEvent(Activity activity, String category, String action, String label, Long value){

    }
}
