/*
 * Dagger binding that creates PreviewInfoResolver through its two-argument constructor. It takes
 * the charset parser and the MIME type resolver from their own bindings once attach has linked
 * them.
 */
package com.hp.linkreadersdk.resolver.preview;

import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PreviewInfoResolver}.
 */
public final class PreviewInfoResolver$$InjectAdapter extends Binding<PreviewInfoResolver>
        implements Provider<PreviewInfoResolver> {
    private Binding<HTMLCharsetParser> htmlCharsetParser;
    private Binding<MimeTypeResolver> mimeTypeResolver;

    public PreviewInfoResolver$$InjectAdapter() {
        // true marks the binding as a singleton, matching the class's @Singleton annotation, so
        // the graph keeps one shared resolver.
        super("com.hp.linkreadersdk.resolver.preview.PreviewInfoResolver", "members/com.hp.linkreadersdk.resolver.preview.PreviewInfoResolver", true, PreviewInfoResolver.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        htmlCharsetParser = (Binding<HTMLCharsetParser>) linker.requestBinding("com.hp.linkreadersdk.resolver.preview.HTMLCharsetParser", PreviewInfoResolver.class, getClass().getClassLoader());
        mimeTypeResolver = (Binding<MimeTypeResolver>) linker.requestBinding("com.hp.linkreadersdk.resolver.mime.MimeTypeResolver", PreviewInfoResolver.class, getClass().getClassLoader());
    }

    /**
     * Used internally to obtain dependency information.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are constructor arguments, so they go in getBindings. The members set stays empty
        // because the class has no injected fields.
        getBindings.add(htmlCharsetParser);
        getBindings.add(mimeTypeResolver);
    }

    @Override
    public PreviewInfoResolver get() {
        // Argument order must match the constructor: parser first, then resolver.
        return new PreviewInfoResolver(htmlCharsetParser.get(), mimeTypeResolver.get());
    }

}
