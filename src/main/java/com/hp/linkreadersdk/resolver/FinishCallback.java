package com.hp.linkreadersdk.resolver;

/**
 * Told when a piece of content has finished loading.
 */
public interface FinishCallback {
    void onFinish();
}
