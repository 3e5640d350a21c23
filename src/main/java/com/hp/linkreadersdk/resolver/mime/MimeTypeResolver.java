/*
 * Finds the MIME type of a URL or an HTTP response. Responses are read straight from their
 * content-type header. For a URL, a small cache calls a chain of resolvers tried in order: file
 * extension via MimeTypeMap, URLConnection's name guess, the Context's ContentResolver, then the
 * content-type of an HTTP HEAD request. The chain stops at the first non-empty answer. context is
 * assigned after the chain is built but is only read when a lookup runs.
 */
package com.hp.linkreadersdk.resolver.mime;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.hp.linkreadersdk.api.LinkHttpCalls;
import com.hp.linkreadersdk.api.LinkHttpResponse;
import com.hp.linkreadersdk.utils.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MimeTypeResolver {

    public static final String HEADER_KEY = "content-type";
    /**
     * Caps the URL cache at ten entries, and Guava evicts entries past that. Repeated lookups of
     * the same few URLs therefore skip the chain and any network request.
     */
    private static final int CACHE_SIZE = 10;
    public static final String DEFAULT_MIME_TYPE = "text/html";

    Context context;

    /**
     * Head of the chain. The constructor links the other three behind it, so this order decides
     * which source wins: a .pdf URL is answered from its extension with no network call.
     */
    private MimeTypeResolverChain mimeTypeResolverChain = new UrlExtensionMimeTypeResolver();
    private final LoadingCache<String, String> cache;

    @Inject
    public MimeTypeResolver(Context context) {
        ContentTypeFromNameMimeTypeResolver contentTypeFromNameMimeTypeResolver = new ContentTypeFromNameMimeTypeResolver();
        ContentResolverMimeTypeResolver contentResolverMimeTypeResolver = new ContentResolverMimeTypeResolver();
        ContentHeaderMimeTypeResolver contentHeaderMimeTypeResolver = new ContentHeaderMimeTypeResolver();
        mimeTypeResolverChain.setNext(contentTypeFromNameMimeTypeResolver);
        contentTypeFromNameMimeTypeResolver.setNext(contentResolverMimeTypeResolver);
        contentResolverMimeTypeResolver.setNext(contentHeaderMimeTypeResolver);
        cache = createCache();
        this.context = context;
    }

    public String resolveMimeType(LinkHttpResponse linkHttpResponse) {
        return getContentTypeFromHeader(linkHttpResponse);
    }

    public String resolveMimeType(LinkHttpResponse response, String defaultMimeType) {
        String contentTypeFromHeader = getContentTypeFromHeader(response);
        if (contentTypeFromHeader.isEmpty())
            contentTypeFromHeader = defaultMimeType;
        return contentTypeFromHeader;
    }

    public String resolveMimeType(String urlToResolve, String defaultMimeType) throws IOException, URISyntaxException {
        try {
            // A miss runs the whole chain on the calling thread, possibly including a HEAD
            // request. The last link returns "" rather than null, so the loader never gives the
            // cache null. An empty answer is cached too, and is turned into the default here until
            // evicted.
            String mimeType = cache.get(urlToResolve);
            if (TextUtils.isEmpty(mimeType)) {
                return defaultMimeType;
            }
            return mimeType;
        } catch (ExecutionException e) {
            return defaultMimeType;
        }
    }

    private String resolveMimeType(String urlToResolve) throws IOException, URISyntaxException {
        return mimeTypeResolverChain.resolve(urlToResolve);
    }

    private LoadingCache<String, String> createCache() {
        // Loading calls the private one-argument resolveMimeType, which starts the chain at its
        // head.
        return CacheBuilder.newBuilder().maximumSize(CACHE_SIZE).build(new CacheLoader<String, String>() {
            public String load(String key) throws Exception {
                return resolveMimeType(key);
            }
        });
    }

    public boolean isHtmlOrJsonMimeType(LinkHttpResponse linkHttpResponse) {
        // Lowercasing first makes the checks case-insensitive: Text/HTML; charset=UTF-8 becomes
        // text/html; charset=utf-8 and matches.
        String mimeType = resolveMimeType(linkHttpResponse, DEFAULT_MIME_TYPE).toLowerCase();
        return mimeType.equalsIgnoreCase("application/json") || mimeType.contains("text/html");
    }

    public boolean isHtmlMimeType(LinkHttpResponse linkHttpResponse) {
        String mimeType = resolveMimeType(linkHttpResponse, DEFAULT_MIME_TYPE).toLowerCase();
        return mimeType.contains("text/html");
    }

    private abstract class MimeTypeResolverChain {
        protected MimeTypeResolverChain next;

        public void setNext(MimeTypeResolverChain next) {
            this.next = next;
        }

        /**
         * Each link tries its own lookup, logs and swallows any Throwable, and hands on to next
         * when the answer is null or empty. If no link succeeds, the last link's empty string
         * comes back.
         */
        public String resolve(String url) {
            String mimeType = "";
            try {
                mimeType = resolveMimeType(url);
            } catch (Throwable e) {
                Log.w("LIVELINK_SDK", "resolving mime type", e);
                //some types of resolvers can throw exceptions - thus swallowing exception
            }
            if (TextUtils.isEmpty(mimeType)) {
                if (next != null) {
                    return next.resolve(url);
                }
            }
            return mimeType;
        }

        protected abstract String resolveMimeType(String url) throws Exception;
    }

    private class UrlExtensionMimeTypeResolver extends MimeTypeResolverChain {

        @Override
        protected String resolveMimeType(String url) {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (!TextUtils.isEmpty(fileExtension)) {
                // getMimeTypeFromExtension returns null for an unknown extension, which resolve
                // treats the same as empty.
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.ENGLISH));
            }
            return "";
        }
    }

    private class ContentResolverMimeTypeResolver extends MimeTypeResolverChain {

        @Override
        protected String resolveMimeType(String url) throws Exception {
            Uri uri = Uri.parse(url);
            return context.getContentResolver().getType(uri);
        }
    }

    private class ContentTypeFromNameMimeTypeResolver extends MimeTypeResolverChain {

        @Override
        protected String resolveMimeType(String url) {
            // Guesses from the name's extension using the JDK's table, and returns null when the
            // extension is unknown.
            return URLConnection.guessContentTypeFromName(url);
        }

    }

    private class ContentHeaderMimeTypeResolver extends MimeTypeResolverChain {

        @Override
        protected String resolveMimeType(String url) throws Exception {
            // This network call happens only when the three local lookups gave nothing.
            LinkHttpResponse response = LinkHttpCalls.head(url, null);
            String contentType = getContentTypeFromHeader(response);
            if (!TextUtils.isEmpty(contentType)) {
                // Drops header parameters and lowercases, so Text/HTML; charset=UTF-8 becomes
                // text/html.
                String[] splits = contentType.split(";");
                if (splits != null && splits.length > 0) {
                    return splits[0].toLowerCase(Locale.ENGLISH);
                }
            }
            return "";
        }
    }

    /**
     * Serves both responses passed in by callers and the HEAD response inside the chain.
     */
    public String getContentTypeFromHeader(LinkHttpResponse response) {
        return response.getHeaderField(HEADER_KEY);
    }

}
