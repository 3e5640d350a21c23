package com.hp.linkreadersdk.payoff;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.linkreadersdk.presenter.ErrorPresenter;
import com.hp.linkreadersdk.resolver.ResolveStatus;

import java.io.Serializable;

import javax.inject.Inject;

/**
 * Starts the payoff activity and handles its result
 */
public class PayoffResultHandler {
    /**
     * Results with this code must be forwarded to handlePayoffActivityResult, which ignores all
     * other codes.
     */
    public static final int PAYOFF_ACTIVITY_REQUEST_CODE = 1;  // The request code

    @Inject
    DialogsControl dialogsControlCreator;

    /**
     * Starts the payoff activity for a result that is later passed to handlePayoffActivityResult(int, int, Intent, AppCompatActivity)
     *
     * @param appCompatActivity the activity that starts the payoff activity
     * @param intent Intent parameter for the activity
     */
    public void startPayoffActivityForResult(AppCompatActivity appCompatActivity, Intent intent) {
        // With a null activity nothing is started, so no result will arrive.
        if (appCompatActivity != null) {
            appCompatActivity.startActivityForResult(intent, PAYOFF_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Displays the error passed with extra 'error' in the result intent of the payoff activity
     *
     * @param requestCode request code of the PayoffActivity passed in result
     * @param resultCode result code of the PayoffActivity passed in result
     * @param data intent of the PayoffActivity passed in result
     * @param appCompatActivity the activity used to present the error
     */
    public void handlePayoffActivityResult(int requestCode, int resultCode, Intent data, AppCompatActivity appCompatActivity) {
        // Only RESULT_OK results are examined, and data must be non-null for them.
        if (requestCode == PAYOFF_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Each of the three supported enum types goes to its matching ErrorPresenter overload.
            // A value of any other type is ignored.
            Serializable error = data.getSerializableExtra(PayoffActivity.ERROR_BUNDLE_KEY);
            if (error != null) {
                ErrorPresenter errorPresenter = new ErrorPresenter();
                if (error instanceof ResolveStatus.StatusCode) {
                    errorPresenter.presentErrorMessage((ResolveStatus.StatusCode) error, appCompatActivity);

                } else if (error instanceof PayoffStatus.StatusCode) {
                    errorPresenter.presentErrorMessage((PayoffStatus.StatusCode) error, appCompatActivity);
                } else if (error instanceof ErrorPresenter.PresentationStatus) {
                    errorPresenter.presentErrorMessage((ErrorPresenter.PresentationStatus) error, appCompatActivity);
                }
            }
        }
    }
}
