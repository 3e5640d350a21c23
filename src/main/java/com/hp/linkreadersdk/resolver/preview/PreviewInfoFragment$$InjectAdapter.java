/*
 * Dagger binding that builds PreviewInfoFragment with its no-argument constructor and then assigns
 * its four injected fields from other bindings. attach must run first, because the four binding
 * fields stay null until the linker fills them; get and injectMembers then read from them.
 */
package com.hp.linkreadersdk.resolver.preview;

import android.content.Context;

import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link com.hp.linkreadersdk.resolver.preview.PreviewInfoFragment PreviewInfoFragment}.
 * Fields are injected after construction.
 */
public final class PreviewInfoFragment$$InjectAdapter extends Binding<PreviewInfoFragment>
        implements MembersInjector<PreviewInfoFragment>, Provider<PreviewInfoFragment> {
    private Binding<Picasso> picasso;
    private Binding<Context> appContext;
    private Binding<PreviewInfoResolver> previewInfoResolver;
    private Binding<MimeTypeResolver> mimeTypeResolver;

    public PreviewInfoFragment$$InjectAdapter() {
        // Arguments are the provider key, the members-injection key, false for not singleton so
        // every get makes a new fragment, and the class that requires the binding.
        super("com.hp.linkreadersdk.resolver.preview.PreviewInfoFragment", "members/com.hp.linkreadersdk.resolver.preview.PreviewInfoFragment", false, PreviewInfoFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each dependency is looked up by its fully qualified type name, with PreviewInfoFragment
        // named as the requester.
        picasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", PreviewInfoFragment.class, getClass().getClassLoader());
        appContext = (Binding<Context>) linker.requestBinding("android.content.Context", PreviewInfoFragment.class, getClass().getClassLoader());
        previewInfoResolver = (Binding<PreviewInfoResolver>) linker.requestBinding("com.hp.linkreadersdk.resolver.preview.PreviewInfoResolver", PreviewInfoFragment.class, getClass().getClassLoader());
        mimeTypeResolver = (Binding<MimeTypeResolver>) linker.requestBinding("com.hp.linkreadersdk.resolver.mime.MimeTypeResolver", PreviewInfoFragment.class, getClass().getClassLoader());
    }

    /**
     * Used internally to obtain dependency information.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members-injection set and none into getBindings, because the
        // fragment's constructor takes no arguments and only its fields are injected.
        injectMembersBindings.add(picasso);
        injectMembersBindings.add(appContext);
        injectMembersBindings.add(previewInfoResolver);
        injectMembersBindings.add(mimeTypeResolver);
    }

    /**
     * Returns the fully injected instance.
     */
    @Override
    public PreviewInfoFragment get() {
        PreviewInfoFragment result = new PreviewInfoFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreviewInfoFragment object) {
        // Direct assignment works because the fragment's fields are package-visible and this
        // adapter sits in the same package.
        object.picasso = picasso.get();
        object.appContext = appContext.get();
        object.previewInfoResolver = previewInfoResolver.get();
        object.mimeTypeResolver = mimeTypeResolver.get();
    }

}
