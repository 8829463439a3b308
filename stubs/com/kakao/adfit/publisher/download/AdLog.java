/*
 * Small working replacement for the ad SDK's logger: writes to android.util.Log.
 */
package com.kakao.adfit.publisher.download;

import android.util.Log;

public class AdLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}
