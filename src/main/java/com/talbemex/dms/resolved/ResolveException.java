/*
 * Checked exception thrown when resolver data cannot be parsed into objects.
 */
package com.talbemex.dms.resolved;

public class ResolveException extends Exception {
    public ResolveException(String message) {
        super(message);
    }
}
