package com.talbemex.dms.helpers.camerahelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Point;

import androidx.annotation.RequiresPermission;

/** Helper class for Camera/picture related functions */
public abstract class CameraHelperAdaptive extends CameraHelper
{
    @RequiresPermission(Manifest.permission.CAMERA)
    public CameraHelperAdaptive()
    {
        CameraWrapperBase wrapperBase = null;
        // CameraHelper's constructor skips wrapper creation for this class, so the wrapper is
        // chosen here: Camera2 when available, otherwise the Camera1 wrapper.
        if (CameraWrapperBase.isCamera2Available())
        {
            wrapperBase = Camera2Wrapper.create(CameraInitProvider.getAppContext());
        }
        else
        {
            wrapperBase = CameraWrapper.create(CameraInitProvider.getAppContext());
        }
        // create may return null, in which case no wrapper holds this helper.
        if (wrapperBase != null)
        {
            wrapperBase.setCameraObject(this);
        }
        CameraInstanceData instanceData = CameraInstanceData.getInstance();
        if (instanceData != null)
        {
            CameraSurfaceView surfaceView = instanceData.getSurface();
            if (surfaceView != null && surfaceView.isSurfaceInitialized() == false)
            {
                surfaceView.initializeSurface();
                // A texture that became available before this helper existed started no camera.
                surfaceView.notifySurfaceTextureAvailable();
            }
        }
    }

    /**
     * Called to get the desired resolution for the camera being configured.
     *
     * @param cameraID -     ID of camera being configured
     * @return desired resolution
     */
    protected abstract Point onConfigureResolution(int cameraID);

    /**
     * The default supplies no Camera2 capture parameters; subclasses override it to return their
     * own string.
     */
    public String onConfigureCamera2(int cameraID, String optionalCaptureParameters)
    {
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Public static utility functions:
    // ---------------------------------------------------------------------------------------------

    /**
     * Check if the device has a camera installed
     * @return True if device has a camera, false otherwise
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.CAMERA)
    public static boolean deviceHasCamera()
    {
        boolean bResult = false;
        try
        {
            // This static method hides CameraHelper.deviceHasCamera rather than overriding it, so
            // which check runs depends on the class named at the call. It is true only if a camera
            // opens, the current wrapper is a Camera2 wrapper, and camera "0" passes
            // isCamera2Acceptable.
            bResult = CameraHelper.deviceHasCamera() && CameraWrapperBase.get().isCamera2WrapperObject() && Camera2Wrapper.isCamera2Acceptable("0");
        }
        catch (SecurityException except)
        {
            bResult = false;
        }
        return bResult;
    }

    public void setCamera2ImageBufferCount(int count)
    {
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        // Only a Camera2Wrapper takes a buffer count. With a Camera1 wrapper or none, the call is
        // ignored.
        if (wrapperBase instanceof Camera2Wrapper)
        {
            ((Camera2Wrapper)wrapperBase).setMaxImageBuffers(count);
        }
    }

}
