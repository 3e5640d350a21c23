/*
 * A checked exception that describes why link resolution failed. It holds an ErrorCode category
 * and, for generic HTTP failures, the raw status code. The static factory turns an HTTP status
 * into one of these. The instance getter of the same name only returns the stored category.
 * Equality and hashing use both fields.
 */
package com.hp.linkreadersdk.payoff;

public class ResolveError extends Exception{
    private ErrorCode errorCode;
    private int code;

    public ResolveError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ResolveError(ErrorCode errorCode, int code) {
        this.errorCode = errorCode;
        this.code = code;
    }

    private static final int NOT_FOUND_ERROR_CODE = 404;
    private static final int NOT_ACCEPTABLE_ERROR_CODE = 406;
    private static final int UNPROCESSABLE_ENTITY_ERROR_CODE = 422;

    /**
     * The checks run in order, so the specific statuses are caught before the generic 400-or-above
     * branch. For example, 404 and 406 give LINK_NO_LONGER_ACTIVE, 422 gives LINK_OUT_OF_RANGE,
     * 500 gives HTTP_ERROR with code 500, and 302 or 200 give UNEXPECTED with code 0.
     */
    public static ResolveError getErrorFromStatusCode(int statusCode) {
        if (statusCode == NOT_FOUND_ERROR_CODE || statusCode == NOT_ACCEPTABLE_ERROR_CODE) {
            return new ResolveError(ErrorCode.LINK_NO_LONGER_ACTIVE);

        } else if (statusCode == UNPROCESSABLE_ENTITY_ERROR_CODE) {
            return new ResolveError(ErrorCode.LINK_OUT_OF_RANGE);

        } else if (statusCode >= 400) {
            return new ResolveError(ErrorCode.HTTP_ERROR, statusCode);

        } else {
            return new ResolveError(ErrorCode.UNEXPECTED);
        }
    }

    /**
     * This overload takes no argument and converts nothing: it returns the category already stored
     * on this error.
     */
    public ErrorCode getErrorFromStatusCode(){
        return errorCode;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int hashCode() {
        int result = errorCode.hashCode();
        return 31 * result + code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResolveError that = (ResolveError) o;
        if (code != that.code) return false;
        return errorCode == that.errorCode;
    }

    public enum ErrorCode {
        NETWORK_ERROR,
        LINK_NO_LONGER_ACTIVE,
        LINK_OUT_OF_RANGE,
        UNEXPECTED,
        NETWORK_TIMEOUT,
        HTTP_ERROR
    }
}
