/*
 * Base for the camera wrappers, with no-op or default members that subclasses override. One
 * wrapper at a time is reachable through the static mThis returned by get(), and release() closes
 * it and clears that slot. The wrapper links back to the helper that owns it, stores the preview
 * texture, UI handler and focus state, and keeps a synchronized list of CameraNotify listeners.
 * Its static checks choose between the two camera APIs: camera2 counts as usable only on Lollipop
 * or later, when Camera2Wrapper accepts camera "0", and useCamera2 also requires the current
 * wrapper to be a camera2 one.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraWrapperBase {
    enum FocusState
    {
        Inactive,
        Focusing,
        Focused,
        Unfocused
    }

    CameraHelper mCameraHelperObject;
    public void setCameraObject(CameraHelper cameraObject) { mCameraHelperObject = cameraObject; }
    public CameraHelper getCameraObject() { return(mCameraHelperObject); }

    /**
     * Returns null here; subclasses provide their own create, and callers such as
     * CameraHelperAdaptive treat null as no wrapper.
     */
    protected static CameraWrapperBase create(Context context)
    {
        return(null);
    }

    public static CameraWrapperBase get() {return mThis;}

    /**
     * Static, like the preview size and format below, so these values belong to whichever wrapper
     * was installed last and outlive it.
     */
    static CameraWrapperBase mThis = null;
    static Point mPreviewSize = null;
    static int mPreviewFormat;
    FocusState mFocusState;
    Handler mUIHandler = null;
    SurfaceTexture mSurfaceTexture;
    final List<CameraNotify> mCameraListeners = Collections.synchronizedList( new ArrayList<CameraNotify>() );

    public void close(String taskName) {};
    void release()
    {
        // close runs with a null task name before the slot is cleared, so get() returns null
        // afterwards.
        close(null);
        mThis = null;
    }

    /**
     * Returns the device rotation need to align the resulting frames.
     *
     * @return int
     */
    public int getOrientation()
    {
        return( 0 );
    }

    public int getSensorToDeviceRotation(int nDeviceRotation)
    {
        return( 0 );
    }

    public int getAdjustedRotation()
    {
        return( 0 );
    }

    /**
     * Check if the active camera supports a torch
     * @return True if torch supported
     */
    public boolean isTorchSupported()
    { return( false ); }

    /**
     * Set torch on/off
     * @param bValue True=on, False=Off
     */
    public void setTorch( boolean bValue ) {}

    /**
     * Get the current torch state
     * @return True if torch is on
     */
    public boolean isTorchOn()
    { return( false ); }

    /**
     * Returns true if autofocusing underway
     *
     * @return - True if autofocusing underway
     */
    public boolean isFocusing()
    {
        // Only Focusing counts; Focused, Unfocused, Inactive and a never-set null state all return
        // false.
        return( mFocusState == FocusState.Focusing );
    }

    public void setCameraListener(CameraNotify cameraListener) {
        // A listener added twice is stored twice, and removeCameraListener drops only its first
        // copy.
        synchronized (mCameraListeners) {
            mCameraListeners.add(cameraListener);
        }
    }

    public void removeCameraListener(CameraNotify cameraListener) {
        synchronized (mCameraListeners) {
            mCameraListeners.remove(cameraListener);
        }
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public void triggerCenterFocus() {
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public void triggerAutoFocus() {
    }


    // Capitalized aliases of the focus trigger methods
    @Deprecated
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.CAMERA)
    public void TriggerCenterFocus() {   triggerCenterFocus();  }

    @Deprecated
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.CAMERA)
    public void TriggerAutoFocus() {   triggerAutoFocus();  }

    public void setUIHandler( Handler handler ) { mUIHandler = handler; }

    public static boolean useCamera2()
    {
        return get() instanceof Camera2Wrapper  && isCamera2Available();
    }

    public static boolean isCamera2Available()
    {
        // The SDK level is checked first, so Camera2Wrapper is asked about camera "0" only on
        // Lollipop or later.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) && Camera2Wrapper.canUseCamera2( "0" );
    }


    public static boolean haveCameraPermission()
    {
        return ContextCompat.checkSelfPermission(CameraInitProvider.getAppContext(),Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getCameraOrientation() {
        // 90 is the fallback when no wrapper exists; when one exists, its getOrientation decides,
        // and that is 0 in this base class.
        int nRotation = 90;
        CameraWrapperBase wrapperBase = get();
        if ( wrapperBase != null ) {
            nRotation = wrapperBase.getOrientation();
        }
        return( nRotation );
    }

    // Should be overidden in derived classes
    protected boolean isCamera2WrapperObject()
    { return( false ); }

    /**
     * -1 stands for no format in this base class; subclasses return the real one.
     */
    public int getPreviewFormat() { return( -1 ); }

    @Nullable
    public Point getPreviewSizeAsPoint() { return mPreviewSize; }

    protected void setPreviewSize(Point pointPreviewSize) { mPreviewSize = pointPreviewSize; }

    protected void onError(Throwable throwable, CameraHelper.CameraError errorCode ) {}
    protected void onCameraClosed() {}
    protected boolean startPreview() {return( false ); }
    protected void stopPreview() {}
    protected void setSurfaceTexture(SurfaceTexture surfaceTexture) { mSurfaceTexture = surfaceTexture; }
    /**
     * Compares references, so only the exact object last passed to setSurfaceTexture matches;
     * after a destroy has stored null, a null argument matches.
     */
    boolean isCurrentTexture(SurfaceTexture surfaceTexture) { return(mSurfaceTexture == surfaceTexture); }
}
