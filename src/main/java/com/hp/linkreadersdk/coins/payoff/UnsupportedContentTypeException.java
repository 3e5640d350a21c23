package com.hp.linkreadersdk.coins.payoff;

/**
 * The content type label of a rich payoff is not one of ContentType's labels.
 */
public class UnsupportedContentTypeException extends Exception {

    public UnsupportedContentTypeException(String label) {
        super("Unsupported content type: " + label);
    }
}
