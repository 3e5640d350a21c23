/*
 * Callback contract for an HTTP call, reporting a parsed response, a bare status code, or an
 * exception.
 */
package com.hp.linkreadersdk.api.linkApiCalls.handlers;

import com.hp.linkreadersdk.api.LinkHttpResponse;

public interface HttpResponseHandler {

    void onSuccess(LinkHttpResponse response);

    void onResponseCode(int HTTPSResponseCode);

    void onException(Exception e);
}
