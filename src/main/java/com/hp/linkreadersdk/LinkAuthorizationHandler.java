package com.hp.linkreadersdk;

/**
 * Callback for the result of a login.
 */
public interface LinkAuthorizationHandler {
	void onLoginSuccess();
    void onLoginFail();
}
