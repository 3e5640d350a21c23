/*
 * Adds nothing of its own; only the type separates this preview-info executor.
 */
package com.hp.linkreadersdk.holders;

import java.util.concurrent.ExecutorService;

public class PreviewInfoExecutorHolder extends ExecutorHolder {

    public PreviewInfoExecutorHolder(ExecutorService executor) {
        super(executor);
    }
}
