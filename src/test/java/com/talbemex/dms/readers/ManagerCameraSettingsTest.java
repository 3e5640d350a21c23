/*
 * Checks that Manager takes camera-settings rules first from a KB JSON passed as a reader option,
 * then from the KB file in the app's camerasettings directory. From the first rule whose model
 * name matches, it recommends a resolution and parameters. Each reader is created and released
 * only so that Manager loads the KB. Recommendations are then read from the Manager singleton,
 * which is reset by reflection after each test.
 */
package com.talbemex.dms.readers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import com.talbemex.dms.readers.image.CaptureFormat;
import com.talbemex.dms.readers.image.ImageReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ManagerCameraSettingsTest {
    private static final int MASK = BaseReader.ImageSymbology.Image_Talbemex.getBitmaskValue()
            | BaseReader.ImageSymbology.Image_QRCode.getBitmaskValue();

    /**
     * Two rules are given. other matches only the model Other 9, so the one chosen here is the
     * second, this, which matches model names starting with //robo or robo on OS 5.0 or later. Its
     * width and height come from the arguments, and it sets sensitivityThreshold=40.
     */
    private static String kb(String version, int width, int height) {
        return "{\"docType\":\"CameraSettings\",\"kbVersion\":\"" + version + "\",\"platform\":\"Android\",\"rules\":["
                + "{\"ruleName\":\"other\",\"modelName\":{\"matches\":[\"Other 9\"]},"
                + "\"actions\":[{\"action\":\"set\",\"parameters\":{\"width\":\"1920\",\"height\":\"1080\"}}]},"
                + "{\"ruleName\":\"this\",\"modelName\":{\"startsWith\":[\"//robo\",\"robo\"]},\"minOSVersion\":\"5.0\","
                + "\"actions\":[{\"action\":\"set\",\"parameters\":{\"width\":\"" + width + "\",\"height\":\"" + height
                + "\",\"settings\":\"sensitivityThreshold=40\"}}]}]}";
    }

    private static void newReader(String key, String value) throws Exception {
        ReaderOptions options = new ReaderOptions();
        options.setValue(key, value);
        new ImageReader(MASK, options, CaptureFormat.YUV420).release();
    }

    /**
     * Clearing the static mInstance makes the next test build a new Manager instead of keeping
     * this test's KB and rule.
     */
    @After
    public void forgetTheKnowledgeBase() throws Exception {
        Field instance = Manager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void recommendsTheSettingsOfTheFirstMatchingRuleFromTheOptionsOrTheKbFile() throws Exception {
        newReader("CameraKbJson", kb("1.2", 640, 480));
        Manager manager = Manager.getInstance();
        assertEquals(new Point(640, 480), manager.getRecommendedResolution(0));
        assertEquals("sensitivityThreshold=40",
                manager.getRecommendedCamera2Parameters(0, "preview-size=1280x720;preview-size-values=1280x720,640x480"));
        Camera camera = Camera.open();
        Camera.Parameters params = manager.getRecommendedCameraParameters(0, camera.getParameters());
        camera.release();
        assertEquals(640, params.getPreviewSize().width);
        assertEquals("40", params.get("sensitivityThreshold"));
        assertEquals("1.2", manager.getCameraSettingsKBVersion());
        assertEquals("this", manager.getCameraSettingsKBCurrentRuleName());

        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getDir("camerasettings", Context.MODE_PRIVATE), "CameraSettingsKB_Android.json");
        Files.write(file.toPath(), kb("1.3", 320, 240).getBytes(StandardCharsets.UTF_8));
        // A new reader, created after the file is written, makes the same Manager instance report
        // the file's version 1.3 and its 320x240 resolution.
        newReader("OptionEntry2", "1");
        assertEquals(new Point(320, 240), manager.getRecommendedResolution(0));
        assertEquals("1.3", manager.getCameraSettingsKBVersion());
    }
}
