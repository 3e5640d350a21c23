/*
 * Adds no behaviour; its own type keeps the reachability executor separate.
 */
package com.hp.linkreadersdk.holders;

import java.util.concurrent.ExecutorService;

public class ReachabilityExecutorHolder extends ExecutorHolder {

    public ReachabilityExecutorHolder(ExecutorService executor) {
        super(executor);
    }
}
