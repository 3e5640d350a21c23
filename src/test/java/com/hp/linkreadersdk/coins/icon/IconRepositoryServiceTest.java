package com.hp.linkreadersdk.coins.icon;

import android.app.Application;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IconRepositoryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void terminate() {
        LinkReaderSDK.terminate(app);
    }

    @Test
    public void iconsComeBackByIdAndAnUnknownIdWithAnUnchangedEtagRefetchesTheRepository() {
        StandInServer.start();
        Injector.recreateGraph(app);
        LinkReaderSDK.initialize(app);
        IconRepositoryService icons = Injector.getObjectGraph().get(IconRepositoryService.class);

        icons.retrieveIconRepository();
        Icon share = Await.until(() -> icons.getIconById("share"));
        assertEquals("https://pages.example/images/logo.png", share.getUrl());
        assertEquals(3, Select.from(SetupInfo.class).orderBy("id DESC").fetchSingle().getRepositoryVersion());

        int heads = StandInServer.requests("HEAD /icons").size();
        int gets = StandInServer.requests("GET /icons").size();
        assertNull(icons.getIconById("coupon"));
        assertEquals(heads + 1, StandInServer.requests("HEAD /icons").size());
        assertEquals(gets + 1, StandInServer.requests("GET /icons").size());
    }
}
