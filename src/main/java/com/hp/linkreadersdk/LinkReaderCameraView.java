/*
 * Exposes the library's camera surface view under an SDK name, built from layout XML attributes.
 */
package com.hp.linkreadersdk;

import android.content.Context;
import android.util.AttributeSet;

import com.talbemex.dms.helpers.camerahelper.CameraSurfaceView;

public class LinkReaderCameraView extends CameraSurfaceView {

    public LinkReaderCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
