/*
 * Dagger members injector for CalendarEventAction. attach resolves bindings for Presenter, Bus and
 * the inherited CoinAction members. getDependencies reports all three as member dependencies.
 * injectMembers fills the two fields and then hands the object to the supertype binding, so attach
 * must have run before any injection.
 */
package com.hp.linkreadersdk.coins.action;

import com.hp.linkreadersdk.Presenter;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of CalendarEventAction.
 */
public final class CalendarEventAction$$InjectAdapter extends Binding<CalendarEventAction> implements MembersInjector<CalendarEventAction> {
  private Binding<Presenter> presenter;
  private Binding<Bus> bus;
  private Binding<CoinAction> supertype;

  public CalendarEventAction$$InjectAdapter() {
    // The null provide key and the false singleton flag make this binding inject members only;
    // instances are created by a plain constructor call elsewhere.
    super(null, "members/com.hp.linkreadersdk.coins.action.CalendarEventAction", false, CalendarEventAction.class);
  }

  @Override
  public void attach(Linker linker) {
    presenter = (Binding<Presenter>) linker.requestBinding("com.hp.linkreadersdk.Presenter", CalendarEventAction.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CalendarEventAction.class, getClass().getClassLoader());
    // The members key of CoinAction lets the parent class's own injected fields be handled by its
    // own binding.
    supertype = (Binding<CoinAction>) linker.requestBinding("members/com.hp.linkreadersdk.coins.action.CoinAction", CalendarEventAction.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(presenter);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CalendarEventAction object) {
    object.presenter = presenter.get();
    object.bus = bus.get();
    // Subclass fields are set first, then the supertype binding injects whatever CoinAction itself
    // declares.
    supertype.injectMembers(object);
  }

}
