/*
 * Selects and runs an Android handler for a resolved payoff. findPresenterForPayoff maps the
 * payoff type to a presenter object. Most presenters check the context and the payoff class, build
 * an Intent, and confirm through PackageManager that some activity resolves it. They then add
 * FLAG_ACTIVITY_NEW_TASK so the intent can start from a non-activity context, and launch it.
 * Otherwise they throw a PresentationException whose status ErrorPresenter turns into a dialog.
 * The contact presenter relies on the static helpers in this class. Those helpers fill an
 * insert-contact intent with name, job title, the first address, company, and one data row per
 * phone and email.
 */
package com.hp.linkreadersdk.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.common.base.Optional;
import com.hp.linkreadersdk.payoffs.SmsPayoff;
import com.hp.linkreadersdk.payoffs.CalendarPayoff;
import com.hp.linkreadersdk.payoffs.ContactPayoff;
import com.hp.linkreadersdk.payoffs.EmailPayoff;
import com.hp.linkreadersdk.payoffs.HtmlPayoff;
import com.hp.linkreadersdk.payoffs.MmsPayoff;
import com.hp.linkreadersdk.payoffs.ParcelablePayoff;
import com.hp.linkreadersdk.payoffs.PhoneCallPayoff;
import com.hp.linkreadersdk.activity.SecureLabelWebViewActivity;
import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Address;
import com.hp.linkreadersdk.payoff.EmailAddress;
import com.hp.linkreadersdk.payoff.Location;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.payoff.PayoffActivity;
import com.hp.linkreadersdk.payoff.PhoneCall;
import com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationException;
import com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus;
import com.hp.linkreadersdk.resolver.factories.SMSIntentFactory;
import com.hp.linkreadersdk.utils.CalendarEventIntentFactory;

import ezvcard.parameter.EmailType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import static com.hp.linkreadersdk.payoff.PhoneCall.TYPE_CELL;
import static com.hp.linkreadersdk.payoff.PhoneCall.TYPE_FAX;
import static com.hp.linkreadersdk.payoff.PhoneCall.TYPE_HOME;
import static com.hp.linkreadersdk.payoff.PhoneCall.TYPE_PAGER;
import static com.hp.linkreadersdk.payoff.PhoneCall.TYPE_WORK;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.CALENDAR_INTENT_NOT_SUPPORTED;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.CONTACT_INTENT_NOT_SUPPORTED;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.EMAIL_INTENT_NOT_SUPPORTED;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.MMS_INTENT_NOT_SUPPORTED;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.SMS_INTENT_NOT_SUPPORTED;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.UNAVAILABLE_PHONE;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.UNEXPECTED;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.UNSUPPORTED_QRCODE;
import static com.hp.linkreadersdk.presenter.ErrorPresenter.PresentationStatus.UNSUPPORTED_TYPE;

public class PayoffPresenterFactory {

