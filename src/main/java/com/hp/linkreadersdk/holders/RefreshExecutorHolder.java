/*
 * Adds no behaviour; its own type keeps the refresh executor separate.
 */
package com.hp.linkreadersdk.holders;

import java.util.concurrent.ExecutorService;

public class RefreshExecutorHolder extends ExecutorHolder {

    public RefreshExecutorHolder(ExecutorService executor) {
        super(executor);
    }
}
