/*
 * Checks that QRCodeResolverDomainDownloader fetches the resolver domain lists and stores them in
 * LinkReaderPreferences. It also checks that DomainPayoffChecker and QRCodeKnownTypes then
 * classify URIs by those domains. The update task is dispatched and Await.until polls isUpdated
 * before anything is read.
 */
package com.hp.linkreadersdk.resolver.qrcode;

import android.app.Application;

import com.hp.linkreadersdk.Await;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.resolver.DomainPayoffChecker;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QRCodeResolverDomainDownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDomainsLandInThePreferencesAndTheCheckersKnowThem() throws Exception {
        StandInServer.start();
        Injector.recreateGraph(app);
        QRCodeResolverDomainDownloader domains = Injector.getObjectGraph().get(QRCodeResolverDomainDownloader.class);

        domains.dispatchUpdateDomainsTask();
        Await.until(domains::isUpdated);

        assertEquals(List.of("links.example"), LinkReaderPreferences.getLppResolverDomains(app));
        assertEquals(List.of("labels.example"), LinkReaderPreferences.getStegasisDomains(app));
        assertTrue(DomainPayoffChecker.domainsAvailable(app));
        assertTrue(DomainPayoffChecker.isFromLPP(app, "https://www.links.example/p/1"));
        assertEquals(QRCodeKnownTypes.LINK_PAYOFF, QRCodeKnownTypes.fromUri("https://go.links.example/p/1", app));
        assertEquals(QRCodeKnownTypes.URL, QRCodeKnownTypes.fromUri("https://pages.example/", app));
    }
}
