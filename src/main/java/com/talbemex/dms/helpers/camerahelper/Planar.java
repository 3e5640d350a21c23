/*
 * Loads the native Planar library once, when the class is initialised, and exposes two native
 * routines that take their buffers as plain Objects.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.annotation.TargetApi;

@TargetApi(21)
public class Planar {
    static {
        System.loadLibrary("Planar");
    }

    public static native void packyvu(Object pxd, Object u, Object v, Object pxo, int sw, int sh);

    public static native void packYvuInterleaved(Object pxd, Object u, Object v, Object pxo, int sw, int sh, int yrs, int urs, int yps, int ups);

}
