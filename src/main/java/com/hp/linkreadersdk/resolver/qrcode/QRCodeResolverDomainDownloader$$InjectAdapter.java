/*
 * Supplies QRCodeResolverDomainDownloader instances to the Dagger object graph by constructor
 * injection. The linker first calls attach, which looks up the bindings for the executor holder
 * and the Android Context by their class-name keys. getDependencies then reports both so the graph
 * can check and link them, and get builds a downloader from their current values. attach must run
 * before get, since both binding fields stay null until then.
 */
package com.hp.linkreadersdk.resolver.qrcode;

import android.content.Context;

import com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class QRCodeResolverDomainDownloader$$InjectAdapter extends Binding<QRCodeResolverDomainDownloader>
        implements Provider<QRCodeResolverDomainDownloader> {
    private Binding<QRCodeDomainExecutorHolder> qrCodeDomainExecutorHolder;
    private Binding<Context> context;

    public QRCodeResolverDomainDownloader$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, so each get call builds a new
        // downloader.
        super("com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader", "members/com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader", false, QRCodeResolverDomainDownloader.class);
    }

    @Override
    public void attach(Linker linker) {
        qrCodeDomainExecutorHolder = (Binding<QRCodeDomainExecutorHolder>) linker.requestBinding("com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder", QRCodeResolverDomainDownloader.class, getClass().getClassLoader());
        context = (Binding<Context>) linker.requestBinding("android.content.Context", QRCodeResolverDomainDownloader.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(qrCodeDomainExecutorHolder);
        getBindings.add(context);
    }

    @Override
    public QRCodeResolverDomainDownloader get() {
        return new QRCodeResolverDomainDownloader(qrCodeDomainExecutorHolder.get(), context.get());
    }

}
