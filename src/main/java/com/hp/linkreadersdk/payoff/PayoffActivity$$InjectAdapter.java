/*
 * Wires a PayoffActivity into the Dagger object graph. attach asks the linker for the
 * PayoffResultHandler binding and for the members-only BaseActivity binding, and getDependencies
 * reports both as member-injection dependencies. injectMembers sets the handler field and then
 * delegates to the supertype binding so BaseActivity's injected fields are filled too. attach has
 * to run before get or injectMembers, because both read the bindings it stores.
 */
package com.hp.linkreadersdk.payoff;

import com.hp.linkreadersdk.activity.BaseActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PayoffActivity$$InjectAdapter extends Binding<PayoffActivity> implements MembersInjector<PayoffActivity>, Provider<PayoffActivity> {
  private Binding<PayoffResultHandler> payoffResultHandler;
  private Binding<BaseActivity> supertype;

  public PayoffActivity$$InjectAdapter() {
    // The provide key and the members key differ only by the "members/" prefix, and false marks
    // the binding as not a singleton.
    super("com.hp.linkreadersdk.payoff.PayoffActivity", "members/com.hp.linkreadersdk.payoff.PayoffActivity", false, PayoffActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    payoffResultHandler = (Binding<PayoffResultHandler>) linker.requestBinding("com.hp.linkreadersdk.payoff.PayoffResultHandler", PayoffActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.hp.linkreadersdk.activity.BaseActivity", PayoffActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(payoffResultHandler);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PayoffActivity get() {
    PayoffActivity result = new PayoffActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PayoffActivity object) {
    object.payoffResultHandler = payoffResultHandler.get();
    supertype.injectMembers(object);
  }

}
