/*
 * Creates RichPayoffFragment instances for the dependency graph and fills in their @Inject fields.
 * attach asks the Linker for one binding per dependency by key string, getDependencies reports all
 * of them, and injectMembers copies each binding's value into the matching fragment field. It then
 * passes the same object to the BaseFragment members binding. attach must run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package com.hp.linkreadersdk.fragment;

import com.hp.linkreadersdk.animation.RichPayoffFragmentAnimator;
import com.hp.linkreadersdk.animation.SimpleRichPayoffFragmentAnimator;
import com.hp.linkreadersdk.coins.action.CoinActionFactory;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RichPayoffFragment$$InjectAdapter extends Binding<RichPayoffFragment> implements MembersInjector<RichPayoffFragment>, Provider<RichPayoffFragment> {
  private Binding<CoinActionFactory> coinActionFactory;
  private Binding<RichPayoffFragmentAnimator> richPayoffAnimator;
  private Binding<SimpleRichPayoffFragmentAnimator> simpleRichPayoffAnimator;
  private Binding<Picasso> picasso;
  private Binding<Bus> bus;
  private Binding<BaseFragment> supertype;

  public RichPayoffFragment$$InjectAdapter() {
    // The first key is used when a fragment is provided and the "members/" key when an existing
    // fragment is injected; get builds a new fragment on every call.
    super("com.hp.linkreadersdk.fragment.RichPayoffFragment", "members/com.hp.linkreadersdk.fragment.RichPayoffFragment", false, RichPayoffFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    coinActionFactory = (Binding<CoinActionFactory>) linker.requestBinding("com.hp.linkreadersdk.coins.action.CoinActionFactory", RichPayoffFragment.class, getClass().getClassLoader());
    richPayoffAnimator = (Binding<RichPayoffFragmentAnimator>) linker.requestBinding("com.hp.linkreadersdk.animation.RichPayoffFragmentAnimator", RichPayoffFragment.class, getClass().getClassLoader());
    simpleRichPayoffAnimator = (Binding<SimpleRichPayoffFragmentAnimator>) linker.requestBinding("com.hp.linkreadersdk.animation.SimpleRichPayoffFragmentAnimator", RichPayoffFragment.class, getClass().getClassLoader());
    picasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", RichPayoffFragment.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", RichPayoffFragment.class, getClass().getClassLoader());
    // BaseFragment is requested by its members key, so this binding only fills inherited fields on
    // an object that already exists and never constructs one.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.hp.linkreadersdk.fragment.BaseFragment", RichPayoffFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set and getBindings stays empty, because the fragment
    // is built with its no-argument constructor and every dependency arrives as a field.
    injectMembersBindings.add(coinActionFactory);
    injectMembersBindings.add(richPayoffAnimator);
    injectMembersBindings.add(simpleRichPayoffAnimator);
    injectMembersBindings.add(picasso);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RichPayoffFragment get() {
    RichPayoffFragment result = new RichPayoffFragment();
    // The fragment is fully injected before it is returned, so callers of get never see null
    // dependency fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RichPayoffFragment object) {
    // Each call reads the binding afresh, so whether fragments share a CoinActionFactory,
    // animator, Picasso or Bus depends on how those bindings are scoped.
    object.coinActionFactory = coinActionFactory.get();
    object.richPayoffAnimator = richPayoffAnimator.get();
    object.simpleRichPayoffAnimator = simpleRichPayoffAnimator.get();
    object.picasso = picasso.get();
    object.bus = bus.get();
    // Inherited BaseFragment fields are injected last, after this class's own fields.
    supertype.injectMembers(object);
  }
}
