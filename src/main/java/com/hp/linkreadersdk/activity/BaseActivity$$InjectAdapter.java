/*
 * Supplies the Otto Bus to BaseActivity's public bus field for Dagger: attach resolves the Bus
 * binding through the linker, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies bus.get() into the activity. attach must run first, because bus stays null
 * until then.
 */
package com.hp.linkreadersdk.activity;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the members of {@code BaseActivity}.
 */
public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity> implements MembersInjector<BaseActivity> {
  private Binding<Bus> bus;

  public BaseActivity$$InjectAdapter() {
    super(null, "members/com.hp.linkreadersdk.activity.BaseActivity", false, BaseActivity.class);
  }

  @Override public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BaseActivity.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
  }

  @Override public void injectMembers(BaseActivity object) {
    object.bus = bus.get();
  }

}
