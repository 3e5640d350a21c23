package com.hp.linkreadersdk.payoff;

import java.io.Serializable;

/**
 * One email address of a contact.
 */
public interface EmailAddress extends Serializable {
    String getAddress();
    String getType();
    boolean isPrimary();
}
