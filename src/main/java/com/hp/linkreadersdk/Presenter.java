package com.hp.linkreadersdk;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Optional;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.presenter.ErrorPresenter;
import com.hp.linkreadersdk.presenter.PayoffPresenter;
import com.hp.linkreadersdk.presenter.PayoffPresenterFactory;
import com.hp.linkreadersdk.presenter.PresentationBroadcastEvents;
import com.hp.linkreadersdk.utils.Log;

/**
 * errorPresenter and linkReaderManager are only set by the two-argument constructor. With the
 * empty constructor, presentError and canPresentPayoff fail on null.
 */
public class Presenter {
    private ErrorPresenter errorPresenter;
    private LinkReaderManager linkReaderManager;

    public Presenter() {
    }

    public Presenter(ErrorPresenter payoffErrorPresenter, LinkReaderManager linkReaderManager) {
        this.errorPresenter = payoffErrorPresenter;
        this.linkReaderManager = linkReaderManager;
    }

    /**
     * find a presenter for the payoff and use it to present the payoff;
     * without a presenter, only the dismiss event is sent
     */
    public void presentPayoff(final Payoff payoff, Context context) {
        Optional<PayoffPresenter> payoffPresenter = PayoffPresenterFactory.findPresenterForPayoff(payoff);
        if (payoffPresenter.isPresent()) {
            try {
                payoffPresenter.get().presentPayoff(payoff, context);
            } catch (ErrorPresenter.PresentationException e) {
                // The context is cast to AppCompatActivity only when presenting fails. Callers
                // whose presenters can throw must pass an activity of that type.
                presentError(e.getPresentationStatus(), (AppCompatActivity) context);
            }
        } else {
            // Sent even though nothing was shown, so listeners get the same end event as after a
            // real presentation.
            PresentationBroadcastEvents.sendDidDismissEvent(context);
            Log.d("LIVELINK_SDK", "There is no presenter capable of handling payoff type: "
                    + payoff.getPayoffType().name(), null);
        }
    }

    /**
     * check if there is a presenter for the payoff and the manager is authorized
     */
    public boolean canPresentPayoff(final Payoff payoff) {
        // The factory check runs first, so the manager is queried only when a presenter exists.
        return PayoffPresenterFactory.hasPresenter(payoff) && linkReaderManager.isAuthorized();
    }

    /**
     * Check if we have a presenter for this payoff type.
     */
    public boolean hasPresenter(final Payoff payoff) {
        return PayoffPresenterFactory.hasPresenter(payoff);
    }


    /**
     * presenting the error
     */
    public void presentError(ErrorPresenter.PresentationStatus status, AppCompatActivity appCompatActivity) {
        errorPresenter.presentErrorMessage(status, appCompatActivity);
    }
}
