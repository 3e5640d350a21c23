/*
 * Supplies Build.MODEL as the value a rule's model filter tests.
 */
package com.talbemex.dms.imported.camerasettings;

import android.os.Build;

/** Rule filter on Build.MODEL. */
public class ModelName extends MatchBase {
    @Override
    String getDeviceValue() { return Build.MODEL; }
}
