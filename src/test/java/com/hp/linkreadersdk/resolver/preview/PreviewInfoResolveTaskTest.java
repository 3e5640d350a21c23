/*
 * Runs PreviewInfoResolveTask against StandInServer and checks the PreviewInfo it passes to its
 * listener. An HTML page yields its description and image URL, and a non-page URL yields its MIME
 * type and its own URL. The helper preview builds the task with a PreviewInfoResolver and the
 * MimeTypeResolver taken from the Injector graph, executes it, and blocks in Await.until until the
 * listener has stored a result.
 */
package com.hp.linkreadersdk.resolver.preview;

import android.app.Application;

import com.hp.linkreadersdk.Await;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;
import com.hp.linkreadersdk.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreviewInfoResolveTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the listener's latest result. preview takes it with getAndSet(null), so the second
     * call waits for its own result instead of returning the first page's.
     */
    private final AtomicReference<PreviewInfo> info = new AtomicReference<>();

    private PreviewInfo preview(String url) {
        MimeTypeResolver mimeTypeResolver = Injector.getObjectGraph().get(MimeTypeResolver.class);
        new PreviewInfoResolveTask(url, new PreviewInfoResolveTask.Listener() {
            @Override
            public void onPreviewInfoRetrieved(String url, PreviewInfo previewInfo) {
                info.set(previewInfo);
            }

            @Override
            public void onHttpResponseError(String url) {
                throw new AssertionError("HTTP error for " + url);
            }
        }, new PreviewInfoResolver(new HTMLCharsetParser(), mimeTypeResolver), app, mimeTypeResolver).execute();
        return Await.until(() -> info.getAndSet(null));
    }

    @Test
    public void aPageGivesItsTitleAndImageAndAFileItsType() {
        StandInServer.start();
        // The graph is recreated after StandInServer.start(), so the objects preview takes from it
        // are built while the server is running.
        Injector.recreateGraph(app);

        PreviewInfo page = preview("https://pages.example/");
        assertEquals("Spring catalogue 2024", page.getDescription());
        assertEquals("https://pages.example/images/logo.png", page.getImageUrl());

        PreviewInfo file = preview("https://pages.example/report");
        assertEquals("application/pdf", file.getMimeType());
        assertEquals("https://pages.example/report", file.getUrl());
    }
}
