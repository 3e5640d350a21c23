/*
 * Tests CoinActionFactory, which turns a PayoffAction parsed from JSON into an action that, when
 * performed on an AppCompat host, starts an intent, offers a share chooser, or opens or downloads
 * a web page. perform builds the action JSON with the fixed label Coin and returns the next intent
 * the host started, except for share and webpage, whose tests wait for their own results. Handlers
 * are registered with PresenterTest.handle so intents resolve, and downloads are followed through
 * Robolectric's DownloadManager shadow and completion broadcasts.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.hp.linkreadersdk.Await;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.PresenterTest;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.dialog.ChooseApplicationDialog;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.hp.linkreadersdk.PresenterTest.handle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinActionFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppCompatActivity host;
    private CoinActionFactory factory;

    @Before
    public void setUp() {
        Injector.recreateGraph(app);
        host = PresenterTest.host();
        // The factory gets a fresh Otto Bus of its own rather than one taken from the graph.
        factory = new CoinActionFactory(new Bus());
    }

    private Intent perform(String type, String data) throws Throwable {
        // data is spliced in as raw JSON, so callers pass an object literal: type sms with
        // {"number":"5550100",...} yields
        // {"type":"sms","label":"Coin","data":{"number":"5550100",...}}.
        PayoffAction action = new Gson().fromJson("{\"type\":\"" + type + "\",\"label\":\"Coin\",\"data\":" + data + "}", PayoffAction.class);
        factory.actionForPayoff(action, host).perform(true);
        // share shows a chooser first, and webpage may download instead of starting anything, so
        // for these two the test reads the outcome itself.
        return type.equals("share") || type.equals("webpage") ? null : started();
    }

    private Intent started() {
        // Await.until keeps polling the host's shadow until an intent shows up;
        // getNextStartedActivity removes it, so a later call sees only newer intents.
        return Await.until(() -> shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void intentCoinsStartTheIntentTheirActionBuilds() throws Throwable {
        // Each intent kind the coins below build gets a handler first, so the intents resolve.
        handle(app, Intent.ACTION_SEND, null, "message/rfc822");
        handle(app, Intent.ACTION_SENDTO, "smsto", null);
        handle(app, Intent.ACTION_DIAL, "tel", null);
        handle(app, Intent.ACTION_INSERT, "content", null);
        handle(app, Intent.ACTION_INSERT, null, ContactsContract.Contacts.CONTENT_TYPE);

        Intent email = perform("email", "{\"to\":\"ann@example.com\",\"subject\":\"Offer\",\"message\":\"Hello\"}");
        assertArrayEquals(new String[]{"ann@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Offer", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));

        Intent sms = perform("sms", "{\"number\":\"5550100\",\"text\":\"Send me the offer\"}");
        assertEquals("smsto:5550100", sms.getDataString());
        assertEquals("Send me the offer", sms.getStringExtra("sms_body"));

        // The type is given here as CALL in capitals, and the number keeps its plus sign and
        // spaces in the tel URI's scheme-specific part.
        Intent call = perform("CALL", "{\"number\":\"+1 555 0102\"}");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+1 555 0102", call.getData().getSchemeSpecificPart());

        // The vCalendar is a JSON string, so its line breaks are written as escaped \n, which Gson
        // turns back into real newlines.
        Intent event = perform("event", "{\"vCalendar\":\"BEGIN:VCALENDAR\\nVERSION:2.0\\nBEGIN:VEVENT\\nSUMMARY:Open day\\n"
                + "DTSTART:20300101T100000Z\\nEND:VEVENT\\nEND:VCALENDAR\"}");
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Open day", event.getStringExtra(CalendarContract.Events.TITLE));

        Intent contact = perform("contact", "{\"vCard\":\"BEGIN:VCARD\\nVERSION:3.0\\nFN:Ann Lee\\nTITLE:Buyer\\nEND:VCARD\"}");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Ann Lee", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Buyer", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
    }

    @Test
    public void shareCoinOffersTheAppsThatTakeTextAndSendsToTheChosenOne() throws Throwable {
        handle(app, Intent.ACTION_SEND, null, "text/plain");
        perform("share", "{\"URL\":\"https://shop.example/offer\"}");

        // The chooser fragment is found under ShareAction.TAG once it has been added, which
        // Await.until waits for.
        ChooseApplicationDialog chooser = Await.until(() -> (ChooseApplicationDialog) host.getSupportFragmentManager().findFragmentByTag(ShareAction.TAG));
        AlertDialog dialog = (AlertDialog) chooser.getDialog();
        // Only one text/plain handler is registered, so the list holds one app, and clicking item
        // 0 sends to it.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 0, 0);

        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The sent intent names the chosen app's package and carries the URL as text and the
        // coin's label as subject.
        assertEquals("org.example.handler", sent.getComponent().getPackageName());
        assertEquals("https://shop.example/offer", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Coin", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void webpageCoinOpensAPageInItsAppAndDownloadsAFileNoAppOpens() throws Throwable {
        // StandInServer is started before the webpage actions run; the first URL must end in a
        // VIEW intent titled with the label, the second in a download.
        StandInServer.start();
        handle(app, Intent.ACTION_VIEW, "https", null);
        perform("webpage", "{\"URL\":\"https://pages.example/\"}");
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://pages.example/", page.getDataString());
        assertEquals("Coin", page.getStringExtra(Intent.EXTRA_TITLE));

        // No handler is registered for the report's content, and this URL is expected to be
        // downloaded rather than viewed.
        perform("webpage", "{\"URL\":\"https://pages.example/report\"}");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits for exactly one enqueued request, then reads its id from the first row of the
        // query cursor.
        Await.until(() -> shadowOf(downloads).getRequestCount() == 1);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals("https://pages.example/report", shadowOf(request).getUri().toString());
        // A completion broadcast for another id, id + 1, is sent before the request is marked
        // successful; the file intent read below must come from the broadcast for the real id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent file = started();
        // The file is opened from the download's destination URI with the PDF MIME type.
        assertEquals(shadowOf(request).getDestination(), file.getData());
        assertEquals("application/pdf", file.getType());
    }
}
