/*
 * Turns a fetched HTTP response into a PreviewInfo. The MIME type comes from MimeTypeResolver and
 * the URL from the response's request URL. An HTML body is parsed with jsoup and its head is
 * searched for a title and an image, while other types give a preview whose description is the
 * URL.
 */
package com.hp.linkreadersdk.resolver.preview;

import com.hp.linkreadersdk.api.LinkHttpResponse;
import com.hp.linkreadersdk.resolver.mime.MimeTypeHelper;
import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@Singleton
public class PreviewInfoResolver {

    public final static String DEFAULT_ENCODING = "UTF-8";

    HTMLCharsetParser htmlCharsetParser;
    MimeTypeResolver mimeTypeResolver;

    @Inject
    public PreviewInfoResolver(HTMLCharsetParser htmlCharsetParser, MimeTypeResolver mimeTypeResolver) {
        this.htmlCharsetParser = htmlCharsetParser;
        this.mimeTypeResolver = mimeTypeResolver;
    }

    public PreviewInfo resolvePreviewInfo(LinkHttpResponse response)
            throws IOException, URISyntaxException, IllegalArgumentException{
        MimeTypeResponse mimeTypeResponse = resolveCachedMimeType(response);
        String payoffUrl = mimeTypeResponse.lastUrl;

        if (MimeTypeHelper.isHtml(mimeTypeResponse.mimeType)) {
            return createPreviewInfoFromResponse(payoffUrl,  mimeTypeResponse.mimeType, response);
        } else {
            return new PreviewInfo(null, payoffUrl, mimeTypeResponse.mimeType, payoffUrl);
        }
    }

    private PreviewInfo createPreviewInfoFromResponse(String lastUrl, String mimeType, LinkHttpResponse response) throws IOException {
        // With no body, the empty document is passed on, and fetchInfoFromUrl handles a missing
        // head by leaving title and image null.
        Document doc = new Document("");
        if (response.getBody() != null) {
            Jsoup.connect(lastUrl).get().head().toString();
            // lastUrl becomes the base URI of the parsed document.
            doc = Jsoup.parse(getBodilessHtml(response), lastUrl);
        }

        return fetchInfoFromUrl(lastUrl, doc, mimeType);
    }

    private String getBodilessHtml(LinkHttpResponse response) {
        return response.getBody();
    }

    private MimeTypeResponse resolveCachedMimeType(LinkHttpResponse response) throws IOException, URISyntaxException {
        String mimetype = mimeTypeResolver.resolveMimeType(response);
        return new MimeTypeResponse(mimetype, response.getRequestUrl());
    }

    private class MimeTypeResponse {
        private String mimeType;
        private String lastUrl;

        private MimeTypeResponse(String mimeType, String lastUrl) {
            this.mimeType = mimeType;
            this.lastUrl = lastUrl;
        }
    }

    /**
     * The title comes from the first match in this order: og:title meta, DC.title meta, the title
     * element, then the URL. The image comes only from og:image. jsoup's attr returns an empty
     * string for a missing content attribute, so a tag without content gives an empty title and
     * stops the fallback.
     */
    private PreviewInfo fetchInfoFromUrl(String payoffUrl, Document doc, String mimeType) {
        String title = null;
        String imageUrl = null;
        Element head = doc.head();
        if (head != null) {
            Elements ogTitle = head.select("meta[property=og:title]");
            if (ogTitle != null && ogTitle.first() != null) {
                title = ogTitle.first().attr("content");
            }

            if (title == null) {
                Elements dcTitle = head.select("meta[name=DC.title]");
                if (dcTitle != null && dcTitle.first() != null) {
                    title = dcTitle.first().attr("content");
                }
            }

            if (title == null) {
                Element titleElement = head.getElementsByTag("title").first();
                if (titleElement != null) {
                    title = titleElement.text();
                }
            }

            if (title == null) {
                title = payoffUrl;
            }

            // An empty content value becomes null in the PreviewInfo constructor, so hasImage is
            // then false.
            Elements ogImage = head.select("meta[property=og:image]");
            if (ogImage != null && ogImage.first() != null) {
                imageUrl = ogImage.first().attr("content");
            }
        }
        // If doc.head() returned null, title and image are both null, and PreviewInfoFragment then
        // shows its not-found title.
        return new PreviewInfo(imageUrl, title, mimeType, payoffUrl);
    }
}
