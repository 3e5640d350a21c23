/*
 * Base class for coin actions. The constructor stores the payoff action, keeps the activity
 * through a weak reference and injects dependencies. perform runs the subclass's performAction and
 * normalises failures: CoinError passes through unchanged, and any other throwable is logged and
 * wrapped in an unexpected-error CoinError with the original as its cause.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;

import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.utils.Log;

import java.lang.ref.WeakReference;

public abstract class CoinAction {

    protected final PayoffAction payoffAction;
    /**
     * A weak reference keeps a cached action from holding its activity alive, so getContext can
     * return null once the activity has been collected.
     */
    private WeakReference<Activity> context;

    public CoinAction(PayoffAction payoffAction, Activity context) {
        this.payoffAction = payoffAction;
        this.context = new WeakReference<>(context);
        // Injection runs inside the base constructor, before the subclass constructor body.
        // Subclass @Inject fields are therefore usable there, but only if they have no initializer
        // that would overwrite the injected value.
        Injector.getObjectGraph().inject(this);
    }

    public final void perform(boolean isFirstRequestedAction) throws CoinError {
        try {
            performAction();
        } catch (Throwable e) {
            if (e instanceof CoinError) {
                throw (CoinError) e;
            } else {
                Log.e("LIVELINK_SDK", "Error while performing coin action: " + e.toString(), e);
                CoinError error = CoinError.coinUnexpectedError(payoffAction);
                error.initCause(e);
                throw error;
            }
        }
    }

    protected abstract void performAction() throws CoinError.CoinUnexpectedError, CoinError.CoinNetworkError;

    public void setContext(Activity context) {
        // The factory calls this each time it hands out a cached action, so the action targets the
        // activity of the latest request.
        this.context = new WeakReference<>(context);
    }

    public Activity getContext() {
        return context.get();
    }
}
