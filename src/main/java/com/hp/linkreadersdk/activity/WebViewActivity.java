package com.hp.linkreadersdk.activity;

import android.os.Bundle;

/**
 * Opens the URL carried as the intent's data, in the web view of SecureLabelWebViewActivity.
 */
public class WebViewActivity extends SecureLabelWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The URL is passed on as the base URL, which the web view loads when there is no HTML.
        if (getIntent().getData() != null) {
            getIntent().putExtra("baseUrl", getIntent().getDataString());
        }
        super.onCreate(savedInstanceState);
    }
}
