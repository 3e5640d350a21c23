/*
 * Checks the icon repository service against StandInServer. A fresh graph and SDK initialisation
 * supply the service, and retrieveIconRepository loads the icons asynchronously, so lookups by id
 * and the stored SetupInfo are checked only after waiting. The test then makes the stored etag
 * stale and shows that a lookup for an unknown id returns null and issues one GET. After the main
 * looper drains, a second miss issues one HEAD and throws. The @After method terminates the SDK
 * for the application after each test.
 */
package com.hp.linkreadersdk.coins.icon;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.hp.linkreadersdk.Await;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.LinkReaderSDK;
import com.hp.linkreadersdk.scan.SetupInfo;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.reactiveandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IconRepositoryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void terminate() {
        // Runs after each test so the SDK started inside the test body is shut down before the
        // next test rebuilds the graph.
        LinkReaderSDK.terminate(app);
    }

    @Test
    public void iconsComeBackByIdAndAnUnknownIdIsFetchedAgainOnlyWhenTheEtagChanged() {
        StandInServer.start();
        Injector.recreateGraph(app);
        LinkReaderSDK.initialize(app);
        IconRepositoryService icons = Injector.getObjectGraph().get(IconRepositoryService.class);

        icons.retrieveIconRepository();
        // Retrieval runs in the background, so the lookup is repeated through Await until the
        // share icon is available.
        Icon share = Await.until(() -> icons.getIconById("share"));
        assertEquals("https://pages.example/images/logo.png", share.getUrl());
        // Ordering by id descending makes the newest SetupInfo row the one checked; it records
        // repository version 3 after the load.
        assertEquals(3, Select.from(SetupInfo.class).orderBy("id DESC").fetchSingle().getRepositoryVersion());

        int gets = StandInServer.requests("GET /icons").size();
        // Reaches the private iconRepository field and overwrites its etag so the next miss for an
        // unknown id sees a mismatch.
        ReflectionHelpers.<IconRepository>getField(icons, "iconRepository").setEtag("\"older\"");
        // The miss answers null at once, and exactly one extra GET is recorded.
        assertNull(icons.getIconById("coupon"));
        assertEquals(gets + 1, StandInServer.requests("GET /icons").size());

        // Draining the main looper lets the refresh started by that miss deliver before the next
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        int heads = StandInServer.requests("HEAD /icons").size();
        // With the etag now current, the miss sends exactly one HEAD and the lookup throws
        // IllegalStateException instead of returning null.
        assertThrows(IllegalStateException.class, () -> icons.getIconById("coupon"));
        assertEquals(heads + 1, StandInServer.requests("HEAD /icons").size());
        // the refresh that the unknown id started ends before the database closes
        Await.until(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(icons, "retrieveRepositoryTask").getStatus() == AsyncTask.Status.FINISHED);
    }
}
