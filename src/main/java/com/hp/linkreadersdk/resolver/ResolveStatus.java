/*
 * Carries the outcome of resolving a scanned link as a throwable, pairing a StatusCode with an
 * HTTP code that stays 0 unless the two-argument constructor sets it. Factories map HTTP response
 * codes and caught exceptions to a status, and equals and hashCode compare only the status and
 * code.
 */
package com.hp.linkreadersdk.resolver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class ResolveStatus extends Exception {

    private static final int NOT_FOUND_ERROR_CODE = 404;
    private static final int NOT_ACCEPTABLE_ERROR_CODE = 406;
    private static final int UNPROCESSABLE_ENTITY_ERROR_CODE = 422;
    private StatusCode statusCode;
    private int code;

    public ResolveStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public ResolveStatus(StatusCode statusCode, int code) {
        this.statusCode = statusCode;
        this.code = code;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return code;
    }

    public static ResolveStatus createByResponseError(int responseError) {

        // 404 and 406 give LINK_NO_LONGER_ACTIVE and 422 gives LINK_OUT_OF_RANGE, in both cases
        // without keeping the code. Any other value of 400 or more keeps it, so 500 gives
        // HTTP_ERROR with code 500, while anything below 400, such as 302, gives UNEXPECTED.
        if ((responseError == NOT_FOUND_ERROR_CODE || responseError == NOT_ACCEPTABLE_ERROR_CODE))
            return new ResolveStatus(StatusCode.LINK_NO_LONGER_ACTIVE);
        else if (responseError == UNPROCESSABLE_ENTITY_ERROR_CODE)
            return new ResolveStatus(StatusCode.LINK_OUT_OF_RANGE);
        else if (responseError >= HttpURLConnection.HTTP_BAD_REQUEST)
            return new ResolveStatus(StatusCode.HTTP_ERROR, responseError);
        else
            return new ResolveStatus(StatusCode.UNEXPECTED);
    }

    public static ResolveStatus getByException(Throwable e) {
        // SocketTimeoutException is a subclass of IOException, so it must be tested first;
        // otherwise timeouts would report NETWORK_ERROR.
        if (e instanceof SocketTimeoutException) {
            return new ResolveStatus(StatusCode.NETWORK_TIMEOUT);
        } else if (e instanceof IOException) {
            return new ResolveStatus(StatusCode.NETWORK_ERROR);
        } else {
            return new ResolveStatus(StatusCode.UNEXPECTED);
        }

    }


    /**
     * Message and cause are ignored, so two instances built with the same status and code are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolveStatus that = (ResolveStatus) o;

        if (code != that.code) return false;
        if (statusCode != that.statusCode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = statusCode != null ? statusCode.hashCode() : 0;
        result = 31 * result + code;
        return result;
    }


    public enum StatusCode {
        NON_LPP_TYPE,
        OK,
        NETWORK_ERROR,
        LINK_NO_LONGER_ACTIVE,
        LINK_OUT_OF_RANGE,
        UNEXPECTED,
        NETWORK_TIMEOUT,
        HTTP_ERROR,
        UNKNOWN_HOST
    }

}
