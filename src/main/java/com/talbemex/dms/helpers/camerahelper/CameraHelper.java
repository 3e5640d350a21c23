package com.talbemex.dms.helpers.camerahelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.RequiresPermission;

/** Helper class for Camera/picture related functions */

public abstract class CameraHelper
{
    /**
     * List of possible camera errors.
     * <br>IO_Exception: General camera exception
     * <br>Camera_Not_Available: device has been locked by this application or another one
     * <br>Camera_Access_Exception: permission error, the correct permissions are not set
     * <br>No_Cameras_Available: The device does not have access to any cameras
     * <br>Camera_Already_Open: A camera was open when trying to open a previously opened camera
     * <br>Camera_Disconnected: The camera is disconnected from the device (may need to re-enumerate available cameras)
     * <br>Capture_Session_Configuration_Failed: The capture session configuration is not supported by the device
     */
    public enum CameraError
    {
        None,                                       //Normal
        Error_IO_Exception,                         //General failure
        Error_Camera_Not_Available,                 //Camera not available, (may be in use by another app or locked to this one)
        Error_Camera_Access_Exception,              //Permission error, check setup
        Error_No_Cameras_Available,                 //Device doesn't report any cameras
        Error_Camera_Already_Open,                  //Can't open this camera, camera already open
        Error_Camera_Disconnected,                  //Can't open camera because it is disconnected
        Error_Camera_Capture_Session_Configuration_Failed, //The requested configuration is not supported by the camera device
        Error_Camera_Not_Have_Full_Support
    }

    @RequiresPermission( Manifest.permission.CAMERA )
    public CameraHelper()
    {
        // CameraHelperAdaptive picks between Camera2Wrapper and CameraWrapper in its own
        // constructor, which runs after this one. Without this check, a CameraWrapper would always
        // be created first, even when Camera2 is chosen.
        if ( this instanceof CameraHelperAdaptive == false )
        {
            CameraWrapper.create( CameraInitProvider.getAppContext() );
            // get() is dereferenced without a check, so create must have registered the instance
            // that get() returns. The wrapper then keeps this helper, which is reachable through
            // getCameraObject().
            CameraWrapperBase.get().setCameraObject(this);
            CameraInstanceData instanceData = CameraInstanceData.getInstance();
            if (instanceData != null)
            {
                CameraSurfaceView surfaceView = instanceData.getSurface();
                // The surface view may have been inflated before any helper existed, so it is
                // initialized here, and only if that has not been done yet.
                if (surfaceView != null && surfaceView.isSurfaceInitialized() == false)
                {
                    surfaceView.initializeSurface();
                }
            }
        }
    }

    /**
     * Called when new camera parameters are available to be set.  Any additional configuration or
     * customization should be done here.
     *
     * @param cameraID - ID of camera being configured
     * @param parameters - Camera parameters to be configured, initialized to default values
     * @return the parameters to use for the camera
     */
    public abstract Camera.Parameters onConfigureCamera( int cameraID, Camera.Parameters parameters );

    /**
     * Internal function to call onConfigureCamera.
     *
     * @param cameraID - ID of camera being configured
     * @param parameters - Camera parameters to be configured, initialized to default values
     */
    protected Camera.Parameters configureCamera( int cameraID, Camera.Parameters parameters )
    {
        // Whatever the subclass returns, including null, is passed back unchanged.
        return( onConfigureCamera( cameraID, parameters ) );
    }

    /**
     * Called when a preview frame is available
     * @param data - image data
     * @param width - width in pixels of image before rotation
     * @param height - height in pixels of image before rotation
     */
    public abstract void onPreviewFrame( byte[] data, int width, int height );

    /**
     * Called when an error is encountered internally, should stop using camera
     *
     * @param error - enum corresponding to the encountered error
     * @see CameraHelper.CameraError
     */
    public abstract void onError( CameraError error );

    /**
     * Called to tell helper to start the preview while initialization and error handling is handled within the Wrapper
     * @see CameraWrapper
     * @see CameraWrapperBase
     */
    public void startPreview()
    {
        // This and the other wrapper-backed calls below do nothing, or return false or a default,
        // when no wrapper is registered; they do not throw.
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if (wrapperBase != null)
        {
            wrapperBase.startPreview();
        }
    }

    /**
     * Called to tell helper to stop the preview while shutdown and error handling is handled within the Wrapper
     * @see CameraWrapper
     * @see CameraWrapperBase
     */
    public void stopPreview()
    {
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if (wrapperBase != null)
        {
            wrapperBase.stopPreview();
        }
    }

    /**
     * Check if torch is supported on the current open camera
     * @return True if torch is supported
     */
    public boolean isTorchSupported()
    {
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        return(wrapperBase != null && wrapperBase.isTorchSupported());
    }

    /**
     * Set the torch state
     * @param bValue True = enable torch, False = disable torch
     */
    public void setTorch( boolean bValue )
    {
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if (wrapperBase != null)
        {
            wrapperBase.setTorch( bValue );
        }
    }

    /**
     * True if torch is on, false if torch is off
     * @return True if light is on
     */
    public boolean isTorchOn()
    {
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        return(wrapperBase != null && wrapperBase.isTorchOn());
    }

