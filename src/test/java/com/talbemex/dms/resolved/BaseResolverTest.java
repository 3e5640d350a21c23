/*
 * Robolectric test of BaseResolver against StandInServer. A QR URL must resolve to a payoff whose
 * title and content are that URL, and a Code 39 text to a shopping search link. An EAN-13 must end
 * in Error_Invalid_Credentials, and the signed POST that StandInServer recorded for it is checked
 * header by header. Both resolver callbacks write into the shared outcomes list, which outcomeOf
 * clears and then waits on, so each call returns the first outcome of its own resolve.
 */
package com.talbemex.dms.resolved;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hp.linkreadersdk.stubs.StandInServer;
import com.sun.net.httpserver.Headers;
import com.talbemex.dms.imported.resolver.ResolveUtils;
import com.talbemex.dms.imported.resolver.TalbemexEncoder;
import com.talbemex.dms.internal.readers.barcodereader.PayloadBarcode;
import com.talbemex.dms.internal.readers.barcodereader.QRBarResult;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseResolverTest {
    private final List<Object> outcomes = new ArrayList<>();

    /**
     * Builds the payload from the CPM path of a barcode result carrying the symbology's bitmask
     * and text.
     */
    private static Payload decoded(BaseReader.ImageSymbology symbology, String code) {
        return new Payload(new PayloadBarcode(new QRBarResult(symbology.getBitmaskValue(), code)).getCpmPath());
    }

    private Object outcomeOf(BaseResolver resolver, Payload payload) throws InterruptedException {
        outcomes.clear();
        resolver.resolve(payload);
        // Idling alone cannot wait for work on other threads, so the loop idles the main looper
        // and sleeps 10 ms per turn until an outcome arrives or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; outcomes.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        // A timeout gives null, which the callers' later getPayoffs calls turn into a
        // NullPointerException.
        return outcomes.isEmpty() ? null : outcomes.get(0);
    }

    @Test
    public void resolvesQrCodesLocallyAndSignsServerRequestsThatTheVendorRefuses() throws Exception {
        // The server is started before the resolver so the recorded requests exist for the EAN
        // check.
        StandInServer.start();
        BaseResolver resolver = new BaseResolver("account", "secret", false, null) {
            @Override
            public void onPayloadResolved(ResolvedContent data) {
                outcomes.add(data);
            }

            @Override
            public void onError(Payload payload, ResolveError error) {
                outcomes.add(error);
            }
        };
        resolver.start();
        try {
            ResolvedContent qr = (ResolvedContent) outcomeOf(resolver, decoded(BaseReader.ImageSymbology.Image_QRCode, "https://example.com/a.b"));
            assertEquals("https://example.com/a.b", qr.getPayoffs().get(0).getTitle());
            assertEquals("https://example.com/a.b", qr.getPayoffs().get(0).getContent());
            ResolvedContent code39 = (ResolvedContent) outcomeOf(resolver, decoded(BaseReader.ImageSymbology.Image_1D_Code39, "AB 12"));
            // The space in "AB 12" is form-encoded as '+' in the q parameter.
            assertEquals("https://www.google.com/search?q=AB+12&tbm=shop", code39.getPayoffs().get(0).getContent());

            Payload ean = decoded(BaseReader.ImageSymbology.Image_1D_EAN13, "4006381333931");
            assertEquals(BaseResolver.ResolveError.Error_Invalid_Credentials, outcomeOf(resolver, ean));
            // The path is rebuilt the same way from the payload string so it can key the recorded
            // request.
            String path = "/api/v2/payoffcpm/" + ResolveUtils.reformatForResolve(ean.getPayloadString());
            Headers request = StandInServer.requests("POST " + path).get(0);
            // Method, Date, content type, Content-Length and path with the clientdata query,
            // joined by newlines. The SHA-512 signature of that string under the secret matches
            // only if the resolver signed the same fields in this order.
            String signed = "POST\n" + request.getFirst("Date") + "\napplication/json; charset=utf-8\n"
                    + request.getFirst("Content-Length") + "\n" + path + "?clientdata=2.11";
            assertEquals("account:" + TalbemexEncoder.encodeString(signed, "secret", TalbemexEncoder.ALGORITHM_TYPE.SHA512),
                    request.getFirst("Authorization"));
        } finally {
            // Released in finally so a failed assertion still stops the resolver.
            resolver.release();
        }
    }
}
