/*
 * Dagger binding that constructs IconRepositoryService from two executor holders. The linker must
 * call attach first to resolve both holder bindings. getDependencies then reports them, and get
 * asks each one for an instance and passes both to the constructor.
 */
package com.hp.linkreadersdk.coins.icon;

import com.hp.linkreadersdk.holders.RefreshExecutorHolder;
import com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides IconRepositoryService through its constructor.
 */
public final class IconRepositoryService$$InjectAdapter extends Binding<IconRepositoryService>
    implements Provider<IconRepositoryService> {
  private Binding<RetrieveIconExecutorHolder> retrieveIconExecutorHolder;
  private Binding<RefreshExecutorHolder> refreshExecutorHolder;

  public IconRepositoryService$$InjectAdapter() {
    // Registers the provide key and the members key for IconRepositoryService, marks the binding
    // as not singleton, and names that class as the one requiring it.
    super("com.hp.linkreadersdk.coins.icon.IconRepositoryService", "members/com.hp.linkreadersdk.coins.icon.IconRepositoryService", false, IconRepositoryService.class);
  }

  @Override
  public void attach(Linker linker) {
    retrieveIconExecutorHolder = (Binding<RetrieveIconExecutorHolder>) linker.requestBinding("com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder", IconRepositoryService.class, getClass().getClassLoader());
    refreshExecutorHolder = (Binding<RefreshExecutorHolder>) linker.requestBinding("com.hp.linkreadersdk.holders.RefreshExecutorHolder", IconRepositoryService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(retrieveIconExecutorHolder);
    getBindings.add(refreshExecutorHolder);
  }

  @Override
  public IconRepositoryService get() {
    // Each call builds a new service, with both holders fetched fresh from their bindings.
    return new IconRepositoryService(retrieveIconExecutorHolder.get(), refreshExecutorHolder.get());
  }

}
