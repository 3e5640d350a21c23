package com.hp.linkreadersdk.payoff;

/**
 * Secure QR payoff; the app verifies it with the public key and recipe.
 */
public interface SQRPayoff extends Payoff {
    String getPublicKey();
    String getRecipe();
    String getSqrResolverUrl();
    String getTriggerId();
    void setTriggerId(String triggerId);
}
