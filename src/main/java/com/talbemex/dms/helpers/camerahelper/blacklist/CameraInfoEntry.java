/*
 * Pairs a device model substring with one OS version, or with -1 for all versions.
 */
package com.talbemex.dms.helpers.camerahelper.blacklist;

class CameraInfoEntry {

    final String mModel;
    final int mOsVersion;

    CameraInfoEntry(String model, int os) {
        mModel = model;
        mOsVersion = os;
    }
}
