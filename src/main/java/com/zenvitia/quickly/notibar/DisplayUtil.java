/*
 * Small view helpers: dp-to-pixel conversion, string checks for tag lists, a background setter
 * that works across API levels, and a round colour dot sized in dp.
 */
package com.zenvitia.quickly.notibar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.View;

import java.util.List;

public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 16dp at density 1.5 gives 24px, and 3dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * "" for null, else the text in lower case, so tags can be compared with contains.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.toLowerCase();
    }

    /**
     * True when the list lacks the string.
     */
    public static boolean isAbsentFrom(String item, List<String> list) {
        // Uses List.contains, so the match is by equals and case-sensitive.
        return !list.contains(item);
    }

    public static String wrapWithDelimiter(String text, String delimiter) {
        // For example, "work" with "," gives ",work,".
        return delimiter + text + delimiter;
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from API 16; older devices get the deprecated method with the same
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * A filled circle of the colour, sizeDp across.
     */
    public static Drawable createCircleDrawable(Context context, int color, int sizeDp) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // Setting an intrinsic size lets a view with wrap_content size the dot: 10dp at density 2
        // is 20px square.
        int size = dpToPx(context, sizeDp);
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        circle.getPaint().setColor(color);
        return circle;
    }
}
