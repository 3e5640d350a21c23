/*
 * Coin action that opens a messaging app for an SMS payoff. The whole payoff data goes to the
 * intent factory, and the resulting intent is started only if at least one installed activity
 * resolves it.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.resolver.factories.SMSIntentFactory;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SMSAction extends CoinAction {
  public static String TAG = "SMSAction";
     
  @Inject
  SMSIntentFactory intentFactory;  

  @Inject
  Bus bus;

  public SMSAction(PayoffAction payoffAction, Activity context) {
    super(payoffAction, context);
    bus.register(this);
  }

  @Override
  protected void performAction() throws CoinError.CoinUnexpectedError {
      Intent intent = intentFactory.createSMSSendIntent(payoffAction.getData());
      List<ResolveInfo> infoList = new ArrayList<ResolveInfo>(getContext().getPackageManager().queryIntentActivities(intent, 0));
      // Zero matching activities becomes a CoinUnexpectedError for the caller instead of an
      // ActivityNotFoundException from startActivity.
      if (infoList.size() == 0) {
        throw CoinError.coinUnexpectedError(payoffAction);
      } else {
        getContext().startActivity(intent);
      }
  }

}
