/*
 * A checked exception that pairs a payoff outcome category with an optional integer code. Equality
 * and hashing use both fields, so two instances match only when category and code agree.
 */
package com.hp.linkreadersdk.payoff;

public class PayoffStatus extends Exception{
    private StatusCode statusCode;
    private int code;

    public PayoffStatus(StatusCode statusCode){
        this.statusCode = statusCode;
    }

    /**
     * The one-argument constructor leaves code at 0. Because of that, new
     * PayoffStatus(INVALID_PAYOFF) equals new PayoffStatus(INVALID_PAYOFF, 0).
     */
    public PayoffStatus(StatusCode statusCode, int code){
        this.statusCode = statusCode;
        this.code = code;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoffStatus that = (PayoffStatus) o;

        if (code != that.code) return false;
        return statusCode == that.statusCode;

    }

    @Override
    public int hashCode() {
        return 31 * statusCode.hashCode() + code;
    }

    public enum StatusCode {
        OK,
        UNSUPPORTED_TYPE,
        INCOMPLETE_PAYOFF,
        INVALID_PAYOFF,
        UNEXPECTED,
        RESOLVER_ERROR
    }
}
