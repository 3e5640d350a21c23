/*
 * Feeds QR text into LinkReaderCaptureManager.didFindQRCode and checks which payoff, or which
 * PayoffError, reaches the detection callback. The cases cover web URLs, calendar events,
 * contacts, email, telephone, SMS and MMS, geo locations and share JSON. One test builds layout
 * and custom-data payoffs directly through PayoffFactory from Gson-parsed objects. The callback
 * records payoffs and exceptions in a single list. scan clears that list, scans, asserts that
 * exactly one result arrived, and casts it to the type the caller expects.
 */
package com.hp.linkreadersdk.payoffs;

import android.app.Application;
import android.util.Base64;

import com.google.gson.Gson;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.LinkReaderCaptureManager;
import com.hp.linkreadersdk.LinkReaderSDK;
import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.DetectionCallback;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.payoff.PayoffError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class QRCodePayoffTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Payoffs and exceptions share this list so an error result can be compared like any other
     * result.
     */
    private final List<Object> found = new ArrayList<>();
    private LinkReaderCaptureManager manager;

    @Before
    public void captureManagerWithARecordingCallback() {
        Injector.recreateGraph(app);
        LinkReaderSDK.initialize(app);
        manager = LinkReaderSDK.getObjectGraph().get(LinkReaderCaptureManager.class);
        manager.setDetectionCallback(new DetectionCallback() {
            @Override
            public void didFindPayoff(Payoff payoff) {
                found.add(payoff);
            }

            @Override
            public void didFailWithError(Exception exception) {
                found.add(exception);
            }
        });
    }

    @After
    public void terminate() {
        LinkReaderSDK.terminate(app);
    }

    @SuppressWarnings("unchecked")
    private <T> T scan(String text) {
        // Clearing first keeps results from an earlier scan in the same test from being counted.
        found.clear();
        manager.didFindQRCode(text);
        // The size is checked right after didFindQRCode returns, so the callback must run
        // synchronously and exactly once. The scanned text is the failure message, which
        // identifies the input that broke.
        assertEquals(text, 1, found.size());
        // The cast is unchecked, so a result of the wrong kind fails with ClassCastException where
        // the caller assigns it.
        return (T) found.get(0);
    }

    @Test
    public void webUrls() {
        WebPayoff web = scan("https://example.com/path?x=1");
        assertEquals(PayoffType.WEB, web.getPayoffType());
        assertEquals("https://example.com/path?x=1", web.getUrl());
        // Scans through this path are tagged with the QRCODE trigger.
        assertEquals(TriggerType.QRCODE, web.getSource());
        // The urlto: prefix is stripped along with the space after it.
        assertEquals("https://example.com", this.<WebPayoff>scan("urlto: https://example.com").getUrl());
    }

    @Test
    public void calendarEvent() {
        CalendarPayoff event = scan("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nDTSTART:20240105T100000Z\r\n"
                + "DTEND:20240105T110000Z\r\nSUMMARY:Launch\r\nLOCATION:Hall 1\r\nDESCRIPTION:Bring a badge\r\n"
                + "RRULE:FREQ=WEEKLY;BYDAY=MO\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        assertEquals(PayoffType.CALENDAR_EVENT, event.getPayoffType());
        assertEquals("Launch", event.getTitle());
        assertEquals("Hall 1", event.getLocation());
        assertEquals("Bring a badge", event.getDescription());
        // The Z-suffixed DTSTART and DTEND become UTC epoch milliseconds. They differ by
        // 3,600,000, the one hour between 100000 and 110000.
        assertEquals(1704448800000L, event.getBeginTimestamp());
        assertEquals(1704452400000L, event.getEndTimestamp());
        // Start and end have time parts, so the event is not all-day.
        assertFalse(event.isAllDay());
        // The RRULE value is kept verbatim.
        assertEquals("FREQ=WEEKLY;BYDAY=MO", event.getRecurrenceRule());
    }

    @Test
    public void contact() {
        ContactPayoff contact = scan("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann\r\nTITLE:Engineer\r\nORG:Acme;Labs\r\n"
                + "TEL;TYPE=CELL:+1 555 0100\r\nEMAIL;TYPE=WORK:ann@example.com\r\n"
                + "ADR;TYPE=HOME:;;1 Main St;Springfield;CA;90000;USA\r\nNOTE:Met at expo\r\nEND:VCARD\r\n");
        assertEquals(PayoffType.CONTACT, contact.getPayoffType());
        // N lists family name then given name, and the payoff joins them given name first with a
        // space.
        assertEquals("Ann Lee", contact.getName());
        assertEquals("Engineer", contact.getJobTitle());
        // Only the first ORG component becomes the company name.
        assertEquals("Acme", contact.getCompanyName());
        assertEquals("+1 555 0100", contact.getTelephones().get(0).getPhoneNumber());
        // TYPE parameters are lower-cased, so CELL becomes cell, WORK becomes work and HOME
        // becomes home.
        assertEquals(Collections.singletonList("cell"), contact.getTelephones().get(0).getTypes());
        assertEquals("ann@example.com", contact.getEmailAddresses().get(0).getAddress());
        assertEquals("work", contact.getEmailAddresses().get(0).getType());
        // The two empty leading ADR components are dropped, and the remaining five are joined with
        // ", ".
        assertEquals("1 Main St, Springfield, CA, 90000, USA", contact.getAddresses().get(0).getAddress());
        assertEquals(Collections.singletonList("home"), contact.getAddresses().get(0).getTypes());
        assertEquals("Met at expo", contact.getNote());
    }

    @Test
    public void email() {
        EmailPayoff message = scan("MATMSG:TO:ann@example.com, bob@example.com;SUB:Hello;BODY:See you;;");
        assertEquals(PayoffType.EMAIL, message.getPayoffType());
        // TO keeps the comma-separated recipient list as one string; fields are split on ';' and
        // the trailing ";;" ends the message.
        assertEquals("ann@example.com, bob@example.com", message.getEmailAddress());
        assertEquals("Hello", message.getSubject());
        assertEquals("See you", message.getBody());
        EmailPayoff address = scan("mailto:ann@example.com");
        assertEquals("ann@example.com", address.getEmailAddress());
        // A mailto with only an address gives empty strings for subject and body, not null.
        assertEquals("", address.getSubject());
        assertEquals("", address.getBody());
    }

    @Test
    public void telephone() {
        PhoneCallPayoff call = scan("tel:+1-555-0100");
        assertEquals(PayoffType.PHONECALL, call.getPayoffType());
        // The tel: prefix is removed, and the number keeps its '+' and hyphens.
        assertEquals("+1-555-0100", call.getPhoneNumber());
    }

    @Test
    public void smsAndMms() {
        // SMSTO splits into number and message at the second colon; without a message, as in the
        // lower-case smsto case below, the message is "".
        SmsPayoff sms = scan("SMSTO:+15550100:Hi there");
        assertEquals(PayoffType.SMS, sms.getPayoffType());
        assertEquals("+15550100", sms.getPhoneNumber());
        assertEquals("Hi there", sms.getMessage());
        assertEquals("", this.<SmsPayoff>scan("smsto:+15550100").getMessage());
        // mmsto follows the same number-then-message form but yields an MmsPayoff.
        MmsPayoff mms = scan("mmsto:+15550100:See the picture");
        assertEquals(PayoffType.MMS, mms.getPayoffType());
        assertEquals("+15550100", mms.getPhoneNumber());
        assertEquals("See the picture", mms.getMessage());
    }

    @Test
    public void geoLocation() {
        // Latitude, longitude and altitude are read from the comma-separated fields and compared
        // with a delta of 0, so they must parse exactly.
        LocationPayoff place = scan("geo:48.2082,16.3738,180");
        assertEquals(PayoffType.LOCATION, place.getPayoffType());
        assertEquals(48.2082, place.getLatitude(), 0);
        assertEquals(16.3738, place.getLongitude(), 0);
        assertEquals(180, place.getAltitude(), 0);
        // A ?q= query after two coordinates is not part of the longitude, and the missing altitude
        // defaults to 0.
        LocationPayoff queried = scan("geo:48.2082,16.3738?q=Vienna");
        assertEquals(16.3738, queried.getLongitude(), 0);
        assertEquals(0, queried.getAltitude(), 0);
    }

    @Test
    public void shareJson() {
        // A JSON object whose a is "share" becomes a SharePayoff whose text comes from b.a.
        SharePayoff share = scan("{\"a\":\"share\",\"b\":{\"a\":\"hello\"}}");
        assertEquals(PayoffType.SHARE, share.getPayoffType());
        assertEquals("hello", share.getSharedTextOrEmail());
    }

    @Test
    public void richLayoutAndCustomDataObjects() throws Exception {
        // The layout JSON is UTF-8 Base64-encoded without line breaks so it can sit inside
        // privateData.data as a JSON string.
        String data = Base64.encodeToString(("{\"type\":\"layout\",\"version\":1,\"data\":{\"content\":{\"type\":\"image\","
                + "\"label\":\"Spring sale\",\"data\":{\"URL\":\"https://example.com/sale.png\"}},\"actions\":[{\"type\":"
                + "\"webpage\",\"label\":\"Shop\",\"data\":{\"URL\":\"https://example.com/shop\"}}],\"analyticId\":\"a-1\"}}")
                .getBytes("UTF-8"), Base64.NO_WRAP);
        PayoffFactory factory = PayoffFactory.getInstance();

        // Given a RichPayoff, payoffForData decodes the private data into a LayoutPayoff. Its
        // label comes from the content object and its analytic id from analyticId.
        LayoutPayoff layout = (LayoutPayoff) factory.payoffForData(new Gson().fromJson("{\"version\":\"1\","
                + "\"privateData\":{\"data\":\"" + data + "\"}}", com.hp.linkreadersdk.coins.payoff.Payoff.RichPayoff.class),
                TriggerType.QRCODE);
        assertEquals(PayoffType.LAYOUT, layout.getPayoffType());
        assertEquals("Spring sale", layout.getLabel());
        assertEquals("a-1", layout.getAnalyticID());
        assertEquals("https://example.com/sale.png", layout.getContent().getData().getURL());
        assertEquals("Shop", layout.getActions().get(0).getLabel());

        // Here privateData.data is a JSON object rather than a string, giving a CustomDataPayoff
        // whose map holds sku. The padded version " 2 " comes back trimmed as "2".
        CustomDataPayoff custom = (CustomDataPayoff) factory.payoffForData(new Gson().fromJson("{\"version\":\" 2 \","
                + "\"public\":{\"url\":\"https://example.com/info\"},\"privateData\":{\"data\":{\"sku\":\"A-7\"}}}",
                com.hp.linkreadersdk.coins.payoff.Payoff.class), TriggerType.QRCODE);
        assertEquals(PayoffType.CUSTOM_DATA, custom.getPayoffType());
        assertEquals("A-7", custom.getData().get("sku"));
        assertEquals("https://example.com/info", custom.getPublicURL());
        assertEquals("2", custom.getVersion());
    }

    @Test
    public void rejectedTextsAreInvalidAndUnknownKindsUnsupported() {
        // Each text is recognised as a kind but lacks or garbles a required part, so it gives
        // INVALID_PAYOFF. The cases are email with no recipient, a vCard with no name, a calendar
        // with no event, an event with no start, a URL containing a space, a non-numeric phone
        // number, non-numeric coordinates and a non-numeric SMS number.
        for (String rejected : Arrays.asList(
                "MATMSG:SUB:Hello;BODY:No recipient;;",
                "BEGIN:VCARD\r\nVERSION:3.0\r\nTEL:+15550100\r\nEND:VCARD\r\n",
                "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nEND:VCALENDAR\r\n",
                "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:No start\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n",
                "https://bad url",
                "tel:call me",
                "geo:north,east",
                "smsto:not a number:hi")) {
            assertEquals(rejected, new PayoffError(PayoffError.ErrorCode.INVALID_PAYOFF), scan(rejected));
        }
        // Wi-Fi settings, plain text and the sms: scheme (as opposed to smsto:) are not handled
        // and give UNSUPPORTED_TYPE.
        for (String unsupported : Arrays.asList("WIFI:S:home;T:WPA;P:secret;;", "plain text", "sms:+15550100")) {
            assertEquals(unsupported, new PayoffError(PayoffError.ErrorCode.UNSUPPORTED_TYPE), scan(unsupported));
        }
    }
}
