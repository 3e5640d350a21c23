/*
 * Dagger binding that creates EmailIntentFactory and fills its injected Context field. attach must
 * run before get or injectMembers, because it resolves the Context binding they read.
 * getDependencies reports that binding only as a members dependency, since the factory's
 * constructor takes no arguments.
 */
package com.hp.linkreadersdk.resolver.factories;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code EmailIntentFactory}.
 */
public final class EmailIntentFactory$$InjectAdapter
extends Binding<EmailIntentFactory>
implements MembersInjector<EmailIntentFactory>, Provider<EmailIntentFactory>
{
    private Binding<Context> context;

    public EmailIntentFactory$$InjectAdapter()
    {
        // The "members/" key identifies members injection, and true marks the binding as a
        // singleton, matching @Singleton on the class.
        super("com.hp.linkreadersdk.resolver.factories.EmailIntentFactory",
                "members/com.hp.linkreadersdk.resolver.factories.EmailIntentFactory", true,
                EmailIntentFactory.class);
    }

    public void attach(Linker linker)
    {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", EmailIntentFactory.class,
                getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(context);
    }

    public EmailIntentFactory get()
    {
        EmailIntentFactory result = new EmailIntentFactory();
        injectMembers(result);
        return result;
    }

    public void injectMembers(EmailIntentFactory object)
    {
        // Reads from the Context binding on each call.
        object.context = context.get();
    }

}
