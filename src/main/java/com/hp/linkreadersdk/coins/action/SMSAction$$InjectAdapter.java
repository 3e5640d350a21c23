/*
 * Dagger members injector for SMSAction. attach resolves the SMS intent factory, the bus and
 * CoinAction's members binding, and getDependencies lists all three. injectMembers sets the two
 * fields and then delegates to the superclass injector. The bindings are null until attach runs,
 * so attach must come first.
 */
package com.hp.linkreadersdk.coins.action;

import com.hp.linkreadersdk.resolver.factories.SMSIntentFactory;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SMSAction$$InjectAdapter extends Binding<SMSAction> implements MembersInjector<SMSAction> {
  private Binding<SMSIntentFactory> intentFactory;
  private Binding<Bus> bus;
  private Binding<CoinAction> supertype;

  public SMSAction$$InjectAdapter() {
    // With a null provide key this binding cannot create SMSAction instances; it only injects into
    // one already built.
    super(null, "members/com.hp.linkreadersdk.coins.action.SMSAction", false, SMSAction.class);
  }

  @Override
  public void attach(Linker linker) {
    intentFactory = (Binding<SMSIntentFactory>) linker.requestBinding("com.hp.linkreadersdk.resolver.factories.SMSIntentFactory", SMSAction.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SMSAction.class, getClass().getClassLoader());
    supertype = (Binding<CoinAction>) linker.requestBinding("members/com.hp.linkreadersdk.coins.action.CoinAction", SMSAction.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(intentFactory);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SMSAction object) {
    object.intentFactory = intentFactory.get();
    object.bus = bus.get();
    supertype.injectMembers(object);
  }

}
