/*
 * Lists four capture formats, from YUV and ARGB to raw sensor data.
 */
package com.talbemex.dms.helpers.camerahelper;

public enum HelperCaptureFormat {
    YUV420,
    ARGB8888,
    YUV420P,
    SENSOR_RAW
}