    /**
     * Each call creates a new presenter. WEB, LAYOUT, CUSTOM_DATA and AR all go to
     * DefaultPayoffPresenter, which opens PayoffActivity. A type not listed here yields an absent
     * Optional rather than an exception.
     */
    public static Optional<PayoffPresenter> findPresenterForPayoff(Payoff payoff) {
        if (payoff.getPayoffType() == PayoffType.WEB) {
            return Optional.of((PayoffPresenter) new DefaultPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.LAYOUT) {
            return Optional.of((PayoffPresenter) new DefaultPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.CALENDAR_EVENT) {
            return Optional.of((PayoffPresenter) new CalendarEventPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.LOCATION) {
            return Optional.of((PayoffPresenter) new LocationPayoffPresenter());

        } else if (payoff.getPayoffType() == PayoffType.CONTACT) {
            return Optional.of((PayoffPresenter) new ContactPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.SMS) {
            return Optional.of((PayoffPresenter) new LRSMSPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.MMS) {
            return Optional.of((PayoffPresenter) new LRMMSPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.PHONECALL) {
            return Optional.of((PayoffPresenter) new PhoneNumberPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.EMAIL) {
            return Optional.of((PayoffPresenter) new EmailPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.HTML) {
            return Optional.of((PayoffPresenter) new HtmlPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.CUSTOM_DATA) {
            return Optional.of((PayoffPresenter) new DefaultPayoffPresenter());
        } else if (payoff.getPayoffType() == PayoffType.AR) {
            return Optional.of((PayoffPresenter) new DefaultPayoffPresenter());
        }
        return Optional.<PayoffPresenter>absent();
    }

    /**
     * True exactly when findPresenterForPayoff recognises the payoff type. A caller can therefore
     * test for a presenter before asking for one.
     */
    public static boolean hasPresenter(Payoff payoff) {
        return findPresenterForPayoff(payoff).isPresent();
    }

    /**
     * Throws on every call. A payoff sourced from a QR code gets UNSUPPORTED_QRCODE so the user
     * sees the QR-specific dialog. Any other source gets UNSUPPORTED_TYPE.
     */
    private static class UnknownPayoffPresenter implements PayoffPresenter {
        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {
            final PresentationStatus presentationStatus;
            if (payoff.getSource() == TriggerType.QRCODE) {
                presentationStatus = UNSUPPORTED_QRCODE;
            } else {
                presentationStatus = UNSUPPORTED_TYPE;
            }
            throw new PresentationException(presentationStatus);

        }
    }


    public static class EmailPayoffPresenter implements PayoffPresenter {

        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {

            // A null payoff, a null context, or a payoff that is not an EmailPayoff all end in
            // UNEXPECTED before any intent is built.
            if (payoff != null && context != null && payoff instanceof EmailPayoff) {
                EmailPayoff emailPayoff = (EmailPayoff) payoff;
                // The message/rfc822 MIME type restricts matching activities to those declaring
                // that email type.
                Intent emailIntent = createEmailIntent(emailPayoff.getEmailAddress(), emailPayoff.getSubject(),
                        emailPayoff.getBody(), "message/rfc822");

                // The resolvability check comes first because startActivity throws
                // ActivityNotFoundException when no activity matches.
                if (canAndroidHandleIntent(context, emailIntent)) {
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(emailIntent);
                } else {
                    throw new PresentationException(EMAIL_INTENT_NOT_SUPPORTED);
                }
            } else {
                throw new PresentationException(PresentationStatus.UNEXPECTED);
            }
        }

        public static Intent createEmailIntent(String emailTO, String emailSubject, String emailText, String mimeType) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType(mimeType);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTO.split(","));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

            return emailIntent;
        }
    }

    /**
     * Queries with no flags. Returns true when at least one activity matches the intent, and false
     * for an empty result list.
     */
    public static boolean canAndroidHandleIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();

        return pm.queryIntentActivities(intent, 0).size() > 0;
    }


    private static class LRSMSPayoffPresenter implements PayoffPresenter {
        /**
         * Created once per presenter in the constructor. It builds the send intent from the
         * SmsPayoff.
         */
        SMSIntentFactory smsIntentFactory;

        public LRSMSPayoffPresenter() {
            smsIntentFactory = new SMSIntentFactory();
        }

        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {

            // The instanceof test also rejects a null payoff.
            if (context != null && payoff instanceof SmsPayoff) {
                SmsPayoff smsPayoff = (SmsPayoff) payoff;
                Intent smsSendIntent = smsIntentFactory.createSMSSendIntent(smsPayoff);
                if (canAndroidHandleIntent(context, smsSendIntent)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // An activity may resolve the intent even on a device with no telephony radio.
                    // That case is still reported as SMS_INTENT_NOT_SUPPORTED, which
                    // ErrorPresenter shows as the phone-unavailable dialog.
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        throw new PresentationException(SMS_INTENT_NOT_SUPPORTED);
                    } else {
                        smsSendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(smsSendIntent);
                    }
                } else {
                    throw new PresentationException(SMS_INTENT_NOT_SUPPORTED);
                }
            } else {
                throw new PresentationException(UNEXPECTED);

            }
        }
    }

    private static class LRMMSPayoffPresenter implements PayoffPresenter {

        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {
            // The instanceof test also rejects a null payoff.
            if (context != null && payoff instanceof MmsPayoff) {
                MmsPayoff mmsPayoff = (MmsPayoff) payoff;
                // The intent carries no data URI. The messaging activity is chosen by the
                // vnd.android-dir/mms-sms type, and the number and text travel in the "address"
                // and "sms_body" extras.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", mmsPayoff.getPhoneNumber());
                sendIntent.putExtra("sms_body", mmsPayoff.getMessage());

                if (canAndroidHandleIntent(context, sendIntent)) {
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sendIntent);
                } else {
                    throw new PresentationException(MMS_INTENT_NOT_SUPPORTED);
                }
            } else {
                throw new PresentationException(UNEXPECTED);
            }
        }
    }

    private static class HtmlPayoffPresenter implements PayoffPresenter {

        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {
            // Unlike the other presenters, this one has no guard. The payoff must already be an
            // HtmlPayoff and the context non-null, or the cast or the call fails with a runtime
            // exception instead of a PresentationException.
            Intent webViewIntent = new Intent(context, SecureLabelWebViewActivity.class);
            HtmlPayoff htmlPayoff = (HtmlPayoff) payoff;
            // The payload is Base64 text. Decoding it yields UTF-8 bytes that become the HTML
            // string.
            byte[] decodedString = Base64.decode(htmlPayoff.getBase64EncodedHtml(), Base64.DEFAULT);
            String result = null;
            try {
                result = new String(decodedString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            // These bundle keys form the contract with SecureLabelWebViewActivity. The payoff host
            // is passed as the base URL for the page.
            bundle.putString("resultHTML", result);
            bundle.putString("baseUrl", htmlPayoff.getHost());
            webViewIntent.putExtras(bundle);
            webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webViewIntent);
        }
    }

    private static class PhoneNumberPayoffPresenter implements PayoffPresenter {

        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {

            // A null payoff, a null context, or a payoff that is not a PhoneCallPayoff all give
            // UNEXPECTED.
            if (payoff == null || context == null || !(payoff instanceof PhoneCallPayoff)) {
                throw new PresentationException(UNEXPECTED);
            }
            PhoneCallPayoff phoneCallPayoff = (PhoneCallPayoff) payoff;

            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            // For example, number 5551234 becomes the URI tel:5551234.
            Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
            phoneCallIntent.setData(Uri.parse(("tel:" + phoneCallPayoff.getPhoneNumber())));
            if (canAndroidHandleIntent(context, phoneCallIntent)) {
                phoneCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(phoneCallIntent);
            } else {
                // Devices without a dialer land here, and ErrorPresenter shows the
                // phone-unavailable dialog.
                throw new PresentationException(UNAVAILABLE_PHONE);
            }
        }
    }

    private static class CalendarEventPayoffPresenter implements PayoffPresenter {
        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {

            if (context == null || payoff == null || !(payoff instanceof CalendarPayoff)) {
                throw new PresentationException(UNEXPECTED);
            }
            CalendarPayoff calendarEventPayoff = (CalendarPayoff) payoff;
            // CalendarEventIntentFactory builds the whole event intent. This presenter only checks
            // that the intent resolves and then launches it.
            Intent calendarEventIntent = new CalendarEventIntentFactory().createFromPayoff(calendarEventPayoff);
            if (canAndroidHandleIntent(context, calendarEventIntent)) {
                calendarEventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(calendarEventIntent);
            } else {
                throw new PresentationException(CALENDAR_INTENT_NOT_SUPPORTED);
            }
        }
    }

    private static class LocationPayoffPresenter implements PayoffPresenter {
        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {

            // A null payoff fails the instanceof test and also gives UNEXPECTED.
            if (context == null || !(payoff instanceof Location)) {
                throw new PresentationException(UNEXPECTED);
            }
            Location location = (Location) payoff;
            // Latitude and longitude are joined as text into a geo URI. For example, 40.5 and -3.2
            // give geo:40.5,-3.2.
            Intent locationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude()));
            if (canAndroidHandleIntent(context, locationIntent)) {
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(locationIntent);
            } else {
                // With no map handler the status is UNSUPPORTED_TYPE, which ErrorPresenter shows
                // with the invalid-link message.
                throw new PresentationException(UNSUPPORTED_TYPE);
            }
        }
    }

    private static void populateJobTitle(Intent intent, ContactPayoff contactPayoff) {
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contactPayoff.getJobTitle());
    }

    /**
     * Does nothing for an empty address list. Only the first entry is used, because this insert
     * extra holds a single postal address.
     */
    private static void populateAddress(Intent intent, ContactPayoff contactPayoff) {
        List<Address> addresses = contactPayoff.getAddresses();

        if (addresses.size() > 0) {
            // only the first address is passed to the contact editor
            Address address = addresses.get(0);

            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address.getAddress());
            if (address != null) {
                Optional<Integer> addressType = getAddressType(address);
                if (addressType.isPresent()) {
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, addressType.get());
                }
            }
        }
    }

