/*
 * Stand-in for the ad service's banner: it reaches no ad network and leaves the slot empty.
 */
package com.zenvitia.quickly.notibar;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdManager {

    public static void showBanner(Activity activity, LinearLayout container) {
    }
}
