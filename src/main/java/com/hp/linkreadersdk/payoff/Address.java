package com.hp.linkreadersdk.payoff;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because Contact, itself a Serializable Payoff, holds a list of these. getTypes is
 * not limited to TYPE_WORK and TYPE_HOME.
 */
public interface Address extends Serializable {
    /**
     * Type of address that identifies the addresses as a work address
     */
    String TYPE_WORK = "work";
    /**
     * Type of address that identifies the addresses as a home address
     */
    String TYPE_HOME = "home";

    /**
     * Checks if the address is flagged as the primary address or not
     * @return true if this is the primary address, false otherwise.
     */
    boolean isPrimary();

    /**
     * Retrieves the types for this address.
     * The default types values are {@link Address#TYPE_WORK TYPE_WORK} and {@link Address#TYPE_HOME TYPE_HOME}
     * @return a list of types for this address.
     */
    List<String> getTypes();

    /**
     * Retrieves the address as a formatted block of text for that address.
     * @return the formatted address
     */
    String getAddress();
}