    /**
     * The whole list is searched for work before home, so work wins whatever the order. For
     * example, ["HOME", "Work"] maps to TYPE_WORK. A list with neither gives absent, and no postal
     * type extra is set.
     */
    private static Optional<Integer> getAddressType(Address address) {
        List<String> addressTypes = address.getTypes();

        if (listHasStringCaseInsensitive(addressTypes, TYPE_WORK)) {
            return optional(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        } else if (listHasStringCaseInsensitive(addressTypes, TYPE_HOME)) {
            return optional(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
        }
        return Optional.absent();
    }

    /**
     * Returns true on the first element equal to string ignoring case. An empty list gives false.
     */
    private static boolean listHasStringCaseInsensitive(List<String> list, String string) {
        for (String str : list) {
            if (str.equalsIgnoreCase(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the phone and address matching, this comparison is exact, including case. Any other
     * type string, or a null one, gives absent and leaves the email row untyped.
     */
    private static Optional<Integer> getEmailType(EmailAddress emailAddress) {
        String type = emailAddress.getType();

        if (EmailType.WORK.getValue().equals(type)) {
            return optional(ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        } else if (EmailType.HOME.getValue().equals(type)) {
            return optional(ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }
        return Optional.absent();
    }

    /**
     * Setting the contacts content type on the ACTION_INSERT intent is what routes it to the
     * contact editor. Name, job title, address and company travel as single extras. Phones and
     * then emails travel as rows in the DATA list.
     */
    private static void populateIntentWithContactData(ContactPayoff contactPayoff, Intent intentToFill) {
        intentToFill.setType(ContactsContract.Contacts.CONTENT_TYPE);
        ArrayList<ContentValues> data = new ArrayList<>();

        intentToFill.putExtra(ContactsContract.Intents.Insert.NAME, contactPayoff.getName());

        populateJobTitle(intentToFill, contactPayoff);

        populateAddress(intentToFill, contactPayoff);

        populateOrganization(intentToFill, contactPayoff);

        data.addAll(getPhoneContent(contactPayoff));
        data.addAll(getEmailContent(contactPayoff));

        // Each ContentValues entry in this list becomes one data row in the new contact. The
        // MIMETYPE value of each row decides whether it is read as a phone or an email.
        intentToFill.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
    }

    private static void populateOrganization(Intent intentToFill, ContactPayoff contactPayoff) {
        intentToFill.putExtra(ContactsContract.Intents.Insert.COMPANY, contactPayoff.getCompanyName());
    }

    private static List<ContentValues> getEmailContent(ContactPayoff contactPayoff) {
        List<ContentValues> contentValues = new ArrayList<>();
        // One row is built per email address. An empty address list adds no rows.
        for (EmailAddress emailAddress : contactPayoff.getEmailAddresses()) {
            ContentValues value = new ContentValues();
            // The MIMETYPE key here is the generic data-row column, reached through
            // StructuredName. It is the Email content item type that marks the row as an email.
            value.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            value.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emailAddress.getAddress());

            Optional<Integer> emailType = getEmailType(emailAddress);
            if (emailType.isPresent()) {
                value.put(ContactsContract.CommonDataKinds.Email.TYPE, emailType.get());
            }
            contentValues.add(value);
        }
        return contentValues;
    }

    private static List<ContentValues> getPhoneContent(ContactPayoff contactPayoff) {
        List<ContentValues> contentValues = new ArrayList<>();

        // One row is built per telephone, in payoff order. The numeric type is added only when
        // getPhoneType recognises a label.
        for (PhoneCall phoneCall : contactPayoff.getTelephones()) {
            ContentValues value = new ContentValues();
            value.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            value.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneCall.getPhoneNumber());
            Optional<Integer> phoneType = getPhoneType(phoneCall);
            if (phoneType.isPresent()) {
                value.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType.get());

            }
            contentValues.add(value);
        }
        return contentValues;
    }

    /**
     * Labels are tried in list order, and the first recognised one wins. For example, ["voice",
     * "cell", "work"] skips voice and returns TYPE_MOBILE. Fax maps to the work-fax type. Video,
     * text, voice and textphone have no mapping, so an all-unknown list gives absent.
     */
    private static Optional<Integer> getPhoneType(PhoneCall phoneCall) {
        List<String> types = phoneCall.getTypes();
        for (String type : types) {
            if (TYPE_WORK.equalsIgnoreCase(type)) {
                return optional(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            } else if (TYPE_HOME.equalsIgnoreCase(type)) {
                return optional(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            } else if (TYPE_CELL.equalsIgnoreCase(type)) {
                return optional(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            } else if (TYPE_FAX.equalsIgnoreCase(type)) {
                return optional(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
            } else if (TYPE_PAGER.equalsIgnoreCase(type)) {
                return optional(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
            }
        }
        return Optional.absent();
    }

    /**
     * Boxes the int into an Optional<Integer> so the type getters can share one return shape with
     * Optional.absent().
     */
    private static Optional<Integer> optional(int i) {
        return Optional.of(i);
    }

    private static class ContactPayoffPresenter implements PayoffPresenter {

        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {

            if(context == null || payoff == null || !(payoff instanceof ContactPayoff)) {
                throw new PresentationException(UNEXPECTED);
            }

            ContactPayoff contactPayoff = (ContactPayoff) payoff;
            if (contactPayoff == null) {
                throw new PresentationException(UNEXPECTED);
            }

            // The MIME type for this ACTION_INSERT is set inside populateIntentWithContactData.
            // The resolvability check must therefore run after that call.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            populateIntentWithContactData(contactPayoff, intent);
            if (canAndroidHandleIntent(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                throw new PresentationException(CONTACT_INTENT_NOT_SUPPORTED);
            }
        }
    }

    /**
     * Used for WEB, LAYOUT, CUSTOM_DATA and AR. The payoff must be a ParcelablePayoff, because the
     * cast has no guard. It is handed to PayoffActivity under the "parceablePayoff" key, and the
     * activity must read that same key.
     */
    private static class DefaultPayoffPresenter implements PayoffPresenter{
        @Override
        public void presentPayoff(Payoff payoff, Context context) throws PresentationException {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, PayoffActivity.class);
            bundle.putParcelable("parceablePayoff", (ParcelablePayoff) payoff);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
