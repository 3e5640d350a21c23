/*
 * Exercises Presenter, which turns a payoff into a started activity or an error dialog, with a
 * fresh graph and an initialized SDK for each test. Intent payoffs are built from QR text by
 * PayoffFactory, presented on the application, and read back as the next started intent, after
 * handle has registered activities so those intents resolve. HTML and custom data payoffs are
 * followed into SecureLabelWebViewActivity and PayoffActivity. The error path is checked through
 * the title and message of the dialog shown on an AppCompat host. The static helpers handle and
 * host are reused by other test classes.
 */
package com.hp.linkreadersdk;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.hp.linkreadersdk.activity.SecureLabelWebViewActivity;
import com.hp.linkreadersdk.models.translators.PayoffTranslator;
import com.hp.linkreadersdk.payoff.PayoffActivity;
import com.hp.linkreadersdk.payoff.PayoffResultHandler;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoffs.PayoffFactory;
import com.hp.linkreadersdk.resolver.factories.EmailIntentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PresenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Presenter presenter;

    @Before
    public void initialize() {
        Injector.recreateGraph(app);
        LinkReaderSDK.initialize(app);
        presenter = LinkReaderSDK.getObjectGraph().get(Presenter.class);
    }

    @After
    public void terminate() {
        LinkReaderSDK.terminate(app);
    }

    /** Registers an app that handles the action for the scheme or the type. */
    public static void handle(Application app, String action, String scheme, String type) throws Exception {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // The activity's class name joins action, scheme and type, so each combination gets its
        // own activity; a null part becomes the text null, e.g. DIAL with scheme tel gives
        // org.example.handler.android.intent.action.DIALtelnull.
        ComponentName handler = new ComponentName("org.example.handler", "org.example.handler." + action + scheme + type);
        packageManager.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT is added because implicit activity intents resolve only to filters that
        // carry the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the non-null parts go into the filter, so a call with a type matches by MIME type
        // alone and a call with a scheme matches by data scheme alone.
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        packageManager.addIntentFilterForActivity(handler, filter);
    }

    /** An activity of the host app, in the AppCompat theme the error dialogs need. */
    public static AppCompatActivity host() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // setTheme has to come before setup, which runs onCreate.
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return host.setup().get();
    }

    /** The text of the dialog a DialogFragment shows, title first. */
    private static String textOf(Dialog dialog) {
        // The title view is looked up through getIdentifier by the framework's alertTitle id name,
        // since android.R.id has no public constant for it; the result is title and message joined
        // by a pipe, e.g. Title|Message.
        return ((TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"))).getText()
                + "|" + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    private Intent present(String qrCode) throws Exception {
        // Presents on the application context, so the intent is taken from the application's
        // shadow; getNextStartedActivity also removes it from the queue, so each call returns the
        // intent from its own present.
        presenter.presentPayoff(PayoffFactory.getInstance().payoffForData(qrCode, TriggerType.QRCODE), app);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void intentPayoffsStartTheIntentTheirPresenterBuilds() throws Exception {
        // Handlers for every intent kind below are registered first, so each intent the presenter
        // builds has an activity to resolve to.
        handle(app, Intent.ACTION_INSERT, "content", null);
        handle(app, Intent.ACTION_INSERT, null, ContactsContract.Contacts.CONTENT_TYPE);
        handle(app, Intent.ACTION_SENDTO, "smsto", null);
        handle(app, Intent.ACTION_VIEW, null, "vnd.android-dir/mms-sms");
        handle(app, Intent.ACTION_DIAL, "tel", null);
        handle(app, Intent.ACTION_SEND, null, "message/rfc822");
        handle(app, Intent.ACTION_VIEW, "geo", null);

        // A vCalendar QR code becomes an insert into the calendar's events, with summary, location
        // and begin time carried as extras.
        Intent event = present("BEGIN:VCALENDAR\nVERSION:2.0\nBEGIN:VEVENT\nSUMMARY:Launch\nLOCATION:Hall 2\n"
                + "DTSTART:20300101T100000Z\nDTEND:20300101T110000Z\nEND:VEVENT\nEND:VCALENDAR");
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Launch", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Hall 2", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The begin time is DTSTART read as UTC (the trailing Z), in milliseconds since the epoch.
        assertEquals(1893492000000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // A vCard becomes ACTION_INSERT with name and company as extras; the phone number travels
        // as the first ContentValues entry in the DATA list.
        Intent contact = present("BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nORG:Acme\nTEL;TYPE=CELL:5550100\nEND:VCARD");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Ann Lee", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Acme", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("5550100", ((ContentValues) contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).get(0))
                .getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));

        // For smsto, the number stays in the data URI and the text after the second colon moves to
        // sms_body: smsto:5550100:See you gives smsto:5550100 and See you.
        Intent sms = present("smsto:5550100:See you");
        assertEquals("smsto:5550100", sms.getDataString());
        assertEquals("See you", sms.getStringExtra("sms_body"));

        // mmsto carries the number in an address extra rather than in a data URI.
        Intent mms = present("mmsto:5550101:Photo");
        assertEquals("5550101", mms.getStringExtra("address"));
        assertEquals("Photo", mms.getStringExtra("sms_body"));

        assertEquals("tel:5550102", present("tel:5550102").getDataString());

        // A MATMSG code is split into its to, sub and body fields; the recipient goes in as a
        // one-element array.
        Intent email = present("matmsg:to:ann@example.com;sub:Hello;body:Hi there;;");
        assertArrayEquals(new String[]{"ann@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi there", email.getStringExtra(Intent.EXTRA_TEXT));
        // The diagnostics email attaches its file through the SDK's file provider URI and sets the
        // read-permission flag, so the receiving app can open that URI.
        Intent diagnostics = LinkReaderSDK.getObjectGraph().get(EmailIntentFactory.class).getDiagnosticsEmailIntent();
        assertEquals("content://com.hp.linkreadersdk.diagnosticsfileprovider/linkreader/link_reader_diagnostics.txt",
                diagnostics.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((diagnostics.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A geo code is passed on unchanged as the data of a VIEW intent.
        Intent location = present("geo:48.2,16.3");
        assertEquals(Intent.ACTION_VIEW, location.getAction());
        assertEquals("geo:48.2,16.3", location.getDataString());
    }

    @Test
    public void htmlPayoffShowsTheDecodedPageOnItsHost() {
        String html = "<h1>Fresh news</h1>";
        // The payoff JSON carries the page encoded with Base64 NO_WRAP, so the encoded text has no
        // line breaks inside the JSON string.
        presenter.presentPayoff(PayoffTranslator.getPayoff("{\"type\":\"HTML\",\"host\":\"https://news.example\",\"base64EncodedHtml\":\""
                + Base64.encodeToString(html.getBytes(), Base64.NO_WRAP) + "\"}"), app);

        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is replayed into SecureLabelWebViewActivity, whose web view must have
        // loaded the decoded HTML with the payoff's host as the base URL.
        SecureLabelWebViewActivity activity = Robolectric.buildActivity(SecureLabelWebViewActivity.class, started).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.secure_label_web_view)).getLastLoadDataWithBaseURL();
        assertEquals(html, page.data);
        assertEquals("https://news.example", page.baseUrl);
    }

    @Test
    public void payoffThatCannotBePresentedShowsTheErrorForItsStatus() throws Exception {
        // No handler is registered in this test, and the mailto payoff is expected to end in the
        // invalid-link dialog on the host, with the unexpected-error title as its fragment tag.
        AppCompatActivity host = host();
        presenter.presentPayoff(PayoffFactory.getInstance().payoffForData("mailto:ann@example.com", TriggerType.QRCODE), host);
        // Idling lets the fragment transaction commit before the fragment is looked up by tag.
        ShadowLooper.idleMainLooper();
        String title = host.getString(R.string.unexpected_error_title);
        DialogFragment shown = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(title);
        assertEquals(title + "|" + host.getString(R.string.invalid_link_dialog_content), textOf(shown.getDialog()));

        // A custom data payoff with neither a secure label nor a URL ends in PayoffActivity with
        // its status as the result, which the handler shows.
        presenter.presentPayoff(PayoffTranslator.getPayoff("{\"privateData\":{\"data\":{}},\"public\":{}}"), app);
        // PayoffActivity is built from the intent the presenter started, and it shows its alert
        // during setup.
        PayoffActivity payoffActivity = Robolectric.buildActivity(PayoffActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.invalid_link_dialog_content), ((TextView) alert.findViewById(R.id.custom_alert_message_text)).getText().toString());
        // Clicking OK is expected to finish PayoffActivity and leave its result code and intent in
        // its shadow.
        alert.findViewById(R.id.custom_alert_ok_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(payoffActivity.isFinishing());

        AppCompatActivity caller = host();
        // PayoffActivity's result is handed to the handler as if it had come back to caller, and
        // the same invalid-link dialog must then appear on caller.
        LinkReaderSDK.getObjectGraph().get(PayoffResultHandler.class).handlePayoffActivityResult(PayoffResultHandler.PAYOFF_ACTIVITY_REQUEST_CODE,
                shadowOf(payoffActivity).getResultCode(), shadowOf(payoffActivity).getResultIntent(), caller);
        ShadowLooper.idleMainLooper();
        shown = (DialogFragment) caller.getSupportFragmentManager().findFragmentByTag(title);
        assertEquals(title + "|" + host.getString(R.string.invalid_link_dialog_content), textOf(shown.getDialog()));
    }
}
