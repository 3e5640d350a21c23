package com.talbemex.dis.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class KBUtils {

    private static final String KB_VERSION = "kbVersion";

    /**
     * Determines the KB version if the file exists.
     *
     * @param filePath file path of knowledge base file
     * @return the version of the knowledge base, or null if the version can't be determined
     */
    public static String getKBVersion(String filePath) {
        // Stays null when the file cannot be opened, read or parsed as JSON.
        String version = null;

        InputStream input;
        try {
            input = new FileInputStream(filePath);

            // Reads the whole file in one call sized by available(). For a local file stream, that
            // is the remaining file length.
            byte[] rawBuffer = new byte[input.available()];
            input.read(rawBuffer);
            input.close();

            String contents = new String(rawBuffer, "UTF-8");
            JSONObject jsonMap = new JSONObject(contents);

            // optString returns an empty string rather than null when the key is missing.
            version = jsonMap.optString(KB_VERSION);
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        return version;
    }
}
