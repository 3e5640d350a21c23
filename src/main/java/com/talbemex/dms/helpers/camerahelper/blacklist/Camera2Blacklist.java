/*
 * Decides whether a device model may use Camera2 by checking it against a fixed list of model
 * entries, each of which can be tied to one OS version or to all of them.
 */
package com.talbemex.dms.helpers.camerahelper.blacklist;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public class Camera2Blacklist {

    private static final int All_Versions = -1;
    private static final List<CameraInfoEntry> mDevices =
            Arrays.asList(new CameraInfoEntry("F510", All_Versions),
                    new CameraInfoEntry("H950", All_Versions),
                    new CameraInfoEntry("H955", All_Versions),
                    new CameraInfoEntry("H959", All_Versions),
                    new CameraInfoEntry("LS996", All_Versions),
                    new CameraInfoEntry("US995", All_Versions),
                    new CameraInfoEntry("HTC U Play", All_Versions),
                    new CameraInfoEntry("HTC Desire 10 pro", All_Versions));

    public static boolean isSupported(@NonNull String model, int os) {

        boolean isSupported = true;

        for (CameraInfoEntry entry : mDevices) {
            // Matching is by substring, so any model name containing an entry such as "H950" is
            // refused, and an All_Versions entry matches any os value.
            if (model.contains(entry.mModel) &&
                    (entry.mOsVersion == All_Versions || entry.mOsVersion == os)) {
                isSupported = false;
                break;
            }
        }

        return isSupported;
    }
}
