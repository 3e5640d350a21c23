package com.hp.linkreadersdk.utils;

public class HttpStatusValidator {

    /**
     * Client (4xx) and server (5xx) error codes.
     */
    public static boolean isErrorStatus(int statusCode) {
        return statusCode >= 400;
    }
}
