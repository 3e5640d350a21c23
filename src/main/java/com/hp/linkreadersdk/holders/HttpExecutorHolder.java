/*
 * Adds no behaviour; its own type gives HTTP tasks their own executor.
 */
package com.hp.linkreadersdk.holders;

import java.util.concurrent.ExecutorService;

public class HttpExecutorHolder extends ExecutorHolder {

    public HttpExecutorHolder(ExecutorService executor) {
        super(executor);
    }
}
