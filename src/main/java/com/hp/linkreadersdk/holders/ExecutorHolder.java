package com.hp.linkreadersdk.holders;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Hands one executor to the tasks of a kind; each subclass is its own graph binding.
 */
public class ExecutorHolder {

    private final ExecutorService executor;

    public ExecutorHolder(ExecutorService executor) {
        this.executor = executor;
    }

    public Executor getExecutor() {
        return executor;
    }
}
