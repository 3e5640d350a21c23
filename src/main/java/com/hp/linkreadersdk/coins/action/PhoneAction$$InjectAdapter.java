/*
 * Dagger members injector for PhoneAction. attach looks up bindings for the phone intent factory,
 * the bus and CoinAction's members. getDependencies reports them to the graph, and injectMembers
 * copies their values into the action's fields. attach has to run before injectMembers, because
 * the binding fields stay null until then.
 */
package com.hp.linkreadersdk.coins.action;

import com.hp.linkreadersdk.resolver.factories.PhoneIntentFactory;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PhoneAction$$InjectAdapter extends Binding<PhoneAction> implements MembersInjector<PhoneAction> {
  private Binding<PhoneIntentFactory> intentFactory;
  private Binding<Bus> bus;
  private Binding<CoinAction> supertype;

  public PhoneAction$$InjectAdapter() {
    // A null provide key means this binding only fills the fields of a PhoneAction that already
    // exists; it never constructs one.
    super(null, "members/com.hp.linkreadersdk.coins.action.PhoneAction", false, PhoneAction.class);
  }

  @Override
  public void attach(Linker linker) {
    intentFactory = (Binding<PhoneIntentFactory>) linker.requestBinding("com.hp.linkreadersdk.resolver.factories.PhoneIntentFactory", PhoneAction.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", PhoneAction.class, getClass().getClassLoader());
    supertype = (Binding<CoinAction>) linker.requestBinding("members/com.hp.linkreadersdk.coins.action.CoinAction", PhoneAction.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(intentFactory);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PhoneAction object) {
    object.intentFactory = intentFactory.get();
    object.bus = bus.get();
    // The superclass injector runs last, after this class's two fields are set, so CoinAction's
    // own injected fields are filled too.
    supertype.injectMembers(object);
  }

}
