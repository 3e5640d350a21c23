/*
 * Shared string constants for the environment URLs, OAuth-style grant values, HTTP method names,
 * header names and values, and form field names. Types that implement this interface can use the
 * constants without qualification, as the environment enum does.
 */
package com.hp.linkreadersdk.api;

/**
 * Class defining constants used in different Link API calls
 */
public interface LinkAPIConstants {
    String AUTHORIZATION_PRODUCTION_URL = "https://www.livepaperapi.com";
    String AUTHORIZATION_STAGING_URL = "https://stage.livepaperapi.com";
    String AUTHORIZATION_DEV_URL = "https://dev.livepaperapi.com";

    String RESOLVER_PRODUCTION_URL = "https://resolve.livepaperapi.com";
    String RESOLVER_STAGING_URL = "https://stage.resolve.livepaperapi.com";
    /**
     * DEV has no resolver host of its own and reuses the staging resolver.
     */
    String RESOLVER_DEV_URL = RESOLVER_STAGING_URL;

    String IMAGINATOR_DEV_URL = "https://imaginator-dev.linkcreationstudio.com/validate";
    String IMAGINATOR_STAGING_URL = "https://imaginator-staging.linkcreationstudio.com/validate";
    String IMAGINATOR_PRODUCTION_URL = "https://imaginator.linkcreationstudio.com/validate";

    /**
     * Grant type values; they pair with Fields.GRANT_TYPE, alongside Fields.SCOPE and
     * SCOPE_LINK_APP.
     */
    String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    String GRANT_TYPE_PASSWORD = "password";
    String SCOPE_LINK_APP = "link_app";

    /**
     * Method names passed to HttpURLConnection.setRequestMethod, which expects upper-case names.
     */
    interface Calls {
        String POST = "POST";
        String OPTIONS = "OPTIONS";
        String GET = "GET";
        String HEAD = "HEAD";
        String PUT = "PUT";
        String DELETE = "DELETE";
        String TRACE = "TRACE";
    }

    interface Headers {
        String AUTHORIZATION_HEADER = "Authorization";
        String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
        String X_USER_INFO_HEADER = "X-user-info";
        /**
         * The value is Base64 text of a JSON document, built in
         * LinkHttpCalls.getScanContextHeader.
         */
        String X_SCAN_CONTEXT_HEADER = "X-Scan-Context"; // base64 encoded
        String CONTENT_TYPE_HEADER = "Content-Type";
        String ACCEPT_HEADER = "Accept";

        interface Values {
            /**
             * Sent as Accept-Encoding to ask for an unencoded, uncompressed body.
             */
            String IDENTITY = "identity";
            String APPLICATION_JSON = "application/json";
            String TEXT_HTML = "text/html";
            String APPLICATION_URL_ENCODED = "application/x-www-form-urlencoded";
        }

        interface AuthorizationTypes {
            /**
             * The trailing space is part of the value, so the token is appended directly after it
             * to form "Bearer <token>".
             */
            String AUTHORIZATION_TYPE_BEARER = "Bearer ";
            String AUTHORIZATION_TYPE_BASIC = "Basic ";
        }
    }

    interface Fields {
        String GRANT_TYPE = "grant_type";
        String USERNAME = "username";
        String PASSWORD = "password";
        String SCOPE = "scope";
        String REFRESH_TOKEN = "refresh_token";
    }
}
