/*
 * Resolves each font name once against the app assets and reuses the result from a static map on
 * later calls.
 */
package com.hp.linkreadersdk;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Caches typefaces loaded from the "fonts" folder of the assets
 */
public class Typefaces {

    private static HashMap<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeface(String input, Context context) {
        Typeface tf = typefaces.get(input);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + input);
            } catch (RuntimeException e) {
                tf = null;
            }
            // A failed load caches the default typeface, so that name is never retried.
            if (tf == null) {
                tf = Typeface.DEFAULT;
            }
            typefaces.put(input, tf);
        }
        return tf;
    }
}
