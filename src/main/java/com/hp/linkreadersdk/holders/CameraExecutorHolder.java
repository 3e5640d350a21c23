/*
 * Adds no behaviour; its own type gives camera tasks their own executor.
 */
package com.hp.linkreadersdk.holders;

import java.util.concurrent.ExecutorService;

public class CameraExecutorHolder extends ExecutorHolder {

    public CameraExecutorHolder(ExecutorService executor) {
        super(executor);
    }
}
