/*
 * Coin action that shares a payoff's URL and label. It builds a send intent and asks which
 * activities accept it. That list goes to a chooser dialog rather than to a direct launch, and an
 * empty list fails with an unexpected coin error.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.utils.ChooseApplicationDialogFactory;
import com.hp.linkreadersdk.utils.ShareIntentFactory;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ShareAction extends CoinAction {
    public static String TAG = "ShareAction";
    
    @Inject
    ShareIntentFactory intentFactory;
    
    @Inject
    Bus bus;
    
    @Inject
    ChooseApplicationDialogFactory dialogFactory;

    public ShareAction(PayoffAction payoffAction, Activity context) {
        super(payoffAction, context);
       
        bus.register(this);
        
    }
    
    @Override
    protected void performAction() throws CoinError.CoinUnexpectedError {
     Intent i = intentFactory.createSendIntent(payoffAction.getData().getURL(), payoffAction.getLabel());
        
        List<ResolveInfo> infoList = new ArrayList<ResolveInfo>(getContext().getPackageManager().queryIntentActivities(i, 0));
        
        if (infoList.size() == 0) {
            throw CoinError.coinUnexpectedError(payoffAction);
        } else {
            // The dialog is shown through the support fragment manager, so the context must be an
            // AppCompatActivity; any other Activity makes this cast throw ClassCastException.
            dialogFactory.create(
                    infoList,
                    payoffAction.getData().getURL(),
                    payoffAction.getLabel()).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), TAG);
        }
    }

}
