/*
 * Turns scanned QR text or watermark ids into Payoff objects and reports each outcome to
 * subclasses through didFindPayoff or didFailWithError. QR text classified as a link payoff is
 * sent to the resolve service when domain data is available or the text is from LPP; all other QR
 * text is parsed locally by PayoffFactory. Watermark ids always go to the resolve service, and its
 * response handler turns the JSON, status codes or exceptions into a payoff or an error. An SQR
 * payoff becomes an UNSUPPORTED_TYPE error when the injected manager reports no SQR support.
 */
package com.hp.linkreadersdk;

import android.content.Context;
import android.location.Location;

import com.hp.linkreadersdk.payoffs.PayoffError2;
import com.hp.linkreadersdk.payoffs.PayoffFactory;
import com.hp.linkreadersdk.payoffs.PayoffParseException;
import com.hp.linkreadersdk.api.LinkHttpCalls;
import com.hp.linkreadersdk.api.LinkHttpResponse;
import com.hp.linkreadersdk.api.linkApiCalls.handlers.HttpResponseHandler;
import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.models.translators.PayoffTranslator;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.payoff.PayoffError;
import com.hp.linkreadersdk.payoff.ResolveError;
import com.hp.linkreadersdk.resolver.DomainPayoffChecker;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;
import com.hp.linkreadersdk.utils.JSONHelper;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CaptureManagerBase {

    private static final String NOT_FOUND_REDIRECT_TO = "http://www.partner.example/mobileapplanding";

    /**
     * The Dagger adapter fills this field during construction; it is package-visible so the
     * adapter can assign it.
     */
    @Inject LinkReaderManager linkReaderManager;

    protected Context context;

    public CaptureManagerBase(Context context) {
        // Injection runs first, so linkReaderManager is set before any scan method uses it.
        // context is then used for QR classification and for resolve calls.
        Injector.getObjectGraph().inject(this);
        this.context = context;
    }

    public abstract void didFindPayoff(Payoff payoff);

    public abstract void didFailWithError(Exception exception);

    public void didFindQRCode(final String string) {
        // Only text that QRCodeKnownTypes classifies as LINK_PAYOFF can reach the server.
        if (QRCodeKnownTypes.fromUri(string, context).equals(QRCodeKnownTypes.LINK_PAYOFF)) {
            Payoff payoff;
            try {
                // The domain checks can throw URISyntaxException or MalformedURLException, which
                // are reported as INVALID_PAYOFF. From the factory, PayoffError2 maps to
                // UNSUPPORTED_TYPE and PayoffParseException to INVALID_PAYOFF.
                if (shouldInspectQRCode(string)) {
                    resolvePayload(string, TriggerType.QRCODE);
                } else {
                    //Dont resolve the payload, instead try and parse directly.
                    payoff = PayoffFactory.getInstance().payoffForData(string, TriggerType.QRCODE);
                    sendDidFindPayoffEvent(payoff);
                }
            } catch (URISyntaxException | MalformedURLException e) {
                didFailWithError(new PayoffError(PayoffError.ErrorCode.INVALID_PAYOFF));
            } catch (PayoffError2 payoffError) {
                didFailWithError((new PayoffError(PayoffError.ErrorCode.UNSUPPORTED_TYPE)));
            } catch (PayoffParseException e) {
                didFailWithError((new PayoffError(PayoffError.ErrorCode.INVALID_PAYOFF)));
            }
        } else {
            // Non-link QR text is always parsed locally, with the same error mapping as the link
            // branch.
            try {
                Payoff payoff = PayoffFactory.getInstance().payoffForData(string, TriggerType.QRCODE);
                sendDidFindPayoffEvent(payoff);
            } catch (PayoffError2 payoffError) {
                didFailWithError((new PayoffError(PayoffError.ErrorCode.UNSUPPORTED_TYPE)));
            } catch (PayoffParseException e) {
                didFailWithError(new PayoffError(PayoffError.ErrorCode.INVALID_PAYOFF));
            }
        }
    }

    /**
     * Call this method to send the input string to the Link resolve service; if a link payoff is
     * detected, the corresponding payoff is made available. Otherwise an error is reported.
     *
     * @param watermarkId the watermark id value found as part of a watermark scanning activity
     */
    public void didFindWatermark(String watermarkId) {
        resolvePayload(watermarkId, TriggerType.WATERMARK);
    }

    /**
     * Last gate before delivery: an SQR payoff turns into an UNSUPPORTED_TYPE error unless the
     * manager supports SQR, and every other type goes to didFindPayoff. Unlike the public
     * overload, it neither checks for null nor sets the source.
     */
    private void sendDidFindPayoffEvent(Payoff payoff) {
        if (payoff.getPayoffType().equals(PayoffType.SQR) && !linkReaderManager.isSqrSupported()) {
            didFailWithError(new PayoffError(PayoffError.ErrorCode.UNSUPPORTED_TYPE));
        } else {
            didFindPayoff(payoff);
        }
    }

    /**
     * A null payoff is reported as INVALID_PAYOFF. Otherwise the trigger type is recorded as the
     * payoff's source before the SQR check.
     */
    public void sendDidFindPayoffEvent(Payoff payoff, TriggerType trigger) {
        if (payoff == null) {
            didFailWithError(new PayoffError(PayoffError.ErrorCode.INVALID_PAYOFF));
        } else {
            payoff.setSource(trigger);
            sendDidFindPayoffEvent(payoff);
        }
    }

    /**
     * This method inspects the input QR Code string to make a decision whether we should parse the string directly or query the server
     *
     * @param string the QR Code string to be parsed
     * @return whether we should query the server
     * @throws URISyntaxException
     * @throws MalformedURLException
     */
    private boolean shouldInspectQRCode(String string) throws MalformedURLException, URISyntaxException {
        // The server is used whenever any domain data is available. Only when none is available
        // does the LPP check decide.
        return DomainPayoffChecker.domainsAvailable(context) ||
                    DomainPayoffChecker.isFromLPP(context, string);
    }

    private void resolvePayload(String payloadDataAsString, TriggerType triggerType) {
        // Location stays null when the manager or its location holder is missing, and null is then
        // passed to the request.
        Location location = null;

        if (linkReaderManager != null && linkReaderManager.getLocationHolder() != null) {
            location = linkReaderManager.getLocationHolder().getUserLocation();
        }

        // Results reach the subclass through the handler's callbacks, not through a return value.
        LinkHttpCalls.resolveTriggerId(context, linkReaderManager.getClientID(), location,
                                       payloadDataAsString,
                                         getHttpResponseHandler(triggerType));
    }

    private HttpResponseHandler getHttpResponseHandler(final TriggerType triggerType) {
        return new HttpResponseHandler() {
            @Override
            public void onSuccess(LinkHttpResponse response) {
                try {
                    // The body must be a JSON object whose payoff field is translated into a
                    // Payoff. A JSON error becomes INVALID_PAYOFF.
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    Payoff payoff = PayoffTranslator
                        .getPayoff(JSONHelper.getString(jsonObject, "payoff"));
                    sendDidFindPayoffEvent(payoff, triggerType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    didFailWithError(new PayoffError(PayoffError.ErrorCode.INVALID_PAYOFF));
                }
            }

            @Override
            public void onResponseCode(int responseCode) {
                didFailWithError(ResolveError.getErrorFromStatusCode(responseCode));
            }

            @Override
            public void onException(Exception exception) {
                // Only a SocketTimeoutException gives NETWORK_TIMEOUT; any other exception gives
                // NETWORK_ERROR.
                if (exception instanceof SocketTimeoutException) {
                    didFailWithError(new ResolveError(ResolveError.ErrorCode.NETWORK_TIMEOUT));
                } else {
                    didFailWithError(new ResolveError(ResolveError.ErrorCode.NETWORK_ERROR));
                }
            }
        };
    }

}
