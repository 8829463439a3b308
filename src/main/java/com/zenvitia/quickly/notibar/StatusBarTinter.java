/*
 * Colours an activity's status bar on Android 5.0 and later, either from a colour int or by
 * mapping a theme's hex colour to a darker status-bar shade.
 */
package com.zenvitia.quickly.notibar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarTinter {
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  {
            Window window = activity.getWindow();
            // Translucent status must be cleared and system-bar backgrounds drawn for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void setStatusBarColorByHex(Activity activity, String hexColor) {
        // Matching is exact and case-sensitive, so any unlisted value, such as "#4caf50", keeps
        // this default.
        String darkColorStatusBar = "#2980b9";

        if ("#9E9E9E".equals(hexColor)) {
            darkColorStatusBar = "#616161";
        } else if ("#4CAF50".equals(hexColor)) {
            darkColorStatusBar = "#388E3C";
        } else if ("#f2b3d5".equals(hexColor)) {
            darkColorStatusBar = "#d35400";
        } else if ("#DD4B41".equals(hexColor)) {
            darkColorStatusBar = "#C62828";
        } else if ("#f39c12".equals(hexColor)) {
            // Uses the eight-digit ARGB form, which Color.parseColor accepts as well as six-digit
            // RGB.
            darkColorStatusBar = "#FFF4842D";
        } else if ("#3F51B5".equals(hexColor)) {
            darkColorStatusBar = "#303F9F";
        } else if ("#FF3F9FE0".equals(hexColor)) {
            darkColorStatusBar = "#2980b9";
        }
        StatusBarTinter.setStatusBarColor(activity, Color.parseColor(darkColorStatusBar));
    }
}
