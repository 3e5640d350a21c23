/*
 * Robolectric tests of client-ID authorization against the local service that StandInServer
 * starts. Each test begins with that service running and a freshly built Injector graph. Each then
 * calls authorizeWithClientID with a callback that fails the test on success and records the error
 * code on failure. The tests check the code reported, the service level kept in
 * LinkReaderPreferences, and, for one call, the X-user-info header sent.
 */
package com.hp.linkreadersdk;

import android.app.Application;

import com.hp.linkreadersdk.enums.LinkReaderSDKServiceLevel;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicReference<ErrorCode> failure = new AtomicReference<>();
    /**
     * Each failure overwrites the stored code, so a test making two calls clears it with
     * getAndSet(null) in between.
     */
    private final AuthenticationCallback callback = new AuthenticationCallback() {
        @Override
        public void onAuthenticationSuccess() {
            throw new AssertionError("the licence check passed");
        }

        @Override
        public void onAuthenticationFailed(ErrorCode errorCode) {
            failure.set(errorCode);
        }
    };

    @Before
    public void startTheServiceAndAFreshGraph() {
        StandInServer.start();
        Injector.recreateGraph(app);
    }

    private LinkReaderManager manager() {
        return Injector.getObjectGraph().get(LinkReaderManager.class);
    }

    @Test
    public void theServiceRefusesAClientIdAndTheSdkIsDenied() {
        // Seeds NETWORK_ERROR first, so the later DENIED check shows that the refusal overwrote
        // the stored level.
        LinkReaderPreferences.setServiceLevel(app, LinkReaderSDKServiceLevel.NETWORK_ERROR.name());
        manager().authorizeWithClientID("client-1", callback, app);

        // The failure is delivered through the main looper, so Await idles it until a code is set.
        assertEquals(ErrorCode.API_KEY_INVALID, Await.until(failure::get));
        assertEquals(LinkReaderSDKServiceLevel.DENIED.name(), LinkReaderPreferences.getServiceLevel(app));
        assertFalse(manager().isAuthorized());
        assertEquals("client-id=client-1;app-bundle-id=" + app.getPackageName() + ";sdk-version=" + BuildConfig.VERSION_NAME,
                StandInServer.lastHeader("POST /auth/v2/authorize_app", "X-user-info"));
    }

    @Test
    public void anEmptyIdOrAnUnreachableServiceFailsWithoutAnAnswer() {
        int requests = StandInServer.requests("POST /auth/v2/authorize_app").size();
        manager().authorizeWithClientID("", callback, app);
        assertEquals(ErrorCode.API_KEY_INVALID, failure.getAndSet(null));
        // An empty ID fails at once without any request, as the unchanged request count shows.
        assertEquals(requests, StandInServer.requests("POST /auth/v2/authorize_app").size());

        StandInServer.stop();
        try {
            manager().authorizeWithClientID("client-1", callback, app);
            assertEquals(ErrorCode.CONNECTION_ERROR, Await.until(failure::get));
            assertEquals(LinkReaderSDKServiceLevel.NETWORK_ERROR.name(), LinkReaderPreferences.getServiceLevel(app));
        } finally {
            // Restarts the service even when an assertion fails, so later tests still find it
            // running.
            StandInServer.start();
        }
    }
}
