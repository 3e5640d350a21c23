/*
 * Checks that scanned triggers resolve, through the service that StandInServer answers for, to the
 * payoff type expected for each id. Each test starts the server and rebuilds the graph. The
 * capture manager's detection callback stores whatever arrives, payoff or exception, in one
 * AtomicReference that outcome() waits on and then clears, so every trigger is paired with one
 * read. The tests cover watermark ids, the headless manager's location headers, QR codes on a
 * configured domain, unknown ids and SQR support.
 */
package com.hp.linkreadersdk;

import android.app.Application;
import android.location.Location;
import android.util.Base64;

import com.hp.linkreadersdk.enums.LinkReaderSDKServiceLevel;
import com.hp.linkreadersdk.hpreveal.HPRevealCallback;
import com.hp.linkreadersdk.payload.LRUid;
import com.hp.linkreadersdk.payload.LRUidBase;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.AR;
import com.hp.linkreadersdk.payoff.CustomData;
import com.hp.linkreadersdk.payoff.DetectionCallback;
import com.hp.linkreadersdk.payoff.Html;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.payoff.PayoffError;
import com.hp.linkreadersdk.payoff.ResolveError;
import com.hp.linkreadersdk.payoff.RichPayoff;
import com.hp.linkreadersdk.payoff.SQRPayoff;
import com.hp.linkreadersdk.payoff.Web;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResolveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * outcome() empties this with getAndSet(null), so a result left by one trigger can never
     * satisfy the wait for the next.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    private LinkReaderCaptureManager capture;

    @Before
    public void startTheServiceAndAFreshGraph() {
        StandInServer.start();
        Injector.recreateGraph(app);
        capture = Injector.getObjectGraph().get(LinkReaderCaptureManager.class);
        capture.setDetectionCallback(new DetectionCallback() {
            @Override
            public void didFindPayoff(Payoff payoff) {
                outcome.set(payoff);
            }

            @Override
            public void didFailWithError(Exception exception) {
                outcome.set(exception);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T outcome() {
        // The cast is unchecked, so a payoff of another type, or an exception, fails with
        // ClassCastException where the caller assigns or uses the result.
        return (T) Await.until(() -> outcome.getAndSet(null));
    }

    @Test
    public void aWatermarkIdResolvesToThePayoffOfItsType() {
        // The watermark id is passed to didFindWatermark directly, without the camera, and must
        // resolve to a web payoff tagged as a watermark.
        capture.didFindWatermark("3000001");
        Web web = outcome();
        assertEquals("https://pages.example/", web.getUrl());
        assertEquals(TriggerType.WATERMARK, web.getSource());

        capture.didFindWatermark("3000002");
        // This id is expected to resolve to a rich payoff carrying a label and two actions.
        RichPayoff layout = outcome();
        assertEquals("Spring catalogue", layout.getLabel());
        assertEquals(2, layout.getActionsCount());

        capture.didFindWatermark("3000003");
        Html html = outcome();
        // The HTML body arrives Base64 encoded, so it is decoded before its text is checked.
        assertTrue(new String(Base64.decode(html.getBase64EncodedHtml(), Base64.DEFAULT)).contains("Genuine label"));

        capture.didFindWatermark("3000004");
        // The explicit type argument in this.<AR>outcome() is needed because there is no
        // assignment here from which Java could infer T.
        assertEquals("aura-42", this.<AR>outcome().getAuraId());

        capture.didFindWatermark("3000006");
        assertEquals("A-1001", this.<CustomData>outcome().getData().get("sku"));
    }

    @Test
    public void theHeadlessManagerResolvesAWatermarkUidAndSendsTheUsersLocation() throws Exception {
        // begins behind the service-level check by the test's own call
        LinkReaderPreferences.setServiceLevel(app, LinkReaderSDKServiceLevel.PARTNER.name());
        // The location holder returns this fixed location, which the resolve request must carry in
        // both its user-info and scan-context headers.
        Location location = new Location("app");
        location.setLatitude(45.5);
        location.setLongitude(-73.6);
        Injector.getObjectGraph().get(LinkReaderManager.class).setLocationHolder(() -> location);
        HeadlessCaptureManager headless = Injector.getObjectGraph().get(HeadlessCaptureManager.class);
        headless.setHpRevealCallback(new HPRevealCallback() {
            @Override
            public boolean handlePayoff(Payoff payoff) {
                outcome.set(payoff);
                return true;
            }

            @Override
            public boolean handleUID(LRUid uid) {
                return false;
            }

            @Override
            public void didFailWithError(Exception exception) {
                outcome.set(exception);
            }
        });

        // The headless manager gets a watermark uid directly, without any capture, and reports
        // through the callback set above.
        headless.resolveUID(new LRUidBase(TriggerType.WATERMARK, "3000001"));

        assertEquals("https://pages.example/", this.<Web>outcome().getUrl());
        // X-user-info must hold the location as latitude:longitude between commas, here
        // ,location=45.5:-73.6,.
        assertTrue(StandInServer.lastHeader("GET /resolver/resolve", "X-user-info").contains(",location=45.5:-73.6,"));
        // X-Scan-Context is Base64-encoded JSON, and the longitude is read from
        // scanContext.location.
        JSONObject scanContext = new JSONObject(new String(Base64.decode(StandInServer.lastHeader("GET /resolver/resolve", "X-Scan-Context"), Base64.DEFAULT)));
        assertEquals("-73.6", scanContext.getJSONObject("scanContext").getJSONObject("location").getString("longitude"));
    }

    @Test
    public void aQrCodeOnALinkResolverDomainIsResolved() {
        // links.example goes into the first domain list; the payoff URL expected below differs
        // from the scanned URL, which shows the code was resolved rather than opened as scanned.
        LinkReaderPreferences.setQrDomains(app, List.of("links.example"), List.of("labels.example"));

        capture.didFindQRCode("https://links.example/p/3000007");

        Web web = outcome();
        assertEquals("https://pages.example/report", web.getUrl());
        assertEquals(TriggerType.QRCODE, web.getSource());
    }

    @Test
    public void unknownIdsAreGoneAndSqrWaitsForSupport() {
        capture.didFindWatermark("3999999");
        // An id the service does not know is expected to come back as LINK_NO_LONGER_ACTIVE.
        assertEquals(ResolveError.ErrorCode.LINK_NO_LONGER_ACTIVE, this.<ResolveError>outcome().getErrorFromStatusCode());

        // The same SQR id is reported as UNSUPPORTED_TYPE until setSqrSupported(true), and
        // afterwards resolves to an SQRPayoff carrying that id as its trigger id.
        capture.didFindWatermark("3000005");
        assertEquals(PayoffError.ErrorCode.UNSUPPORTED_TYPE, this.<PayoffError>outcome().getErrorCode());
        Injector.getObjectGraph().get(LinkReaderManager.class).setSqrSupported(true);
        capture.didFindWatermark("3000005");
        assertEquals("3000005", this.<SQRPayoff>outcome().getTriggerId());
    }
}
