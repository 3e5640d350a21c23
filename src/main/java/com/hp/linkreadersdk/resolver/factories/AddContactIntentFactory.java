/*
 * Turns vCard text from a scanned QR code into an Android insert-contact intent whose extras
 * prefill the system contact editor. fromUri parses the text with ez-vcard and keeps only the
 * first card, which must have a formatted or structured name. It then fills the intent in two
 * ways. Single-valued fields (name, title, first address, organization, first note) become named
 * extras, and every phone number and email becomes one ContentValues row in the "data" list. The
 * type lookups map vCard types onto ContactsContract constants and return Optional.absent when
 * nothing matches, which leaves the type column unset.
 */
package com.hp.linkreadersdk.resolver.factories;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds;

import com.google.common.base.Optional;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class AddContactIntentFactory {
    @Inject
    public AddContactIntentFactory() {
    }

    /**
     * An invalid card throws IllegalArgumentException from parseVCardData before any intent is
     * built, so callers get either a fully populated intent or an exception.
     */
    public Intent fromUri(final String qrCodeUri) {
        VCard vCard = this.parseVCardData(qrCodeUri);
        final Intent intent = new Intent("android.intent.action.INSERT");
        this.populateIntentWithContactData(vCard, intent);
        return intent;
    }

    /**
     * Ezvcard.parse(...).first() yields the first card in the text, or null when none parses, and
     * any further cards are ignored. A card needs FN or N because the name extra is built from one
     * of them; otherwise the whole input is echoed in the exception message.
     */
    public VCard parseVCardData(final String qrCodeUri) {
        final VCard vCard = Ezvcard.parse(qrCodeUri).first();
        if (vCard != null && (vCard.getFormattedName() != null || vCard.getStructuredName() != null)) {
            return vCard;
        }
        throw new IllegalArgumentException("Invalid vCard to be used as a contact: " + qrCodeUri);
    }

    /**
     * Maps null to the empty string so the structured-name fallback never prints "null"; any other
     * input is returned unchanged.
     */
    private String getNotNullString(final String stringName) {
        if (stringName == null) {
            return "";
        }
        return stringName;
    }

    private void populateIntentWithContactData(final VCard vCard, final Intent intent) {
        // The contact directory MIME type, paired with ACTION_INSERT, asks the contacts app for a
        // new-contact editor.
        intent.setType("vnd.android.cursor.dir/contact");
        final ArrayList<ContentValues> contactData = new ArrayList<>();
        if (vCard.getFormattedName() != null) {
            // FN wins when the card has both FN and N.
            intent.putExtra("name", vCard.getFormattedName().getValue());
        }
        else {
            // Reached only when FN is absent, which parseVCardData guarantees means N is present;
            // family "Doe" and given "Jane" give "Doe Jane", and a missing given name leaves a
            // trailing space.
            intent.putExtra("name", this.getNotNullString(vCard.getStructuredName().getFamily()) + " " + this.getNotNullString(vCard.getStructuredName().getGiven()));
        }
        this.populateTitle(intent, vCard);
        this.populateAddress(intent, vCard);
        this.populateOrganization(intent, vCard);
        // Phones are added before emails, so the data list holds all phone rows followed by all
        // email rows.
        contactData.addAll(this.getPhoneContent(vCard));
        contactData.addAll(this.getEmailContent(vCard));
        if (vCard.getNotes().size() > 0) {
            // Only the first NOTE is passed on.
            intent.putExtra("notes", vCard.getNotes().get(0).getValue());
        }
        // The list is attached even when the card has no phones or emails.
        intent.putParcelableArrayListExtra("data", contactData);
    }

    private void populateOrganization(final Intent intent, final VCard vCard) {
        if (vCard.getOrganization() != null) {
            // Only the first ORG component is used, e.g. "Org;Dept" yields "Org".
            intent.putExtra("company", vCard.getOrganization().getValues().get(0));
        }
    }

    private void populateTitle(final Intent intent, final VCard vCard) {
        if (!vCard.getTitles().isEmpty()) {
            intent.putExtra("job_title", vCard.getTitles().get(0).getValue());
        }
    }

    private void populateAddress(final Intent intent, final VCard vCard) {
        final Iterator<Address> addressIterator = vCard.getAddresses().iterator();
        // The "postal" extra is always put, as an empty string when the card has no address.
        String address = "";
        Address addressObj = null;
        // only the first address is used
        if (addressIterator.hasNext()) {
            addressObj = addressIterator.next();
            if (addressObj.getStreetAddress() != null) {
                // Parts are joined with ", " in street, locality, region, country order, skipping
                // null ones: "1 Main St", "Springfield" and "US" give "1 Main St, Springfield,
                // US".
                address += addressObj.getStreetAddress();
            }
            if (addressObj.getLocality() != null) {
                address = address + ", " + addressObj.getLocality();
            }
            if (addressObj.getRegion() != null) {
                address = address + ", " + addressObj.getRegion();
            }
            if (addressObj.getCountry() != null) {
                address = address + ", " + addressObj.getCountry();
            }
        }
        intent.putExtra("postal", address);
        // addressObj stays null when the card has no address, so no postal_type is set.
        if (addressObj != null) {
            final Optional<Integer> addressTypeOpt = this.getAddressType(addressObj);
            if (addressTypeOpt.isPresent()) {
                intent.putExtra("postal_type", addressTypeOpt.get());
            }
        }
    }

    /**
     * Scans every type of the address and returns the first WORK or HOME found, so [PREF, HOME]
     * yields TYPE_HOME; other types alone give absent.
     */
    private Optional<Integer> getAddressType(final Address addressObj) {
        for (final AddressType type : addressObj.getTypes()) {
            if (AddressType.WORK.equals(type)) {
                return this.optional(CommonDataKinds.StructuredPostal.TYPE_WORK);
            }
            if (AddressType.HOME.equals(type)) {
                return this.optional(CommonDataKinds.StructuredPostal.TYPE_HOME);
            }
        }
        return Optional.absent();
    }

    /**
     * Each TEL becomes a phone_v2 row with the number in data1 and, when mappable, the Phone type
     * constant in data2.
     */
    private List<ContentValues> getPhoneContent(final VCard vCard) {
        final List<ContentValues> phones = new ArrayList<ContentValues>();
        for (final Telephone telephone : vCard.getTelephoneNumbers()) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
            // A TEL holds either free text or a tel URI; when the text is null the number is read
            // from the URI instead.
            if (telephone.getText() == null) {
                contentValues.put("data1", telephone.getUri().getNumber());
            }
            else {
                contentValues.put("data1", telephone.getText());
            }
            final Optional<Integer> telephoneTypeOpt = this.getPhoneType(telephone);
            if (telephoneTypeOpt.isPresent()) {
                contentValues.put("data2", telephoneTypeOpt.get());
            }
            phones.add(contentValues);
        }
        return phones;
    }

    /**
     * Each EMAIL becomes an email_v2 row, with the address in data1 and the optional type in
     * data2.
     */
    private List<ContentValues> getEmailContent(final VCard vCard) {
        final List<ContentValues> emails = new ArrayList<ContentValues>();
        for (final Email email : vCard.getEmails()) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("mimetype", "vnd.android.cursor.item/email_v2");
            contentValues.put("data1", email.getValue());
            final Optional<Integer> emailTypeOptional = this.getEmailType(email);
            if (emailTypeOptional.isPresent()) {
                contentValues.put("data2", emailTypeOptional.get());
            }
            emails.add(contentValues);
        }
        return emails;
    }

    /**
     * Like getAddressType, looks at every type, and the first WORK or HOME wins.
     */
    private Optional<Integer> getEmailType(final Email email) {
        for (final EmailType emailType : email.getTypes()) {
            if (EmailType.WORK.equals(emailType)) {
                return this.optional(CommonDataKinds.Email.TYPE_WORK);
            }
            if (EmailType.HOME.equals(emailType)) {
                return this.optional(CommonDataKinds.Email.TYPE_HOME);
            }
        }
        return Optional.absent();
    }

    private Optional<Integer> getPhoneType(final Telephone telephone) {
        final Iterator<TelephoneType> typeIterator = telephone.getTypes().iterator();
        // only the first type is considered
        if (typeIterator.hasNext()) {
            // Because only this first type is read, [PREF, CELL] gives absent while [CELL, PREF]
            // gives TYPE_MOBILE.
            final TelephoneType type = typeIterator.next();
            if (TelephoneType.WORK.equals(type)) {
                return this.optional(CommonDataKinds.Phone.TYPE_WORK);
            }
            if (TelephoneType.HOME.equals(type)) {
                return this.optional(CommonDataKinds.Phone.TYPE_HOME);
            }
            if (TelephoneType.CELL.equals(type)) {
                return this.optional(CommonDataKinds.Phone.TYPE_MOBILE);
            }
            if (TelephoneType.FAX.equals(type)) {
                // Any FAX maps to the work fax constant, even when the TEL also carries HOME.
                return this.optional(CommonDataKinds.Phone.TYPE_FAX_WORK);
            }
            if (TelephoneType.CAR.equals(type)) {
                return this.optional(CommonDataKinds.Phone.TYPE_CAR);
            }
        }
        return Optional.absent();
    }

    /**
     * Boxes an int constant into a present Optional so each mapping branch is a single return.
     */
    private Optional<Integer> optional(final int value) {
        return Optional.of(value);
    }
}
