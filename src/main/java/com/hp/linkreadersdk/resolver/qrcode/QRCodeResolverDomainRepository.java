/*
 * Gives injectable access to the stored QR code domains: saving one row, counting, fetching every
 * row and deleting them all, through ReactiveAndroid queries on the QRCodeResolverDomain table.
 */
package com.hp.linkreadersdk.resolver.qrcode;

import com.reactiveandroid.query.Delete;
import com.reactiveandroid.query.Select;

import java.util.List;

import javax.inject.Inject;

public class QRCodeResolverDomainRepository {

    @Inject
    public QRCodeResolverDomainRepository() {
    }

    public void save(final QRCodeResolverDomain qrCodeResolverDomain) {
        qrCodeResolverDomain.save();
    }

    public int count() {
        return Select.from(QRCodeResolverDomain.class).count();
    }

    public List<QRCodeResolverDomain> getAll() {
        return Select.from(QRCodeResolverDomain.class).fetch();
    }

    public void deleteAll() {
        Delete.from(QRCodeResolverDomain.class).execute();
    }
}
