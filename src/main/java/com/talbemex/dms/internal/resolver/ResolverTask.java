/*
 * Performs one resolve request for a payload on a worker thread of the completion service and
 * packs most outcomes into a ResolvedContainer instead of throwing. Payloads that ResolveUtils
 * marks unresolvable are answered by ResolveUtils.simulateResolver. A connection that is not
 * secure yields Error_Unsupported_Resolver without any request being sent. Otherwise it builds a
 * ResolverRequest, sends it through TalbemexServerUtils.buildResponse, and maps the HTTP status or
 * caught exception to a ResolveError. An interrupt, or an exception type not caught here, escapes
 * call() and reaches the consumer as an ExecutionException.
 */
package com.talbemex.dms.internal.resolver;

import android.util.Log;

import com.talbemex.dms.imported.resolver.DeviceInfo;
import com.talbemex.dms.imported.resolver.TalbemexServerUtils;
import com.talbemex.dms.imported.resolver.ResolveUtils;
import com.talbemex.dms.imported.resolver.ResolvedContainer;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.resolved.BaseResolver;
import com.talbemex.dms.resolved.ResolveException;
import com.talbemex.dms.resolved.ResolvedContent;

import java.util.concurrent.Callable;

//The Callable class represents each of the individual task that are waiting to be run
//Implements Callable<T>
class ResolverTask implements Callable<ResolvedContainer> {
    private static final String TAG = "ResolverTask"; //used for logs
    private static final String mSdkVersion = "2.11";
    private final Payload mPayload;
    private final DeviceInfo mDeviceInfo;
    private final TalbemexServerUtils mTalbemexServerUtils;

    ResolverTask(Payload payload, DeviceInfo deviceInfo, TalbemexServerUtils talbemexServerUtils) {
        mPayload = payload;
        mDeviceInfo = deviceInfo;
        mTalbemexServerUtils = talbemexServerUtils;
    }

    @Override
    public ResolvedContainer call() throws Exception {
        // A worker interrupted before the work starts, for example by shutdownNow, throws here;
        // ResolverConsumer turns this into an interrupt that ends its loop.
        if (Thread.currentThread().isInterrupted()) {
            Log.d(TAG, "Interrupted");
            throw new InterruptedException();
        }

        //check resolvability
        if (!ResolveUtils.isResolvable(mPayload)) {
            return ResolveUtils.simulateResolver(mTalbemexServerUtils.getUrl(), mPayload);
        } else if (!mTalbemexServerUtils.isSecureConnection()) {
            return new ResolvedContainer(mPayload,
                    "", BaseResolver.ResolveError.Error_Unsupported_Resolver, 0); //Zero as CPU execution time
        }

        String requestUrl = "payoffcpm/";

        Payload payload = getPayload();
        // The query takes the form payoffcpm/<reformatted payload>?clientdata=<getVersion()>, and
        // the reformatting is left to ResolveUtils.
        requestUrl += ResolveUtils.reformatForResolve(payload.getPayloadString()); //Append formated payload

        requestUrl += "?clientdata=" + getVersion();

        String resolveData = mDeviceInfo.buildDeviceInfo(false).toString();

        // The request carries the query URL, the device info as body and the payload
        final ResolverRequest requestData = new ResolverRequest(requestUrl, resolveData, payload);

        ResolvedContainer resolvedContainer = null;
        BaseResolver.ResolveError errorResult = BaseResolver.ResolveError.None;
        long startTimeMs = System.currentTimeMillis();
        try {
            ResolverResponse response = mTalbemexServerUtils.buildResponse(requestData);
            long endTimeMs = System.currentTimeMillis();
            // Elapsed wall-clock time of the server call, cast to int; with a start of 1000 and an
            // end of 1250 the container records 250.
            long cpuTimeMs = endTimeMs - startTimeMs;
            int errorCode = response.getCode();
            if (errorCode != 200) {
                Log.e(TAG,
                        "Error in resolve(), check your resolver credentials.  Http Status Code = " + String.valueOf(errorCode));
                String resolveDataStr = "Resolve data = " + requestData.getQuery();
                Log.e(TAG, resolveDataStr);
                // Non-200 statuses map as follows: 400 gives Error_Invalid_Response, 401 gives
                // Error_Invalid_Credentials, and any other code, such as 500, gives Error_Network.
                // In each case the query text is kept as the message.
                switch (errorCode) {
                    case 400:
                        return new ResolvedContainer(payload,
                                resolveDataStr, BaseResolver.ResolveError.Error_Invalid_Response, (int) cpuTimeMs);
                    case 401:
                        return new ResolvedContainer(payload,
                                resolveDataStr, BaseResolver.ResolveError.Error_Invalid_Credentials, (int) cpuTimeMs);
                    default:
                        return new ResolvedContainer(payload,
                                resolveDataStr, BaseResolver.ResolveError.Error_Network, (int) cpuTimeMs);
                }
            } else {
                resolvedContainer = new ResolvedContainer(payload,
                        new ResolvedContent(payload, response.getContents()),
                        "",
                        (int) cpuTimeMs);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG,
                    "Network error - IllegalArgumentException (" + e.getMessage() + ")"
            );
            errorResult = BaseResolver.ResolveError.Error_Network;
        } catch (ResolveException e) {
            Log.d(TAG, "Parsing error in returned JSON");
            errorResult = BaseResolver.ResolveError.Error_Invalid_Response;
        }
        // Reached only after a caught exception, so the container carries that error with an empty
        // message and a time of 0.
        if (resolvedContainer == null) {
            resolvedContainer = new ResolvedContainer(payload,
                    "",
                    errorResult,
                    0);
        }
        return resolvedContainer;
    }

    String getVersion() {
        return mSdkVersion;
    }

    Payload getPayload() {
        return mPayload;
    }
}
