/*
 * Dagger binding for EasyReadingFragment that fills the fragment's seven injected fields. attach
 * looks up one binding per field type by its fully qualified class-name key. getDependencies
 * reports those bindings to the graph. get and injectMembers then read a value from each binding
 * into the matching field. attach must run before get or injectMembers, since the binding fields
 * are null until then and reading them would throw.
 */
package com.hp.linkreadersdk;

import com.hp.linkreadersdk.payoff.DialogsControl;
import com.hp.linkreadersdk.payoff.PayoffResultHandler;
import com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader;
import com.hp.linkreadersdk.utils.ConnectionState;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing field, method and constructor injections for EasyReadingFragment.
 * This binding can inject or satisfy requests for {@code @Inject} annotations
 * on fields, methods and constructors for EasyReadingFragment.
 *
 */
public final class EasyReadingFragment$$InjectAdapter extends Binding<EasyReadingFragment>
        implements MembersInjector<EasyReadingFragment>, Provider<EasyReadingFragment> {

    /**
     * Each holds the graph's binding for the same-named field on the fragment; all are assigned
     * together in attach.
     */
    private Binding<LinkReaderManager> linkReaderManager;
    private Binding<Presenter> presenter;
    private Binding<QRCodeResolverDomainDownloader> qrCodeResolverDomainDownloader;
    private Binding<ConnectionState> connectionState;
    private Binding<DialogsControl> dialogsControl;
    private Binding<PayoffResultHandler> payoffResultHandler;
    private Binding<LinkReaderCaptureManager> linkReaderCaptureManager;

    public EasyReadingFragment$$InjectAdapter() {
        // The first key serves provision and the second, prefixed with members/, serves members
        // injection; false marks the binding as not a singleton, so every get call builds a new
        // fragment.
        super("com.hp.linkreadersdk.EasyReadingFragment",
                "members/com.hp.linkreadersdk.EasyReadingFragment", false, EasyReadingFragment.class
        );
    }

    @Override
    public void attach(Linker linker) {
        // The requesting class is passed so the linker can name EasyReadingFragment when a binding
        // cannot be resolved; the adapter's own class loader loads the requested type.
        linkReaderManager = (Binding<LinkReaderManager>) linker.requestBinding(
                "com.hp.linkreadersdk.LinkReaderManager", EasyReadingFragment.class,
                getClass().getClassLoader());
        presenter = (Binding<Presenter>) linker.requestBinding(
                "com.hp.linkreadersdk.Presenter", EasyReadingFragment.class,
                getClass().getClassLoader());
        qrCodeResolverDomainDownloader = (Binding<QRCodeResolverDomainDownloader>) linker.requestBinding(
                "com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader",
                EasyReadingFragment.class, getClass().getClassLoader());
        connectionState = (Binding<ConnectionState>) linker.requestBinding(
                "com.hp.linkreadersdk.utils.ConnectionState", EasyReadingFragment.class,
                getClass().getClassLoader());
        dialogsControl = (Binding<DialogsControl>) linker.requestBinding(
                "com.hp.linkreadersdk.payoff.DialogsControl", EasyReadingFragment.class,
                getClass().getClassLoader());
        payoffResultHandler = (Binding<PayoffResultHandler>) linker.requestBinding(
                "com.hp.linkreadersdk.payoff.PayoffResultHandler", EasyReadingFragment.class,
                getClass().getClassLoader());
        linkReaderCaptureManager = (Binding<LinkReaderCaptureManager>) linker.requestBinding(
                "com.hp.linkreadersdk.LinkReaderCaptureManager", EasyReadingFragment.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(linkReaderManager);
        injectMembersBindings.add(presenter);
        injectMembersBindings.add(qrCodeResolverDomainDownloader);
        injectMembersBindings.add(connectionState);
        injectMembersBindings.add(dialogsControl);
        injectMembersBindings.add(payoffResultHandler);
        injectMembersBindings.add(linkReaderCaptureManager);
    }

    @Override
    public EasyReadingFragment get() {
        // A fragment built here carries no arguments bundle, so it has no client id to read in
        // onCreate.
        EasyReadingFragment result = new EasyReadingFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EasyReadingFragment object) {
        // Assignments follow the order attach requested them; each value comes from that binding's
        // get, so whether it is shared depends on that binding's scope.
        object.linkReaderManager = linkReaderManager.get();
        object.presenter = presenter.get();
        object.qrCodeResolverDomainDownloader = qrCodeResolverDomainDownloader.get();
        object.connectionState = connectionState.get();
        object.dialogsControl = dialogsControl.get();
        object.payoffResultHandler = payoffResultHandler.get();
        object.linkReaderCaptureManager = linkReaderCaptureManager.get();
    }

}
