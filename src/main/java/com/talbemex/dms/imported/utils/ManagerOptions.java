package com.talbemex.dms.imported.utils;

import com.talbemex.dms.internal.ReaderOptionsInternal;
import com.talbemex.dms.readers.ReaderOptions;

/**
 * The options of the Manager, taken from the reader options: OptionEntry2 "1" disables the
 * check-in, OptionEntry6 "1" logs the scheduler data, OptionEntry10 "1" keeps the camera-settings
 * knowledge base local (no download), and CameraKbJson gives the knowledge base itself.
 */
public class ManagerOptions
{
    private boolean mDisableCheckIn;
    private boolean mLogSchedulerData;
    private boolean mCameraKbLocal;
    private String mCameraKbJson;

    public void parseOptions(ReaderOptions options)
    {
        mDisableCheckIn = ReaderOptions.isOptionSet(options, ReaderOptionsInternal.OptionEntry2, "1");
        mLogSchedulerData = ReaderOptions.isOptionSet(options, ReaderOptionsInternal.OptionEntry6, "1");
        mCameraKbLocal = ReaderOptions.isOptionSet(options, ReaderOptionsInternal.OptionEntry10, "1");
        mCameraKbJson = null != options ? options.getValue(ReaderOptionsInternal.CameraKbJson) : null;
    }

    public boolean isDisableCheckIn()
    {
        return mDisableCheckIn;
    }

    public boolean isLogSchedulerDataEnabled()
    {
        return mLogSchedulerData;
    }

    public boolean isCameraKbLocal()
    {
        return mCameraKbLocal;
    }

    public String getCameraKbJson()
    {
        return mCameraKbJson;
    }
}
