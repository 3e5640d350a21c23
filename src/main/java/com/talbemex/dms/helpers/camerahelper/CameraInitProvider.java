package com.talbemex.dms.helpers.camerahelper;

import com.talbemex.dms.internal.SdkInitProvider;

/**
 * The camera helpers' name for the holder of the application context: getAppContext() is
 * SdkInitProvider's, which the manifest declares.
 */
public class CameraInitProvider extends SdkInitProvider
{
}
