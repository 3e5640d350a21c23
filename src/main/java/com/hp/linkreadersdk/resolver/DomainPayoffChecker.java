/*
 * Tells whether a URL's host is in one of the two domain lists kept in LinkReaderPreferences, one
 * for LPP resolvers and one for Stegasis.
 */
package com.hp.linkreadersdk.resolver;

import android.content.Context;

import com.hp.linkreadersdk.utils.LinkReaderPreferences;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class DomainPayoffChecker {

    public static boolean domainsAvailable(Context context){
        List<String> lppDomains = LinkReaderPreferences.getLppResolverDomains(context);
        List<String> stegasisDomains = LinkReaderPreferences.getStegasisDomains(context);

        // True only when both lists hold at least one entry, so either list being empty gives
        // false.
        return !(lppDomains.isEmpty() || stegasisDomains.isEmpty());
    }

    public static boolean isFromLPP(Context context, String url) throws URISyntaxException, MalformedURLException {
        List<String> domains = LinkReaderPreferences.getLppResolverDomains(context);

        return domains.contains(getDomainName(url));
    }

    public static boolean isFromStegasis(Context context, String url) throws URISyntaxException, MalformedURLException {
        List<String> domains = LinkReaderPreferences.getStegasisDomains(context);

        return domains.contains(getDomainName(url));
    }

    private static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain != null && domain.startsWith("www.") ? domain.substring(4) : domain;
    }
}
