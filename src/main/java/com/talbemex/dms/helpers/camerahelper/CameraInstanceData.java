/*
 * Holds one shared surface view and one surface-texture listener so that whichever arrives second
 * is still joined to the first: setting either one passes the stored listener to the stored
 * surface, so the view and the helper can register in any order.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.view.TextureView;

class CameraInstanceData {
    private static CameraInstanceData mInstance = null;
    private CameraSurfaceView mSurface = null;
    private TextureView.SurfaceTextureListener mListener = null;

    private CameraInstanceData() {}

    static CameraInstanceData getInstance() {
        if (mInstance == null) {
            mInstance = new CameraInstanceData();
        }
        return mInstance;
    }

    void setSurface(CameraSurfaceView surface) {
        mSurface = surface;
        if (mSurface != null) {
            mSurface.addSurfaceTextureListener(mListener);
        }
    }

    CameraSurfaceView getSurface() {
        return mSurface;
    }

    void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        mListener = listener;
        if (mSurface != null) {
            mSurface.addSurfaceTextureListener(mListener);
        }
    }
}
