/*
 * Dagger members injector for URLAction. attach requests bindings for connection state, the MIME
 * type resolver, the downloader and CoinAction's members. getDependencies reports them, and
 * injectMembers assigns the three fields before handing the object to the superclass injector. The
 * binding fields stay null until attach runs, so it has to come first.
 */
package com.hp.linkreadersdk.coins.action;

import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;
import com.hp.linkreadersdk.utils.ConnectionState;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class URLAction$$InjectAdapter extends Binding<URLAction> implements MembersInjector<URLAction> {
  private Binding<ConnectionState> connectionState;
  private Binding<MimeTypeResolver> mimeTypeResolver;
  private Binding<Downloader> fileDownloader;
  private Binding<CoinAction> supertype;

  public URLAction$$InjectAdapter() {
    // With a null provide key this binding only injects an existing URLAction; it never builds
    // one.
    super(null, "members/com.hp.linkreadersdk.coins.action.URLAction", false, URLAction.class);
  }

  @Override
  public void attach(Linker linker) {
    connectionState = (Binding<ConnectionState>) linker.requestBinding("com.hp.linkreadersdk.utils.ConnectionState", URLAction.class, getClass().getClassLoader());
    mimeTypeResolver = (Binding<MimeTypeResolver>) linker.requestBinding("com.hp.linkreadersdk.resolver.mime.MimeTypeResolver", URLAction.class, getClass().getClassLoader());
    fileDownloader = (Binding<Downloader>) linker.requestBinding("com.hp.linkreadersdk.coins.action.Downloader", URLAction.class, getClass().getClassLoader());
    supertype = (Binding<CoinAction>) linker.requestBinding("members/com.hp.linkreadersdk.coins.action.CoinAction", URLAction.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(connectionState);
    injectMembersBindings.add(mimeTypeResolver);
    injectMembersBindings.add(fileDownloader);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(URLAction object) {
    object.connectionState = connectionState.get();
    object.mimeTypeResolver = mimeTypeResolver.get();
    object.fileDownloader = fileDownloader.get();
    // CoinAction's members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
