/*
 * Recognises compact share JSON, where key "a" holds the action and key "b" an object whose "a"
 * holds the text, and turns it into a SharePayoff.
 */
package com.hp.linkreadersdk.payoffs;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;

public class SharePayoffParser implements PayoffResolver {

    @Override
    public boolean canHandle(Object payloadWrapper) {
        if (payloadWrapper instanceof String) {
            try {
                ShareJson shareJson = new Gson().fromJson((String) payloadWrapper, ShareJson.class);
                // Any failure, such as malformed JSON or a missing "a" key leaving action null, is
                // caught and reads as false.
                return shareJson.action.equals("share");
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Payoff resolve(Object payloadWrapper, TriggerType source) {
        if (payloadWrapper instanceof String) {
            try {
                ShareJson shareJson = new Gson().fromJson((String) payloadWrapper, ShareJson.class);
                // resolve repeats the action check, so calling it without canHandle still yields
                // null rather than a wrong payoff.
                if (!shareJson.action.equals("share")) {
                    return null;
                }
                // For {"a":"share","b":{"a":"hi"}} this yields a share of "hi"; a missing "b"
                // throws inside the try and returns null.
                return new SharePayoff(shareJson.content.text, source);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    class ShareJson {
        @SerializedName("a")
        String action;
        @SerializedName("b")
        ShareContent content;

        class ShareContent {
            @SerializedName("a")
            String text;
        }
    }
}
