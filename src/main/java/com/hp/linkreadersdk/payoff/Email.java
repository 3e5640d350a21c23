package com.hp.linkreadersdk.payoff;

/**
 * Payoff carrying one recipient address plus a pre-composed subject and body.
 */
public interface Email extends Payoff{
    /**
     * Retrieves the email address to whom the resolved email message is addressed.
     * @return the email address
     */
    String getEmailAddress();

    /**
     * Retrieves the pre-composed subject for this email message.
     * @return the subject for this email message
     */
    String getSubject();

    /**
     * Retrieves the pre-composed body for this email message.
     * @return the body for this email message
     */
    String getBody();
}
