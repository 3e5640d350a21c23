/*
 * Supplies Build.MANUFACTURER as the device value a rule's manufacturer filter tests.
 */
package com.talbemex.dms.imported.camerasettings;

import android.os.Build;

/** Rule filter on Build.MANUFACTURER. */
public class Manufacturer extends MatchBase {
    @Override
    String getDeviceValue() { return Build.MANUFACTURER; }
}
