/*
 * Checked exception carrying an ErrorCode and an optional integer code. Equality and hashing use
 * only these two values, so errors with the same pair compare equal whatever their message or
 * stack.
 */
package com.hp.linkreadersdk.payoff;

public class PayoffError extends Exception {
    private ErrorCode errorCode;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int code;

    public PayoffError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public PayoffError(ErrorCode errorCode, int code) {
        this.errorCode = errorCode;
        this.code = code;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoffError that = (PayoffError) o;

        if (code != that.code) return false;
        if (errorCode != that.errorCode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Requires a non-null errorCode, which the constructors do not check.
        int result = errorCode.hashCode();
        result = 31 * result + code;
        return result;
    }

    public enum ErrorCode {
        UNSUPPORTED_TYPE, INVALID_PAYOFF, UNEXPECTED
    }
}
