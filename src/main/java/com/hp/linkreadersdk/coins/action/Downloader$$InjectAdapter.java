/*
 * Dagger binding that both provides and members-injects Downloader. get builds the object with its
 * no-argument constructor and then sets the DownloadManager field through injectMembers.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.DownloadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of Downloader.
 */
public final class Downloader$$InjectAdapter extends Binding<Downloader> implements MembersInjector<Downloader>, Provider<Downloader> {
  private Binding<DownloadManager> downloadManager;

  public Downloader$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching Downloader's @Singleton annotation.
    super("com.hp.linkreadersdk.coins.action.Downloader", "members/com.hp.linkreadersdk.coins.action.Downloader", true, Downloader.class);
  }

  @Override
  public void attach(Linker linker) {
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("android.app.DownloadManager", Downloader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // DownloadManager is injected into a field rather than a constructor argument, so it is listed
    // as a members dependency.
    injectMembersBindings.add(downloadManager);
  }

  @Override
  public Downloader get() {
    Downloader result = new Downloader();
    // Without this call, a provided Downloader would have a null downloadManager.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Downloader object) {
    object.downloadManager = downloadManager.get();
  }

}
