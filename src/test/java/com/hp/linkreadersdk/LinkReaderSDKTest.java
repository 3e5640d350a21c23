/*
 * Covers LinkReaderSDK's lifecycle and its LPP stack preference. Before each test the SDK is
 * terminated and Injector's static graph is cleared by reflection, so initialize cannot reuse a
 * graph left over from another test. The lifecycle test checks that the Dagger graph injects the
 * same LinkReaderManager and Presenter into both capture managers, that a repeated initialize
 * keeps the same graph, and that terminate closes the database.
 */
package com.hp.linkreadersdk;

import android.app.Application;

import com.hp.linkreadersdk.api.LPPType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoffs.WebPayoff;
import com.hp.linkreadersdk.scan.ScanInfo;
import com.hp.linkreadersdk.scan.ScanInfoFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LinkReaderSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startTheAppWithoutEarlierTestsState() throws Exception {
        LinkReaderSDK.terminate(app);
        // Injector holds its graph in a private static field named graph; setting it to null gives
        // initialize a clean start.
        Field graph = Injector.class.getDeclaredField("graph");
        graph.setAccessible(true);
        graph.set(null, null);
    }

    @After
    public void terminate() {
        LinkReaderSDK.terminate(app);
    }

    @Test
    public void initializeOpensTheDatabaseAndBuildsTheGraph() throws Exception {
        LinkReaderSDK.initialize(app);
        ObjectGraph graph = LinkReaderSDK.getObjectGraph();
        // validate makes Dagger check that every binding in the graph can be satisfied, so a
        // wiring gap fails here rather than at a later get.
        graph.validate();

        LinkReaderManager manager = graph.get(LinkReaderManager.class);
        LinkReaderCaptureManager captureManager = graph.get(LinkReaderCaptureManager.class);
        HeadlessCaptureManager headless = graph.get(HeadlessCaptureManager.class);
        Presenter presenter = graph.get(Presenter.class);
        assertSame(manager, captureManager.linkReaderManager);
        assertSame(manager, headless.linkReaderManager);
        assertSame(presenter, headless.presenter);
        // In this bare test app, a plain web payoff is expected to be reported as not presentable.
        assertFalse(presenter.canPresentPayoff(new WebPayoff("https://example.com", TriggerType.QRCODE)));

        // A second initialize must return the very same graph instance, not build a new one.
        LinkReaderSDK.initialize(app);
        assertSame(graph, LinkReaderSDK.getObjectGraph());
        // Saving a ScanInfo and reading it back through ScanInfoFacade shows the database is open
        // after initialize.
        new ScanInfo().save();
        assertNotNull(ScanInfoFacade.getLastScanInfo().getPayloadSource());

        LinkReaderSDK.terminate(app);
        // After terminate, reading the last scan info must throw IllegalStateException; only that
        // exception type is caught, so any other error still fails the test.
        try {
            ScanInfoFacade.getLastScanInfo();
            fail("the database is still open");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void lppStackRoundTrips() {
        // Each LPPType is stored, then read back both as its raw type value and as the enum
        // rebuilt from preferences.
        for (LPPType type : LPPType.values()) {
            assertTrue(LinkReaderSDK.setLppStack(app, type));
            assertEquals(type.getType(), LinkReaderSDK.getLppStack(app));
            assertSame(type, LPPType.fromPreferences(app));
        }
    }
}
