/*
 * Tests a rule's hardware filter against the device's Build.HARDWARE value.
 */
package com.talbemex.dms.imported.camerasettings;

import android.os.Build;

/** Rule filter on Build.HARDWARE. */
public class Hardware extends MatchBase {
    @Override
    String getDeviceValue() { return Build.HARDWARE; }
}
