/*
 * Adds no behaviour; its own type keeps the icon retrieval executor separate.
 */
package com.hp.linkreadersdk.holders;

import java.util.concurrent.ExecutorService;

public class RetrieveIconExecutorHolder extends ExecutorHolder {

    public RetrieveIconExecutorHolder(ExecutorService executor) {
        super(executor);
    }
}
