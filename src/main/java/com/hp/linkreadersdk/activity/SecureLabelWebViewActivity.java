/*
 * Shows a secure-label result in a JavaScript-enabled WebView, using the inline HTML or the URL
 * from the intent extras "resultHTML" and "baseUrl". Back presses walk the WebView history first
 * and leave the activity, with SECURE_LABEL_WEBVIEW_RESULT, only when there is nothing to go back
 * to.
 */
package com.hp.linkreadersdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hp.linkreadersdk.R;

public class SecureLabelWebViewActivity extends Activity {

    public static final int SECURE_LABEL_WEBVIEW_RESULT = 1;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_label_webview);
        webView = (WebView) findViewById(R.id.secure_label_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        Bundle bundle = getIntent().getExtras();
        String resultHTML = null;
        String baseURL = null;
        if (bundle != null) {
            resultHTML = bundle.getString("resultHTML");
            baseURL = bundle.getString("baseUrl");
        }

        // HTML takes priority over the URL; when HTML is present, the URL serves only as its base
        // for relative links.
        if (resultHTML != null) {
            webView.loadDataWithBaseURL(baseURL, resultHTML, "text/html", "UTF-8", null);
        } else if (baseURL != null) {
            webView.loadUrl(baseURL);
        } else {
            Toast.makeText(this, "No data to display", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // The result code is set before super.onBackPressed finishes the activity, and it
            // carries no data intent.
            this.setResult(SECURE_LABEL_WEBVIEW_RESULT);
            super.onBackPressed();
        }
    }
}
