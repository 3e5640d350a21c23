// Stand-in for the display compositor's part of a TextureView: on a device the hardware renderer
// gives an attached TextureView its SurfaceTexture and reports it to the view's listener as
// available; Robolectric draws without that renderer. This shadow makes the texture available when
// the view is attached to a window (the real detach then reports it destroyed), so camera previews
// that wait for their texture start.
// ShadowCameraSurfaceView stands in for the GPU driver under the EGL/GLES calls with which
// CameraSurfaceView clears a new texture to black: Robolectric loads javax.microedition.khronos.egl
// outside its sandbox, so the driver beneath it (EGLImpl's native part) cannot be shadowed; the
// clear, which only draws, is replaced by drawing nothing.
package com.talbemex.stubs;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.talbemex.dms.helpers.camerahelper.CameraSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class ShadowPreviewTextureView extends ShadowTextureView {

    @RealObject private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        if (view.getSurfaceTexture() == null) {
            SurfaceTexture texture = new SurfaceTexture(false);
            ReflectionHelpers.setField(TextureView.class, view, "mSurface", texture);
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }

    @Implements(value = CameraSurfaceView.class, isInAndroidSdk = false)
    public static class ShadowCameraSurfaceView extends ShadowPreviewTextureView {
        @Implementation
        protected void clearSurface(SurfaceTexture surfaceTexture) {
        }
    }
}
