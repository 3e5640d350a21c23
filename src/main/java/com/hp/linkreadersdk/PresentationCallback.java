/*
 * Hooks that report a payoff presentation showing, about to dismiss, or dismissed.
 */
package com.hp.linkreadersdk;

public interface PresentationCallback {
    void presentationWillDismiss();

    void presentationDidDismiss();

    void isPresenting();
}
