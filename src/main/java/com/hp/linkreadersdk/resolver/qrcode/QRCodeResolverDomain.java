/*
 * Maps one allowed QR code domain URL to a row of the qrcode_domains table in the app database,
 * and decides equality by URL.
 */
package com.hp.linkreadersdk.resolver.qrcode;

import com.hp.linkreadersdk.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(name = "qrcode_domains", database = AppDatabase.class)
public class QRCodeResolverDomain extends Model {

    @PrimaryKey
    private Long id;

    @Column(name = "url")
    private String url;

    public QRCodeResolverDomain() {
        // default, needed for ReactiveAndroid Magic
    }

    public QRCodeResolverDomain(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QRCodeResolverDomain) {
            QRCodeResolverDomain qrCodeResolverDomain = (QRCodeResolverDomain)obj;
            // Two domains are equal when their URLs match, whatever their ids; getUrl() is called
            // on this object, so its URL must be non-null.
            if (getUrl().equals(qrCodeResolverDomain.getUrl())) {
                return true;
            } else {
                return false;
            }
        }
        // Any other kind of object falls back to the Model base equality.
        return super.equals(obj);
    }
}
