/*
 * A texture view that registers itself as the shared surface and as its own surface-texture
 * listener, then relays each texture event to the active camera wrapper, its superclass and one
 * extra listener. When a texture appears, the view hands it to the wrapper and paints it opaque
 * black, and only then lets the superclass and listener react. When the texture goes away, the
 * wrapper's texture is cleared first. notifySurfaceTextureAvailable replays the available event
 * for a texture that existed before a camera helper was created.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.RequiresPermission;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CameraSurfaceView extends Camera2SurfaceView
        implements   TextureView.SurfaceTextureListener {
    private static final String TAG = "CameraSurfaceView";
    private TextureView.SurfaceTextureListener mListener = null;

    /**
     * Unlike the two constructors below, this one does not register with CameraInstanceData.
     */
    public CameraSurfaceView(Context context)
    {
        super(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if (wrapperBase != null) {
            // Picks the older camera API whenever the wrapper created so far is not a camera2 one;
            // with no wrapper yet, the flag keeps its prior value.
            mForceUseOfCamera1Api = (wrapperBase.isCamera2WrapperObject() == false);
        }
        CameraInstanceData instanceData = CameraInstanceData.getInstance();
        if (instanceData != null) {
            // Registering here also hands this view any listener already stored with the shared
            // instance data; the view then listens to its own texture so it can relay every event.
            instanceData.setSurface(this);
            setSurfaceTextureListener(this);
        }
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, boolean forceUseOfCamera1Api) {
        super(context, attrs);
        mForceUseOfCamera1Api = forceUseOfCamera1Api;
        CameraInstanceData instanceData = CameraInstanceData.getInstance();
        if (instanceData != null) {
            instanceData.setSurface(this);
            setSurfaceTextureListener(this);
        }
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    @SuppressLint("MissingPermission")
    public boolean  notifySurfaceTextureAvailable()
    {
        // The replay is posted to the camera handler rather than run inline, so the wrapper and
        // listener see it on that handler's thread; the return value reports whether the texture
        // is available, which is the case in which a replay was posted.
        if (isAvailable()) {
            mCameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
                }
            });
        }
        return isAvailable();
    }

    public void addSurfaceTextureListener(TextureView.SurfaceTextureListener surfaceTextureListener) {
        // Only one extra listener is kept: a later call replaces the earlier one, and null stops
        // the forwarding.
        mListener = surfaceTextureListener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.v(TAG, "SURF: onSurfaceTextureAvailable");
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if (wrapperBase != null) {
            // The order is fixed: the wrapper learns the texture, the texture is painted black,
            // and only after that do the superclass and the extra listener see it.
            wrapperBase.setSurfaceTexture(surfaceTexture);
        }
        clearSurface(surfaceTexture);
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);
        if (mListener != null) {
            mListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.v(TAG, "SURF: onSurfaceTextureSizeChanged");
        super.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        if (mListener != null) {
            mListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "SURF: onSurfaceTextureDestroyed");
        CameraWrapperBase wrapperBase = CameraWrapperBase.get();
        if (wrapperBase != null) {
            // The wrapper drops its reference before the superclass or listener run, so it does
            // not keep a texture that is being torn down.
            wrapperBase.setSurfaceTexture(null);
        }
        boolean bResult = super.onSurfaceTextureDestroyed(surfaceTexture);
        if (mListener != null) {
            // The results are OR-ed, so true is returned if either the superclass or the listener
            // returns true; under the TextureView contract, true means the texture is released
            // once this returns.
            bResult |= mListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        return bResult;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        super.onSurfaceTextureUpdated(surfaceTexture);
        if (mListener != null) {
            mListener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }

    // Clears the surface to opaque black using a temporary EGL context
    private void clearSurface(SurfaceTexture surfaceTexture) {
        // With no texture there is nothing to draw on, so the clear is skipped.
        if (surfaceTexture == null) {
            return;
        }
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(egl.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, null);
        // 4 = EGL_OPENGL_ES2_BIT
        int[] attrList = { egl.EGL_RED_SIZE, 8, egl.EGL_GREEN_SIZE, 8,
                egl.EGL_BLUE_SIZE, 8, egl.EGL_ALPHA_SIZE, 8,
                egl.EGL_RENDERABLE_TYPE, 4, egl.EGL_NONE, 0, egl.EGL_NONE };
        EGLConfig[] myConfig = new EGLConfig[1];
        int[] myNumConfig = new int[1];
        // Only one matching config is requested, and the first slot is used for both the context
        // and the surface.
        egl.eglChooseConfig(display, attrList, myConfig, myConfig.length, myNumConfig);
        // 0x3098 = EGL_CONTEXT_CLIENT_VERSION
        int[] contextAttrs = { 0x3098, 2, egl.EGL_NONE};
        javax.microedition.khronos.egl.EGLContext context = egl.eglCreateContext(display, myConfig[0], egl.EGL_NO_CONTEXT, contextAttrs);
        int[] surfaceAttrs =  { egl.EGL_NONE};
        EGLSurface surface = egl.eglCreateWindowSurface(display, myConfig[0], surfaceTexture, surfaceAttrs);
        // The context must be current on this thread, bound to the texture-backed window surface,
        // for the GL clear below to reach this texture.
        egl.eglMakeCurrent(display, surface, surface, context);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Swapping presents the black frame; the surface, the current binding, the context and the
        // display are then released in turn, so no EGL state stays on this thread.
        egl.eglSwapBuffers(display, surface);
        egl.eglDestroySurface(display, surface);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

}
