/*
 * Converts vCard text into a ContactPayoff using the ez-vcard library. resolve hands strings to
 * parseVCard, which first parses and checks the card through parseCard, then copies name, title,
 * addresses, organization, phones, emails and note into a new payoff. Only the first card in the
 * text is used, and a card without a derivable display name is rejected with PayoffParseException
 * before any field is copied.
 */
package com.hp.linkreadersdk.payoffs;

import android.content.ContentValues;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Parses VCards to ContactPayoff
 */
public class VCardParser implements PayoffResolver {

    @Override
    public boolean canHandle(Object payloadWrapper) {
        // canHandle only checks that the string is of the known contact type; whether it really
        // parses is decided later by resolve.
        if(payloadWrapper instanceof String) {
            return QRCodeKnownTypes.CONTACT.uriHasType((String) payloadWrapper, null);
        } else {
            return false;
        }
    }

    @Override
    public Payoff resolve(Object payloadWrapper, TriggerType source) throws PayoffParseException {
        if (payloadWrapper instanceof String) {
            return parseVCard((String) payloadWrapper, source);
        } else {
            return null;
        }
    }

    public ContactPayoff parseVCard(String contact, TriggerType source) throws PayoffParseException {
        ContactPayoff contactPayoff= new ContactPayoff(source);
        populateContact(parseCard(contact),contactPayoff, source);
        return contactPayoff;
    }

    /**
     * Prefers the formatted name; otherwise joins given and family names with a space only when
     * both are present, so given "Ana" with no family gives "Ana". Returns null only when the card
     * has neither property, or its formatted name has no value.
     */
    public String getDisplayName(VCard vCard) {
        String displayName = null;
        FormattedName fn = vCard.getFormattedName();
        if (fn != null) {
            displayName = fn.getValue();
        } else {
            StructuredName n = vCard.getStructuredName();
            if (n != null) {
                String given = n.getGiven() == null ? "" : n.getGiven();
                String family = n.getFamily() == null ? "" : n.getFamily();
                displayName = given.isEmpty() || family.isEmpty() ? given + family : given + " " + family;
            }
        }
        return displayName;
    }

    public VCard parseCard(String contact) throws PayoffParseException {
        VCard vCard = Ezvcard.parse(contact).first();
        // Rejecting a null display name here means populateContact always has a name to set.
        if(vCard == null || getDisplayName(vCard)==null) {
            throw new PayoffParseException();
        }
        return vCard;
    }

    /**
     * Each step reads its own part of the card and writes a different field of the payoff, so no
     * step depends on another.
     */
    private void populateContact(VCard vCard, ContactPayoff contactPayoff, TriggerType source) {
        contactPayoff.setName(getDisplayName(vCard));
        setTitle(contactPayoff,vCard);
        addAddresses(contactPayoff,vCard);
        setOrganization(contactPayoff,vCard);
        addTelephones(contactPayoff,vCard, source);
        addEmails(contactPayoff,vCard);
        addNote(vCard, contactPayoff);
    }


    private void addNote(VCard vCard, ContactPayoff contactPayoff) {
        // Only the first note is kept; later notes are ignored, and with no note the empty default
        // stays.
        if(vCard.getNotes().size() > 0) {
            contactPayoff.setNote(vCard.getNotes().get(0).getValue());
        }
    }

    private void setOrganization(ContactPayoff contactPayoff, VCard vCard) {
        if(vCard.getOrganization() != null) {
            // The first organization value becomes the company name; any further values are
            // dropped.
            contactPayoff.setCompanyName(vCard.getOrganization().getValues().get(0));
        }
    }


    private void setTitle(ContactPayoff contactPayoff, VCard vCard) {
        // Only the first title is used as the job title.
        if(!vCard.getTitles().isEmpty()){
            contactPayoff.setJobTitle(vCard.getTitles().get(0).getValue());
        }
    }

