// Stand-in for the device's camera: one back camera (Camera1 id 0; Camera2 id "0" at LEGACY level,
// so the camera helpers take the Camera1 path, as they do on such a device). While previewing it
// delivers NV21 frames made from an image file (the scene in front of the lens) through the preview
// callback the app installed, on the looper of the thread that opened the camera, at the preview
// frame rate. In buffer mode each frame takes a queued callback buffer, and is dropped when none is
// queued. The torch is recorded as on while the open camera's flash mode is "torch".
package com.talbemex.stubs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

@Implements(Camera.class)
public class ShadowBackCamera extends ShadowCamera {

    private static volatile File scene;
    private static volatile boolean torchOn;
    private static byte[] frame;
    private static String frameKey;

    @RealObject private Camera camera;
    private Handler eventHandler;
    private Camera.PreviewCallback callback;
    private boolean withBuffer;
    private final Deque<byte[]> buffers = new ArrayDeque<>();
    private volatile boolean previewing;
    private volatile Thread sensor;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (previewing) {
                deliverFrame();
            }
        }
    };

    /** Puts the camera into the device: its Camera1 info, its Camera2 characteristics and the camera features. */
    public static void install(Context context) {
        clearCameraInfo();
        reset();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        addCameraInfo(0, info);

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (cameraManager.getCameraIdList().length == 0) {
                CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
                ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
                shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
                shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
                shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
                shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
                ((ShadowCameraManager) Shadow.extract(cameraManager)).addCamera("0", characteristics);
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }

        PackageManager packageManager = context.getPackageManager();
        for (String feature : new String[] {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_ANY,
                PackageManager.FEATURE_CAMERA_AUTOFOCUS, PackageManager.FEATURE_CAMERA_FLASH}) {
            shadowOf(packageManager).setSystemFeature(feature, true);
        }
    }

    /** Forgets the scene, the torch and the cached frame, so none carries over to the next test. */
    @Resetter
    public static synchronized void reset() {
        scene = null;
        torchOn = false;
        frame = null;
        frameKey = null;
    }

    /** The image the camera looks at (PNG or any format javax.imageio reads); null shows a grey scene. */
    public static void setScene(File image) {
        scene = image;
    }

    public static boolean isTorchOn() {
        return torchOn;
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera opened = ShadowCamera.open(cameraId);
        ShadowBackCamera shadow = Shadow.extract(opened);
        Looper looper = Looper.myLooper();
        shadow.eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        Camera.Parameters parameters = opened.getParameters();
        ShadowParameters shadowParameters = Shadow.extract(parameters);
        shadowParameters.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        shadowParameters.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        return opened;
    }

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        torchOn = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (!previewing) {
            previewing = true;
            // the sensor's clock runs in real time; each frame is handed to the event looper
            sensor = new Thread(() -> {
                while (previewing && sensor == Thread.currentThread()) {
                    eventHandler.post(nextFrame);
                    try {
                        Thread.sleep(1000 / Math.max(1, camera.getParameters().getPreviewFrameRate()));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "back-camera-sensor");
            sensor.setDaemon(true);
            sensor.start();
        }
    }

    @Override
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        previewing = false;
        eventHandler.removeCallbacks(nextFrame);
    }

    @Override
    @Implementation
    protected void release() {
        stopPreview();
        torchOn = false;
        super.release();
    }

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        setCallback(previewCallback, false);
    }

    @Override
    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback previewCallback) {
        setCallback(previewCallback, true);
    }

    @Override
    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        synchronized (buffers) {
            buffers.add(buffer);
        }
    }

    private void setCallback(Camera.PreviewCallback previewCallback, boolean bufferMode) {
        super.setPreviewCallback(previewCallback);
        synchronized (buffers) {
            callback = previewCallback;
            withBuffer = bufferMode;
            if (!bufferMode) {
                buffers.clear();
            }
        }
    }

    private void deliverFrame() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] picture = picture(size.width, size.height);
        Camera.PreviewCallback target;
        byte[] data;
        synchronized (buffers) {
            target = callback;
            if (target == null) {
                return;
            }
            if (withBuffer) {
                data = buffers.poll();
                if (data == null || data.length < picture.length) {
                    return;
                }
            } else {
                data = new byte[picture.length];
            }
        }
        System.arraycopy(picture, 0, data, 0, picture.length);
        target.onPreviewFrame(data, camera);
    }

    /** A copy of the frame the camera makes of the scene at the given preview size. */
    public static byte[] frame(int width, int height) {
        return picture(width, height).clone();
    }

    /** The scene as an NV21 picture: its luminance fitted into the frame on white, chroma neutral. */
    private static synchronized byte[] picture(int width, int height) {
        File image = scene;
        String key = image + "@" + width + "x" + height;
        if (!key.equals(frameKey)) {
            byte[] nv21 = new byte[width * height * 3 / 2];
            Arrays.fill(nv21, (byte) 128);
            if (image != null) {
                BufferedImage source;
                try {
                    source = ImageIO.read(image);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + image, e);
                }
                if (source == null) {
                    throw new IllegalStateException("not an image: " + image);
                }
                BufferedImage view = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = view.createGraphics();
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, width, height);
                double scale = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
                int w = (int) (source.getWidth() * scale), h = (int) (source.getHeight() * scale);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(source, (width - w) / 2, (height - h) / 2, w, h, null);
                g.dispose();
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int rgb = view.getRGB(x, y);
                        int luma = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
                        nv21[y * width + x] = (byte) luma;
                    }
                }
            }
            frame = nv21;
            frameKey = key;
        }
        return frame;
    }
}
