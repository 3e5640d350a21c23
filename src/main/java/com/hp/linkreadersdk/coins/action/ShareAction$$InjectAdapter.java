/*
 * Dagger members injector for ShareAction. attach requests bindings for the share intent factory,
 * the bus, the chooser dialog factory and CoinAction's members. getDependencies hands all four to
 * the graph, and injectMembers writes the three field values before delegating upward. attach must
 * precede injectMembers, since each binding field is null until then.
 */
package com.hp.linkreadersdk.coins.action;

import com.hp.linkreadersdk.utils.ChooseApplicationDialogFactory;
import com.hp.linkreadersdk.utils.ShareIntentFactory;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ShareAction$$InjectAdapter extends Binding<ShareAction> implements MembersInjector<ShareAction> {
  private Binding<ShareIntentFactory> intentFactory;
  private Binding<Bus> bus;
  private Binding<ChooseApplicationDialogFactory> dialogFactory;
  private Binding<CoinAction> supertype;

  public ShareAction$$InjectAdapter() {
    // A null provide key makes this a members-only binding: it injects an existing ShareAction and
    // cannot supply new ones.
    super(null, "members/com.hp.linkreadersdk.coins.action.ShareAction", false, ShareAction.class);
  }

  @Override
  public void attach(Linker linker) {
    intentFactory = (Binding<ShareIntentFactory>) linker.requestBinding("com.hp.linkreadersdk.utils.ShareIntentFactory", ShareAction.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ShareAction.class, getClass().getClassLoader());
    dialogFactory = (Binding<ChooseApplicationDialogFactory>) linker.requestBinding("com.hp.linkreadersdk.utils.ChooseApplicationDialogFactory", ShareAction.class, getClass().getClassLoader());
    supertype = (Binding<CoinAction>) linker.requestBinding("members/com.hp.linkreadersdk.coins.action.CoinAction", ShareAction.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(intentFactory);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(dialogFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ShareAction object) {
    object.intentFactory = intentFactory.get();
    object.bus = bus.get();
    object.dialogFactory = dialogFactory.get();
    // Superclass fields are injected last, after this class's three fields have been set.
    supertype.injectMembers(object);
  }

}