    private void addAddresses(ContactPayoff contactPayoff, VCard vCard) {
        for (Address address : vCard.getAddresses()) {
            ContactPayoff.ContactAddress contactAddress = new ContactPayoff.ContactAddress();

            // Joins street, locality, region, postal code and country in that order, skipping
            // absent parts and putting ", " between present ones; street "1 Main St", locality
            // "Springfield", postal code "12345" and the rest absent give "1 Main St, Springfield,
            // 12345".
            String addressView = "";

            if (address.getStreetAddress() != null) {
                addressView += address.getStreetAddress();
            }

            if (address.getLocality() != null) {
                addressView += addressView == "" ? address.getLocality() : ", " + address.getLocality();
            }

            if (address.getRegion() != null) {
                addressView += addressView == "" ? address.getRegion() : ", " + address.getRegion();
            }

            if (address.getPostalCode() != null) {
                addressView += addressView == "" ? address.getPostalCode() : ", " + address.getPostalCode();
            }

            if (address.getCountry() != null) {
                addressView += addressView == "" ? address.getCountry() : ", " + address.getCountry();
            }
            contactAddress.address = addressView;

            if(address != null) {
                contactAddress.types = getAddressTypes(address);
            }
            contactPayoff.addAddress(contactAddress);
        }
    }

    private List<String> getAddressTypes(Address address) {
        // Converts each address type to its string value, such as "home", keeping iteration order.
        Iterator<AddressType> iterator = address.getTypes().iterator();
        List<String> addressTypes = new ArrayList<>();

        while (iterator.hasNext()) {
            addressTypes.add(iterator.next().getValue());
        }
        return addressTypes;
    }


    private List<ContentValues> addTelephones(ContactPayoff contactPayoff, VCard vCard, TriggerType source) {
        ArrayList<ContentValues> results = new ArrayList<>();
        List<Telephone> telephones = vCard.getTelephoneNumbers();

        // Each non-null telephone becomes an entry; the text form wins, then the number from a tel
        // URI, and if neither exists the entry is still added with a null number.
        for (Telephone telephone : telephones) {
            if (telephone != null) {
                ContactPayoff.ContactPhone contactPhone = new ContactPayoff.ContactPhone(source);
                if (telephone.getText() != null) {
                    contactPhone.phoneNumber = telephone.getText();
                } else {
                    if (telephone.getUri() != null && telephone.getUri().getNumber()!= null) {
                        contactPhone.phoneNumber = telephone.getUri().getNumber();
                    }
                }
                contactPhone.types = getTelephoneTypes(telephone);
                contactPayoff.addTelephone(contactPhone);
            }
        }
        return results;
    }

    private List<String> getTelephoneTypes(Telephone telephone) {
        Iterator<TelephoneType> iterator = telephone.getTypes().iterator();
        List<String> telephoneTypes = new ArrayList<>();

        while (iterator.hasNext()) {
            telephoneTypes.add(iterator.next().getValue());
        }
        return telephoneTypes;
    }

    private List<ContentValues> addEmails(ContactPayoff contactPayoff, VCard vCard) {
        ArrayList<ContentValues> results = new ArrayList<>();
        List<Email> emails = vCard.getEmails();

        // Every email is added with its value as the address and only its first type; the primary
        // flag is left false.
        for (Email email: emails){
            ContactPayoff.ContactEmail contactEmail = new ContactPayoff.ContactEmail();
            contactEmail.address = email.getValue();
            contactEmail.type = getEmailType(email);
            contactPayoff.addEmailAddress(contactEmail);
        }
        return results;
    }

    /**
     * Returns the value of the first type only, or an empty string when the email has no type; the
     * loop body returns on its first pass.
     */
    private String getEmailType(Email email) {
        Iterator<EmailType> iterator = email.getTypes().iterator();
        String emailType = "";

        while (iterator.hasNext()) {
            return iterator.next().getValue();
        }
        return emailType;
    }
}
