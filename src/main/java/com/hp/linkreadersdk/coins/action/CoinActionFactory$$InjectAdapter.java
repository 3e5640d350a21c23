/*
 * Dagger provider that builds CoinActionFactory by constructor injection, passing it the Bus
 * binding.
 */
package com.hp.linkreadersdk.coins.action;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code com.hp.linkreadersdk.coins.action.CoinActionFactory}.
 */
public final class CoinActionFactory$$InjectAdapter extends Binding<CoinActionFactory> implements Provider<CoinActionFactory> {
  private Binding<Bus> bus;

  public CoinActionFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.hp.linkreadersdk.coins.action.CoinActionFactory", "members/com.hp.linkreadersdk.coins.action.CoinActionFactory", true, CoinActionFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CoinActionFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Bus is a constructor argument, so it goes in the get-bindings set rather than the members
    // set.
    getBindings.add(bus);
  }

  @Override
  public CoinActionFactory get() {
    CoinActionFactory result = new CoinActionFactory(bus.get());
    return result;
  }

}
