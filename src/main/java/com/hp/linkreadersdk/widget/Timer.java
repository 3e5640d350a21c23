/*
 * Measures elapsed time with System.nanoTime between start and stop; the intervals mean something
 * only after both calls.
 */
package com.hp.linkreadersdk.widget;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class Timer implements Serializable {
    private long initialTime;
    private long finalTime;

    public void start() {
        initialTime = System.nanoTime();
    }

    public void stop() {
        finalTime = System.nanoTime();
    }

    public long getIntervalInNano() {
        return finalTime - initialTime;
    }

    public long getIntervalInMilli() {
        return TimeUnit.MILLISECONDS.convert(getIntervalInNano(), TimeUnit.NANOSECONDS);
    }
}
