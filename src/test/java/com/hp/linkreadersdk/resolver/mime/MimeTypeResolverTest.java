package com.hp.linkreadersdk.resolver.mime;

import android.app.Application;

import com.hp.linkreadersdk.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The HEAD request that ends the chain is taken by the webpage coin's download in CoinActionFactoryTest. */
@RunWith(RobolectricTestRunner.class)
public class MimeTypeResolverTest {

    @Test
    public void aUrlWithAnExtensionGetsItsTypeWithoutTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Injector.recreateGraph(app);
        assertEquals("image/png", Injector.getObjectGraph().get(MimeTypeResolver.class).resolveMimeType("https://example.com/a.png", "text/html"));
    }
}
