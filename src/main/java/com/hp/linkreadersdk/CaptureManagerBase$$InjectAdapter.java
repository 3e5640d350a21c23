/*
 * Dagger members-injection binding for CaptureManagerBase. attach asks the linker for the
 * LinkReaderManager binding, getDependencies reports it as a members dependency, and injectMembers
 * writes its instance into the object's package-visible field. attach must therefore run before
 * injectMembers.
 */
package com.hp.linkreadersdk;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CaptureManagerBase$$InjectAdapter extends Binding<CaptureManagerBase> implements MembersInjector<CaptureManagerBase> {
  private Binding<LinkReaderManager> linkReaderManager;

  public CaptureManagerBase$$InjectAdapter() {
    super(null, "members/com.hp.linkreadersdk.CaptureManagerBase", false, CaptureManagerBase.class);
  }

  @Override
  public void attach(Linker linker) {
    linkReaderManager = (Binding<LinkReaderManager>) linker.requestBinding("com.hp.linkreadersdk.LinkReaderManager", CaptureManagerBase.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(linkReaderManager);
  }

  @Override
  public void injectMembers(CaptureManagerBase object) {
    object.linkReaderManager = linkReaderManager.get();
  }
}
