/*
 * Presents payoffs through the graph's Presenter and checks where PayoffActivity sends the user. A
 * QR-code web payoff shows a page preview, and tapping it opens a browser only when one resolves.
 * A watermark web payoff, an AR payoff and a custom-data payoff with a public URL go to
 * WebViewActivity. A custom-data payoff carrying secureLabelUrl finishes with that URL as its
 * result. open is reused by other tests to get a set-up PayoffActivity, and webView checks the
 * WebViewActivity hand-off and returns the intent. Each test starts from a fresh graph and an
 * initialised SDK, which is terminated afterwards.
 */
package com.hp.linkreadersdk.payoff;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.hp.linkreadersdk.Await;

import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.LinkReaderSDK;
import com.hp.linkreadersdk.Presenter;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.activity.WebViewActivity;
import com.hp.linkreadersdk.models.translators.PayoffTranslator;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoffs.PayoffFactory;
import com.hp.linkreadersdk.payoffs.WebPayoff;
import com.hp.linkreadersdk.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayoffActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initialize() {
        Injector.recreateGraph(app);
        LinkReaderSDK.initialize(app);
    }

    @After
    public void terminate() {
        LinkReaderSDK.terminate(app);
    }

    /** Presents the payoff with the graph's presenter and starts the PayoffActivity it asks for. */
    public static PayoffActivity open(Payoff payoff) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started activities instead of launching them. The helper therefore
        // reads the intent the presenter started and builds PayoffActivity from it itself.
        LinkReaderSDK.getObjectGraph().get(Presenter.class).presentPayoff(payoff, app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PayoffActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity to resumed, so its views and payoff handling are in place
        // when it is returned.
        return Robolectric.buildActivity(PayoffActivity.class, started).setup().get();
    }

    private static Intent webView(Activity from, String url) {
        // Takes the next intent started from the given activity. It checks that the intent targets
        // WebViewActivity with the URL as data and that the source activity finished, then returns
        // the intent so WebViewActivity can be built from it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getDataString());
        assertTrue(from.isFinishing());
        return started;
    }

    @Test
    public void qrCodeWebPayoffShowsThePagePreviewWhoseTapOpensThePage() throws Exception {
        // The preview title comes from the page StandInServer serves, so this test starts the
        // server.
        StandInServer.start();
        PayoffActivity activity = open(PayoffFactory.getInstance().payoffForData("https://pages.example/", TriggerType.QRCODE));
        TextView title = activity.findViewById(R.id.previewTitle);
        Await.until(() -> title.getText().toString().equals("Spring catalogue 2024"));
        assertEquals("https://pages.example/", ((TextView) activity.findViewById(R.id.previewUrl)).getText().toString());

        // With activity checking on, startActivity fails when nothing resolves the intent. The tap
        // then models a device with no browser, and the preview stays open.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.previewInfoLayout).performClick();
        assertFalse("with no browser the preview stays", activity.isFinishing());
        // With checking off, the view intent goes through and the activity finishes after starting
        // it.
        shadowOf(app).checkActivities(false);
        activity.findViewById(R.id.previewInfoLayout).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pages.example/", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void watermarkWebPayoffOpensTheUrlInTheWebView() {
        PayoffActivity activity = open(new WebPayoff("https://pages.example/", TriggerType.WATERMARK));
        // Building WebViewActivity from the forwarded intent shows that it loads the URL into
        // secure_label_web_view.
        WebViewActivity webViewActivity = Robolectric.buildActivity(WebViewActivity.class, webView(activity, "https://pages.example/")).setup().get();
        assertEquals("https://pages.example/", shadowOf((WebView) webViewActivity.findViewById(R.id.secure_label_web_view)).getLastLoadedUrl());
    }

    @Test
    public void arAndCustomDataPayoffsGoWhereTheirBranchSends() {
        // An ar payoff is shown in the web view at its url; its private auraId does not change the
        // destination.
        webView(open(PayoffTranslator.getPayoff("{\"type\":\"ar\",\"url\":\"https://ar-viewer.example/?scene=42\",\"private\":{\"auraId\":\"aura-42\"}}")),
                "https://ar-viewer.example/?scene=42");
        // A privateData object with empty data and a public url sends the user to that public url
        // in the web view.
        webView(open(PayoffTranslator.getPayoff("{\"privateData\":{\"data\":{}},\"public\":{\"url\":\"https://pages.example/custom\"}}")),
                "https://pages.example/custom");

        // When the private data holds secureLabelUrl, the activity finishes with RESULT_OK and
        // returns the URL in a secureLabelUrl extra.
        PayoffActivity secureLabel = open(PayoffTranslator.getPayoff("{\"privateData\":{\"data\":{\"secureLabelUrl\":\"https://pages.example/label\"}},\"public\":{}}"));
        assertTrue(secureLabel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(secureLabel).getResultCode());
        assertEquals("https://pages.example/label", shadowOf(secureLabel).getResultIntent().getStringExtra("secureLabelUrl"));
    }
}
