package com.hp.linkreadersdk;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

/**
 * Waits, within bounds, for work on real threads (AsyncTask backgrounds, executors) whose result
 * the main looper delivers: idles the main looper until the result is there.
 */
public final class Await {

    /** The first value of result that is neither null nor false. */
    public static <T> T until(Supplier<T> result) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            T value = result.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
