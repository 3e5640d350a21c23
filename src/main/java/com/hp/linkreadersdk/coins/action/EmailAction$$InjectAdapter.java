/*
 * Dagger members injector for EmailAction. attach resolves the Bus binding and the CoinAction
 * members binding. injectMembers sets bus and then delegates to the supertype so the parent
 * class's own injected fields are filled as well.
 */
package com.hp.linkreadersdk.coins.action;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of EmailAction.
 */
public final class EmailAction$$InjectAdapter extends Binding<EmailAction> implements MembersInjector<EmailAction> {
  private Binding<Bus> bus;
  private Binding<CoinAction> supertype;

  public EmailAction$$InjectAdapter() {
    // The null provide key and the false singleton flag make this binding inject members only;
    // CoinActionFactory creates the instances with new.
    super(null, "members/com.hp.linkreadersdk.coins.action.EmailAction", false, EmailAction.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", EmailAction.class, getClass().getClassLoader());
    // Requests CoinAction's members binding so the base class's injected fields are handled by
    // their own adapter.
    supertype = (Binding<CoinAction>) linker.requestBinding("members/com.hp.linkreadersdk.coins.action.CoinAction", EmailAction.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(EmailAction object) {
    object.bus = bus.get();
    // The subclass field is set first, then the supertype binding handles everything CoinAction
    // declares.
    supertype.injectMembers(object);
  }

}
