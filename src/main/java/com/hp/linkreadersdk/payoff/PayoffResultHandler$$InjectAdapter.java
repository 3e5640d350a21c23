/*
 * Lets the Dagger object graph build and inject PayoffResultHandler. attach obtains the
 * DialogsControl binding from the linker, and getDependencies lists it as the only
 * member-injection dependency. get constructs a handler with the no-argument constructor, then
 * runs injectMembers, which stores a DialogsControl into the dialogsControlCreator field. attach
 * must run first because the other methods read the stored binding.
 */
package com.hp.linkreadersdk.payoff;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PayoffResultHandler$$InjectAdapter extends Binding<PayoffResultHandler> implements MembersInjector<PayoffResultHandler>, Provider<PayoffResultHandler> {
  private Binding<DialogsControl> dialogsControlCreator;

  public PayoffResultHandler$$InjectAdapter() {
    super("com.hp.linkreadersdk.payoff.PayoffResultHandler", "members/com.hp.linkreadersdk.payoff.PayoffResultHandler", false, PayoffResultHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    dialogsControlCreator = (Binding<DialogsControl>) linker.requestBinding("com.hp.linkreadersdk.payoff.DialogsControl", PayoffResultHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dialogsControlCreator);
  }

  @Override
  public PayoffResultHandler get() {
    PayoffResultHandler result = new PayoffResultHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PayoffResultHandler object) {
    object.dialogsControlCreator = dialogsControlCreator.get();
  }

}
