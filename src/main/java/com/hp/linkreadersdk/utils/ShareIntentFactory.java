package com.hp.linkreadersdk.utils;

import android.content.Intent;

import javax.inject.Inject;

/**
 * Builds the plain-text intent that shares a payoff's content, with its label as the subject.
 */
public class ShareIntentFactory {

    private static final String TEXT_TYPE = "text/plain";

    @Inject
    public ShareIntentFactory() {
    }

    public Intent createSendIntent(String content, String label) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TEXT_TYPE);
        intent.putExtra(Intent.EXTRA_SUBJECT, label);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return intent;
    }
}
