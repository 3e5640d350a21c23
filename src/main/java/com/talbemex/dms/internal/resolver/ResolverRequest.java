/*
 * Immutable holder for one resolve call: the query path built by ResolverTask, the body carrying
 * device information, and the payload it belongs to, handed to the server utility.
 */
package com.talbemex.dms.internal.resolver;

import com.talbemex.dms.payload.Payload;

public class ResolverRequest {
    private final String mQuery;
    private final String mBody;
    private final Payload mPayload;

    public ResolverRequest(String query, String body, Payload payload) {
        this.mQuery = query;
        this.mBody = body;
        this.mPayload = payload;
    }

    public String getQuery() {
        return mQuery;
    }

    public String getBody() {
        return mBody;
    }

    public Payload getPayload() {
        return mPayload;
    }
}
