/*
 * Dagger binding that builds MimeTypeResolver. attach asks the linker for the Context binding,
 * getDependencies reports it, and get constructs a resolver from it. attach must run before get,
 * or context is still null.
 */
package com.hp.linkreadersdk.resolver.mime;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A code gen'd helper for obtaining dependencies and injecting the fields of a {@link
 * com.hp.linkreadersdk.resolver.mime.MimeTypeResolver}
 **/
public final class MimeTypeResolver$$InjectAdapter extends Binding<MimeTypeResolver> implements Provider<MimeTypeResolver> {
   private Binding<Context> context;

   public MimeTypeResolver$$InjectAdapter() {
      // The true argument marks the binding as singleton, matching @Singleton on MimeTypeResolver,
      // so Dagger reuses the instance get returns.
      super("com.hp.linkreadersdk.resolver.mime.MimeTypeResolver", "members/com.hp.linkreadersdk.resolver.mime.MimeTypeResolver", true, MimeTypeResolver.class);
   }

   @Override
   public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", MimeTypeResolver.class, getClass().getClassLoader());
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
   }

   @Override
   public MimeTypeResolver get() {
      MimeTypeResolver result = new MimeTypeResolver(context.get());
      return result;
   }
}
