/*
 * Coin action that dials the number carried by a payoff. It builds a phone intent from the payoff
 * data, checks that an installed activity can handle it, and then launches it.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.resolver.factories.PhoneIntentFactory;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PhoneAction extends CoinAction {
  public static String TAG = "PhoneAction";

  @Inject
  PhoneIntentFactory intentFactory;

  @Inject
  Bus bus;

  public PhoneAction(PayoffAction payoffAction, Activity context) {
    super(payoffAction, context);
    bus.register(this);
  }

  @Override
  protected void performAction() throws CoinError.CoinUnexpectedError {
    Intent i = intentFactory.createPhoneIntent(payoffAction.getData().getNumber());
    List<ResolveInfo> infoList = new ArrayList<ResolveInfo>(getContext().getPackageManager().queryIntentActivities(i, 0));

    // An empty match list means no app can place the call. The action then reports a
    // CoinUnexpectedError for this payoff rather than letting startActivity throw.
    if (infoList.size() == 0) {
      throw CoinError.coinUnexpectedError(payoffAction);
    } else {
      getContext().startActivity(i);
    }
  }
}
