package com.hp.linkreadersdk.api;

import java.util.List;
import java.util.Map;

/**
 * Result of one LinkHttpClient request: the final URL after redirects, the response headers,
 * the status code, the body (read only for 200) and the last exception, if any.
 */
public class LinkHttpResponse {

    private final String requestUrl;
    private final Map<String, List<String>> headers;
    private final int code;
    private final String body;
    private final Exception exception;

    public LinkHttpResponse(String requestUrl, Map<String, List<String>> headers, int code, String body, Exception exception) {
        this.requestUrl = requestUrl;
        this.headers = headers;
        this.code = code;
        this.body = body;
        this.exception = exception;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    /**
     * First value of the named header, matched ignoring case; "" when the header is absent.
     */
    public String getHeaderField(String name) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                    return header.getValue().get(0);
                }
            }
        }
        return "";
    }
}
