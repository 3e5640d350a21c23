package com.talbemex.dms.imported.camerasettings;

import android.os.Build;

/** Rule filter on Build.BRAND. */
public class Brand extends MatchBase {
    @Override
    String getDeviceValue() { return Build.BRAND; }
}
