/*
 * Mirrors the android.util.Log calls the SDK uses; each one checks BuildConfig.ENABLE_LOGS first,
 * so a build with logs disabled drops every message. d, w and e pass a throwable through, while i
 * takes only a message.
 */
package com.hp.linkreadersdk.utils;

import com.hp.linkreadersdk.BuildConfig;

/**
 * SDK logging; writes to android.util.Log only when the build enables logs.
 */
public class Log {

    public static void d(String tag, String message, Throwable throwable) {
        if (BuildConfig.ENABLE_LOGS) {
            android.util.Log.d(tag, message, throwable);
        }
    }

    public static void i(String tag, String message) {
        // i has no throwable form, so callers holding an exception use d, w or e.
        if (BuildConfig.ENABLE_LOGS) {
            android.util.Log.i(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (BuildConfig.ENABLE_LOGS) {
            android.util.Log.w(tag, message, throwable);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (BuildConfig.ENABLE_LOGS) {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
