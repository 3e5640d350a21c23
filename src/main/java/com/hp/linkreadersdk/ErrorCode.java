package com.hp.linkreadersdk;

/**
 * List of available error codes returned in authentication callbacks.
 *
 */
public enum ErrorCode {
    /**
     * Client id rejected by the server (status 401).
     */
    API_KEY_INVALID,
    /**
     * Authentication request failed with any other client status.
     */
    BAD_AUTHREQUEST,
    /**
     * Key for connection error
     */
    CONNECTION_ERROR,
    /**
     * Key for general Error.
     */
    GENERAL_ERROR,
    /**
     * Server answered with status 500 or above.
     */
    SERVER_ERROR;

    /**
     * Method to handle errors coming from server and assign correct status to the error.
     *
     *
     * @param statusCode the status code returned by the server.
     * @return  ErrorCode generated error code.
     */
    public static ErrorCode getErrorFromStatusCode(int statusCode) {
        // 401 maps to API_KEY_INVALID and 500 or above to SERVER_ERROR. Everything else maps to
        // BAD_AUTHREQUEST, for example 404, or even 200.
        if (statusCode == 401) {
            return API_KEY_INVALID;
        } else if (statusCode >= 500) {
            return SERVER_ERROR;
        } else {
            return BAD_AUTHREQUEST;
        }
    }
}
