/*
 * Reports the outcome of authentication: success, or failure with an ErrorCode.
 */
package com.hp.linkreadersdk;

public interface AuthenticationCallback {
    void onAuthenticationSuccess();

    void onAuthenticationFailed(ErrorCode errorCode);
}
