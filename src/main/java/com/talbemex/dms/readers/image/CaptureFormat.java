package com.talbemex.dms.readers.image;

import com.talbemex.dms.helpers.camerahelper.HelperCaptureFormat;

/**
 * Pixel formats of the frames handed to the image readers.
 * Each constant stands for the HelperCaptureFormat of the same name.
 */
public enum CaptureFormat {
    YUV420,
    ARGB8888,
    YUV420P,
    SENSOR_RAW;

    public static HelperCaptureFormat toHelperFormat(CaptureFormat format) {
        return HelperCaptureFormat.valueOf(format.name());
    }

    public static CaptureFormat fromHelperFormat(HelperCaptureFormat format) {
        return valueOf(format.name());
    }
}
