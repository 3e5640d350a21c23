package com.talbemex.dms.imported.camerasettings;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import com.talbemex.dms.internal.SdkInitProvider;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Applies the camera-settings knowledge base to the camera: the first rule that matches the device
 * gives the preview resolution and the camera settings. The knowledge base comes from the reader
 * options (CameraKbJson) or, without it, from the knowledge-base file of the app.
 */
public class CameraOptimizer {
    private static final String TAG = "CameraOptimizer";
    private static final String KB_DIR = "camerasettings";
    private static final String KB_FILE = "CameraSettingsKB_Android.json";
    /** Used when no rule gives a resolution. */
    private static final Point DEFAULT_RESOLUTION = new Point(1280, 720);

    private CameraSettings mSettings;
    private String mLoadedJson;
    private long mLoadedFileTime;

    /** The knowledge-base file, which KBWatcher watches too. */
    static File getKbFile() {
        return new File(SdkInitProvider.getAppContext().getDir(KB_DIR, Context.MODE_PRIVATE), KB_FILE);
    }

    /**
     * Loads the given knowledge base; with null, loads the file when it is new or has changed.
     */
    public synchronized void loadKb(String json) {
        if (null == json) {
            File file = getKbFile();
            if (!file.exists() || file.lastModified() == mLoadedFileTime)
                return;
            mLoadedFileTime = file.lastModified();
            json = readFile(file);
        } else if (json.equals(mLoadedJson)) {
            return;
        }
        mLoadedJson = json;
        try {
            CameraSettings settings = new KBParser().initWithJson(json);
            if (null != settings.getKBVersion())
                mSettings = settings;
        } catch (JSONException e) {
            Log.e(TAG, "Invalid camera settings KB", e);
        }
    }

    public synchronized boolean isCameraKbLoaded() {
        return null != mSettings;
    }

    public synchronized CameraSettings getCameraKB() {
        return null != mSettings ? mSettings : new CameraSettings();
    }

    /**
     * Sets the preview size nearest to the rule's resolution and the rule's camera settings. The
     * parameters are returned unchanged when no rule applies.
     */
    public Camera.Parameters getBestCameraParameters(Camera.Parameters params) {
        Point resolution = getRuleResolution();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (null != resolution && null != sizes && !sizes.isEmpty()) {
            Point best = pickSize(resolution, sizes);
            params.setPreviewSize(best.x, best.y);
        }
        String settings = getRuleSettings();
        if (null != settings) {
            for (String kvp : settings.split(";")) {
                String[] kv = kvp.split("=", 2);
                if (kv.length == 2)
                    params.set(kv[0].trim(), kv[1].trim());
            }
        }
        return params;
    }

    /**
     * The rule's camera settings ("key=value;..."), or null when no rule applies. The preview
     * sizes passed in are chosen from with getRecommendedResolution instead.
     */
    public String getBestCamera2Parameters(String previewSizes) {
        return getRuleSettings();
    }

    public Point getRecommendedResolution() {
        Point resolution = getRuleResolution();
        return null != resolution ? resolution : new Point(DEFAULT_RESOLUTION);
    }

    /** The largest supported size with no more pixels than wanted, else the smallest. */
    private static Point pickSize(Point wanted, List<Camera.Size> sizes) {
        List<ResolutionPoints> points = new ArrayList<>();
        for (Camera.Size s : sizes)
            points.add(new ResolutionPoints(s.width, s.height));
        Collections.sort(points);
        Point best = points.get(0);
        for (ResolutionPoints p : points)
            if (p.compareTo(wanted) <= 0)
                best = p;
        return best;
    }

    private Point getRuleResolution() {
        for (Parameters p : getRuleParameters()) {
            try {
                if (null != p.getWidth() && null != p.getHeight())
                    return new Point(Integer.parseInt(p.getWidth().trim()), Integer.parseInt(p.getHeight().trim()));
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid resolution in camera settings KB");
            }
        }
        return null;
    }

    private String getRuleSettings() {
        StringBuilder sb = new StringBuilder();
        for (Parameters p : getRuleParameters()) {
            if (null != p.getCameraCorrections() && !p.getCameraCorrections().isEmpty()) {
                if (sb.length() > 0)
                    sb.append(';');
                sb.append(p.getCameraCorrections());
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private synchronized List<Parameters> getRuleParameters() {
        List<Parameters> result = new ArrayList<>();
        Rules rule = null != mSettings ? mSettings.getDeviceRule() : null;
        if (null != rule && null != rule.getActions())
            for (Actions a : rule.getActions())
                if (null != a.getParameters())
                    result.add(a.getParameters());
        return result;
    }

    private static String readFile(File file) {
        try (InputStream input = new FileInputStream(file)) {
            byte[] raw = new byte[(int) file.length()];
            int n = 0;
            while (n < raw.length) {
                int r = input.read(raw, n, raw.length - n);
                if (r < 0)
                    break;
                n += r;
            }
            return new String(raw, 0, n, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Cannot read camera settings KB", e);
            return null;
        }
    }
}
