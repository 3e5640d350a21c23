/*
 * Pulls an encoding name out of an HTML head string. It takes the text after the first "charset="
 * and cuts it at a double quote, returning UTF-8 when the marker is absent or nothing follows it.
 */
package com.hp.linkreadersdk.resolver.preview;

import java.io.IOException;

import javax.inject.Inject;

public class HTMLCharsetParser {
    public final static String DEFAULT_ENCODING = "UTF-8";
    public final static String CHARSET = "charset=";

    @Inject
    public HTMLCharsetParser() {
    }

    public String getCharsetFromHTMLHeaders(String docHeader) throws IOException {
        String charset = DEFAULT_ENCODING;
        int indexOfCharset = docHeader.indexOf(CHARSET);
        if (indexOfCharset != -1) {
            charset = docHeader.substring(indexOfCharset + CHARSET.length());
            if (charset != null && !charset.isEmpty()) {
                // A rest of utf-8"> splits to [utf-8, >] and keeps index 0. A quoted rest "utf-8"
                // splits to [empty, utf-8] and keeps index 1.
                String[] charsetCleanUp = charset.split("\"");
                if (charset.charAt(0) == '\"') {
                    charset = charsetCleanUp[1];
                } else {
                    charset = charsetCleanUp[0];
                }
            } else {
                charset = DEFAULT_ENCODING;
            }
        }

        return charset;
    }
}
