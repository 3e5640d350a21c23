/*
 * Immutable pair of an HTTP status code and the response text; ResolverTask treats only code 200
 * as success.
 */
package com.talbemex.dms.internal.resolver;

public class ResolverResponse {
    private final int mReponseCode;
    private final String mContents;

    public ResolverResponse(int responseCode, String contents) {
        this.mReponseCode = responseCode;
        this.mContents = contents;
    }

    public int getCode() {
        return mReponseCode;
    }

    public String getContents() {
        return mContents;
    }
}
