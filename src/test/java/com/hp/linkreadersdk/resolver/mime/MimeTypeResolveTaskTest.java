package com.hp.linkreadersdk.resolver.mime;

import android.app.Application;

import com.hp.linkreadersdk.Await;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MimeTypeResolveTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aUrlWithoutAnExtensionGetsTheTypeTheServerAnswers() {
        StandInServer.start();
        Injector.recreateGraph(app);
        AtomicReference<String> type = new AtomicReference<>();

        new MimeTypeResolveTask("https://pages.example/report", new MimeTypeResolveTask.Listener() {
            @Override
            public void onSuccess(String url, String mimeType) {
                type.set(mimeType);
            }

            @Override
            public void onError(Exception e) {
                type.set(e.toString());
            }
        }, Injector.getObjectGraph().get(MimeTypeResolver.class)).execute();

        assertEquals("application/pdf", Await.until(type::get));
    }
}
