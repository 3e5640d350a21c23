package com.hp.linkreadersdk.payoff;

import java.util.List;

/**
 * Contact-card payoff. Phones reuse the PhoneCall payoff, one per number. Addresses and emails are
 * lists, so a contact can carry several of each.
 */
public interface Contact extends Payoff {
    /**
     * Retrieves the contact name
     * @return this contact name
     */
    String getName();

    /**
     * Retrieves the company name for this contact
     * @return this contact company
     */
    String getCompanyName();

    /**
     * Retrieves the contact job title
     * @return this contact job title
     */
    String getJobTitle();

    /**
     * Retrieves all telephones belonging to this contact
     * @return A list of phone calls, one for each phone number.
     */
    List<PhoneCall> getTelephones();

    /**
     * Retrieves the contact postal addresses
     * @return this contact addresses
     */
    List<Address> getAddresses();

    /**
     * Retrieves the contact email addresses
     * @return this contact email addresses
     */
    List<EmailAddress> getEmailAddresses();


    /**
     * Retrieves a brief text about this contact, anything the content publisher wants to add as a note about this contact.
     * @return this contact notes
     */
    String getNote();
}
