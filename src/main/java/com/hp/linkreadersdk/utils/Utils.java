package com.hp.linkreadersdk.utils;

import com.talbemex.dms.helpers.camerahelper.CameraWrapperBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    private static final String LINK_READER_APP_ID = "com.hp.link";

    public static boolean isLinkReaderApp(String appId) {
        return LINK_READER_APP_ID.equals(appId);
    }

    /**
     * Reads the whole stream; a null charset reads UTF-8. Text after a ';' in the charset is
     * ignored.
     */
    public static String inputStreamToString(InputStream inputStream, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString(charset == null ? "UTF-8" : charset.split(";")[0].trim());
    }

    /**
     * True when the camera is driven through the Camera2 API (Android L and later).
     */
    public static boolean isAndroidLAndUsingCamera2() {
        return CameraWrapperBase.useCamera2();
    }
}