    /**
     * Perform a single trigger of the camera auto focus at the center of the camera.
     */
    @SuppressLint("MissingPermission")
    public void triggerCenterFocus()
    {
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if (wrapperBase != null)
        {
            wrapperBase.triggerCenterFocus();
        }
    }

    /**
     * Check if the camera is actively trying to automatically focus.
     *
     * Only returns the camera status as focusing or not focusing, not whether it is actually focused.
     *
     * @return True if the camera is focusing, false otherwise
     */
    public boolean isCameraFocusing()
    {
        boolean bCameraFocusing = false;
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if ( wrapperBase != null )
        {
            bCameraFocusing = wrapperBase.isFocusing();
        }
        return( bCameraFocusing );
    }

    /**
     * In CameraWrapperBase this appends to a list, so each call adds another listener. With no
     * wrapper, the listener is dropped.
     */
    public void setCameraListener( CameraNotify cameraListener )
    {
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if ( wrapperBase != null )
        {
            wrapperBase.setCameraListener( cameraListener );
        }
    }

    /**
     * Stored in CameraInstanceData so it reaches the surface view whether the view is created
     * before or after this call.
     */
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener surfaceTextureListener)
    {
        CameraInstanceData instanceData = CameraInstanceData.getInstance();
        if (instanceData != null)
        {
            instanceData.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Returns camera orientation in degrees.  This is the angle between the horizontal of the camera frame
     * and the horizontal of the device in its natural orientation.
     * @return camera orientation in degrees, 90 if no camera wrapper exists
     */
    public int getCameraRotation()
    {
        // Fallback when no wrapper exists. Otherwise the wrapper's value is used, and
        // CameraWrapperBase itself returns 0.
        int nRotation = 90;
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if ( wrapperBase != null )
        {
            nRotation = wrapperBase.getOrientation();
        }
        return( nRotation );
    }

    public void setUIHandler( Handler handler )
    {
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if ( wrapperBase != null )
        {
            wrapperBase.setUIHandler( handler );
        }
    }

    public RectF getRectForVisibleSurface()
    {
        // Fallback when no surface view is registered: the rectangle from (0,0) to (1,1).
        RectF rRegion = new RectF(0, 0, 1, 1);
        CameraInstanceData instanceData = CameraInstanceData.getInstance();
        if ( instanceData != null )
        {
            CameraSurfaceView surfaceView = instanceData.getSurface();
            if ( surfaceView != null )
            {
                rRegion = surfaceView.getVisibleRegion();
            }
        }
        return rRegion;
    }
    /**
     * Returns a readable description for a camera error code.
     */
    static public String getDescriptionForErrorCode( CameraHelper.CameraError errorCode )
    {
        // A null code throws NullPointerException from the switch. None, Error_IO_Exception and
        // Error_No_Cameras_Available have no case and fall through to the unknown-error text.
        switch ( errorCode )
        {
            case Error_Camera_Access_Exception:
                return( CameraInitProvider.getAppContext().getString( R.string.error_camera_text_permission_error ) );
            case Error_Camera_Not_Available:
                return( CameraInitProvider.getAppContext().getString( R.string.error_camera_text_no_camera ) );
            case Error_Camera_Already_Open:
                return( CameraInitProvider.getAppContext().getString( R.string.error_camera_text_already_open ) );
            case Error_Camera_Disconnected:
                return( CameraInitProvider.getAppContext().getString( R.string.error_camera_text_disconnected ) );
            case Error_Camera_Capture_Session_Configuration_Failed:
                return( CameraInitProvider.getAppContext().getString( R.string.error_camera_text_configuration_failed ) );
            case Error_Camera_Not_Have_Full_Support:
                return( CameraInitProvider.getAppContext().getString( R.string.error_camera_text_no_full_support ) );
        }
        return( CameraInitProvider.getAppContext().getString( R.string.error_camera_text_unknown ) );
    }

    // ---------------------------------------------------------------------------------------------
    // Private:
    // ---------------------------------------------------------------------------------------------
    private static final String TAG = "CameraHelper";

    // ---------------------------------------------------------------------------------------------
    // Public static utility functions:
    // ---------------------------------------------------------------------------------------------

    /**
     * Check if the device has a camera installed
     * @return True if device has a camera, false otherwise
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission( Manifest.permission.CAMERA )
    public static boolean deviceHasCamera()
    {
        boolean bResult = false;
        try
        {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none, so a device with only a front camera reports false. It throws RuntimeException
            // when the camera is in use, which also yields false.
            Camera mTestCamera = Camera.open();
            if ( mTestCamera != null )
            {
                // Released at once so this check leaves no camera held.
                mTestCamera.release();
                bResult = true;
            }
        }
        catch ( RuntimeException except )
        {
            Log.i( TAG, "deviceHasCamera fault - no camera found" );
        }
        return bResult;
    }

    public static boolean haveCameraPermission()
    {
        // Runtime permissions start at API 23 (M). Below that, the install-time grant is assumed.
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            return ( ( CameraInitProvider.getAppContext()
                    ).checkSelfPermission( Manifest.permission.CAMERA )
                    == PackageManager.PERMISSION_GRANTED );
        }
        else
        {
            // carve out for pre Marshmallow devices (they ask once on installation for all permissions)
            return ( true );
        }
    }
}
