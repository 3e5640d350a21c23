/*
 * Members-injection adapter for FlashButton. attach resolves the Bus and FlashHelper bindings by
 * key through the linker, getDependencies reports them, and injectMembers copies their values into
 * the package-visible @Inject fields. attach must run before injectMembers.
 */
package com.hp.linkreadersdk.widget;

import com.hp.linkreadersdk.utils.FlashHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FlashButton$$InjectAdapter extends Binding<FlashButton> implements MembersInjector<FlashButton> {
    private Binding<Bus> bus;
    private Binding<FlashHelper> flashHelper;

    public FlashButton$$InjectAdapter() {
        // A null provide key together with the members key makes this binding usable only to
        // inject an existing FlashButton, not to construct one.
        super(null, "members/com.hp.linkreadersdk.widget.FlashButton", false, FlashButton.class);
    }

    @Override
    public void attach(Linker linker) {
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FlashButton.class, getClass().getClassLoader());
        flashHelper = (Binding<FlashHelper>) linker.requestBinding("com.hp.linkreadersdk.utils.FlashHelper", FlashButton.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(bus);
        injectMembersBindings.add(flashHelper);
    }

    @Override
    public void injectMembers(FlashButton object) {
        object.bus = bus.get();
        object.flashHelper = flashHelper.get();
    }
}
