/*
 * Contact payoff built up piece by piece: VCardParser in this package sets the text fields and
 * appends addresses, phones and emails, and callers read them through the Contact getters. The
 * nested classes are the list entries, whose package-private fields are filled in directly.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Address;
import com.hp.linkreadersdk.payoff.Contact;
import com.hp.linkreadersdk.payoff.EmailAddress;
import com.hp.linkreadersdk.payoff.PhoneCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents a contact payoff with all contact details
 */

public class ContactPayoff extends BasePayoff implements Contact {

    /**
     * Text fields and lists start empty, so getters return null only if a setter was passed null.
     */
    private String name = "";
    private String jobTitle = "";
    private String companyName = "";
    private List<EmailAddress> emailAddresses = new ArrayList<>();
    private List<PhoneCall> telephones = new ArrayList<>();
    private List<Address> addresses = new ArrayList<>();
    private String note = "";

    public ContactPayoff(TriggerType source) {
        super(source);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.CONTACT;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    @Override
    public String getJobTitle() {
        return this.jobTitle;
    }

    /**
     * Getters hand out the stored lists themselves, so changes made by a caller show up in this
     * payoff.
     */
    @Override
    public List<PhoneCall> getTelephones() {
        return telephones;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public String getCompanyName() {
        return this.companyName;
    }

    /**
     * Package-private so only code in this package can append phones and addresses; emails have a
     * public adder.
     */
    void addTelephone(PhoneCall data) {
        telephones.add(data);
    }

    void addAddress(Address address) {
        addresses.add(address);
    }

    public void addEmailAddress(EmailAddress data) {
        emailAddresses.add(data);
    }

    @Override
    public List<Address> getAddresses() {
        return addresses;
    }

    @Override
    public List<EmailAddress> getEmailAddresses() {
        return emailAddresses;
    }

    @Override
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }


    /**
     * VCardParser sets only address and type, so primary stays false for the entries it creates.
     */
    public static class ContactEmail implements EmailAddress {
        String address, type;
        boolean primary;

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public boolean isPrimary() {
            return primary;
        }
    }

    public static class ContactAddress implements Address {
        String address;
        /**
         * types stays null until assigned; VCardParser assigns it a list for every address it
         * adds.
         */
        List<String> types;
        boolean primary;

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public List<String> getTypes() {
            return types;
        }

        @Override
        public boolean isPrimary() {
            return primary;
        }
    }

    /**
     * Each phone entry is itself a payoff of type PHONECALL, carrying the trigger source of the
     * contact it came from.
     */
    public static class ContactPhone extends BasePayoff implements PhoneCall {
        String phoneNumber;
        List<String> types = new ArrayList<>();

        ContactPhone(TriggerType source) {
            super(source);
        }

        @Override
        public String getPhoneNumber() {
            return phoneNumber;
        }

        @Override
        public List<String> getTypes() {
            return types;
        }

        @Override
        public PayoffType getPayoffType() {
            return PayoffType.PHONECALL;
        }
    }
}
