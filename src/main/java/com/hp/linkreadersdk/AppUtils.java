package com.hp.linkreadersdk;

import android.content.Context;

/**
 * Identity of the host app and of this SDK, as sent to the Link servers.
 */
public class AppUtils {

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }
}
